/*
 * Declares the view and presenter pair for registration, verification codes and password reset.
 * Each of the three presenter methods has a view callback of the same name plus Success, and all
 * three share onFailed. Only registerSuccess carries a typed BaseModel, of LoginEntity; the others
 * get a raw BaseModel.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;

public class RegisterContract {
    public interface IRegisterView extends IBaseView {
        void registerSuccess(BaseModel<LoginEntity> modelObject);
        void getVerifyCodeSuccess(BaseModel modelObject);
        void forgetPwdSuccess(BaseModel modelObject);
        void onFailed(String msg);
    }
    public interface IRegisterPresenter extends IBasePresenter<IRegisterView> {
        void register(String username, String password, String deviceId, String captcha, String registrationId);
        void getVerifyCode(String phone);
        void forgetPwd(String phone, String newpwd, String captcha);
    }
}
