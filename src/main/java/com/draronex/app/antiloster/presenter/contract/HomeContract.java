/*
 * Declares the view and presenter pair for the home screen's version check and love list load,
 * with IBasePresenter typed by the view. checkVersion answers through getVersionSuccess with a
 * BaseModel of VersionEntity. getLoveList takes no arguments and answers through
 * getLoveListSuccess, and the view declares a dedicated getLoveListFailed beside the general
 * onFailed.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;
import com.draronex.app.antiloster.model.data.entity.VersionEntity;

import java.util.List;

public class HomeContract {
    public interface IHomeView extends IBaseView {
        void onFailed(String msg);
        void getVersionSuccess(BaseModel<VersionEntity> baseModel);
        void getLoveListSuccess(BaseModel<List<LoveEntity>> baseModel);
        void getLoveListFailed(String msg);
    }
    public interface IHomePresenter extends IBasePresenter<IHomeView> {
        /**
         * The package name, version and type are passed through unchanged to the version check.
         */
        void checkVersion(String packageName, String version, int type);
        void getLoveList();
    }
}
