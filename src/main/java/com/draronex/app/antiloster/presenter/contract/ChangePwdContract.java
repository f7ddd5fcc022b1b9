/*
 * Declares the view and presenter for a password change: changePwd takes the new password together
 * with a code, and the outcome arrives through changePwdSuccess or onFailed.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;

/**
 * Contract for changing the password.
 */
public class ChangePwdContract {
    public interface IChangePwdView extends IBaseView {
        void changePwdSuccess(BaseModel baseModel);
        void onFailed(String msg);
    }

    public interface IChangePwdPresenter extends IBasePresenter<IChangePwdView> {
        void changePwd(String newPwd, String code);
    }
}
