package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;

import java.security.KeyPair;

/**
 * Contract for login; a successful login also hands the view a KeyPair.
 */
public class LoginContract {
    public interface ILoginView extends IBaseView {
        void loginSuccess(BaseModel<LoginEntity> entity, KeyPair keyPair);

        void onFailed(String msg);
    }
    public interface ILoginPresenter extends IBasePresenter<ILoginView> {
        /**
         * Takes the credentials with the device data; the KeyPair given to loginSuccess comes with
         * the result.
         */
        void login(String username, String password, String deviceId, String token, String registrationId);
    }
}
