/*
 * Declares the view and presenter pair for getting and checking a verification code and changing
 * the phone number. Each presenter method has a view callback of the same name plus Success, each
 * with a raw BaseModel. checkVerifyCode takes a phone with a captcha, while changePhoneNum takes a
 * newMobile and a code.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;

public class VerifyCodeContract {
    public interface IChangePhoneNumView extends IBaseView {
        void onFailed(String msg);
        void getVerifyCodeSuccess(BaseModel baseModel);
        void checkVerifyCodeSuccess(BaseModel baseModel);
        void changePhoneNumSuccess(BaseModel baseModel);
    }
    public interface IChangePhoneNumPresenter extends IBasePresenter<IChangePhoneNumView> {
        void getVerifyCode(String phone);
        void checkVerifyCode(String phone,String captcha);
        void changePhoneNum(String newMobile,String code);
    }
}
