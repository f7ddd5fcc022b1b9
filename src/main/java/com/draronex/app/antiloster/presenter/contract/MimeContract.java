/*
 * Declares the presenter and view pair for logging out and uploading a header image File. loginOut
 * is answered by loginOutSuccess with a raw BaseModel, and uploadHeader by uploadHeaderSuccess
 * with one wrapping an AvaterEntity.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.AvaterEntity;

import java.io.File;

public class MimeContract {
    public interface IMimePresenter extends IBasePresenter<IMimeView> {
        void loginOut();
        void uploadHeader(File file);
    }
    public interface IMimeView extends IBaseView {
        void loginOutSuccess(BaseModel baseModel);
        void onFailed(String msg);
        void uploadHeaderSuccess(BaseModel<AvaterEntity> baseModel);
    }
}
