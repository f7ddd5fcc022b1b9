/*
 * Pairs a view and a presenter for submitting phone numbers: the view calls addPhone, and the
 * result comes back through addPhoneSuccess with the reply model or through onFailed with a
 * message.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.PhoneEntity;
import java.util.List;

/**
 * Contract for adding phone numbers to a love device.
 */
public class AddPhoneContract {
    public interface IAddPhoneView extends IBaseView {
        void addPhoneSuccess(BaseModel baseModel);
        void onFailed(String msg);
    }

    public interface IAddPhonePresenter extends IBasePresenter<IAddPhoneView> {
        /**
         * The type and mobileList are passed through as given; this contract sets no range or size
         * for them.
         */
        void addPhone(String deviceId, int type, List<PhoneEntity> mobileList);
    }
}
