/*
 * Declares the view and presenter for binding a love device: the presenter takes the phone, type,
 * code, password, mark and nickname as strings, and the view receives a BaseModel carrying the
 * LoveDevice or a failure message.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;

/**
 * Contract for binding a love device.
 */
public class AddLoveContract {
    public interface IAddLoveView extends IBaseView {
        void addLoveSuccess(BaseModel<LoveDevice> baseModel);
        void onFailed(String msg);
    }

    public interface IAddLovePresenter extends IBasePresenter<IAddLoveView> {
        void addLove(String phone, String type, String code, String password, String mark, String nickname);
    }
}
