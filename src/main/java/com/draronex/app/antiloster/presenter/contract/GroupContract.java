/*
 * Declares the view and presenter pair for loading a group list, with IBasePresenter typed by the
 * view. The one request, getGroupList, is answered either by getGroupListSuccess with a BaseModel
 * wrapping a list of RoomEntity, or by onFailed with a message string.
 */
package com.draronex.app.antiloster.presenter.contract;

import android.content.Context;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;

import java.util.List;

import tigase.jaxmpp.android.Jaxmpp;

public class GroupContract {
    public interface IGroupView extends IBaseView {
        void onFailed(String msg);
        void getGroupListSuccess(BaseModel<List<RoomEntity>> baseModel);
    }
    public interface IGroupPresenter extends IBasePresenter<IGroupView> {
        /**
         * The members flag, Jaxmpp connection and login data are passed in by the caller with each
         * request.
         */
        void getGroupList( boolean members,Context context, Jaxmpp jaxmpp, LoginEntity loginEntity);
    }
}
