/*
 * Declares the view and presenter for a profile edit: changeInfo takes the whole UserEntity, and
 * the reply reaches the view through changeInfoSuccess or onFailed with a message.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.UserEntity;

/**
 * Contract for changing the user info.
 */
public class ChangeInfoContract {
    public interface IChangeInfoView extends IBaseView {
        void changeInfoSuccess(BaseModel baseModel);
        void onFailed(String msg);
    }

    public interface IChangeInfoPresenter extends IBasePresenter<IChangeInfoView> {
        void changeInfo(UserEntity info);
    }
}
