/*
 * Declares the view and presenter for contacts and friend requests. getFriendList and
 * getNewFriendList answer through their success callbacks, with a Contacts or a List of Friend
 * wrapped in BaseModel, and errors go to onFailed. getRequestByJid answers with the Request and a
 * from string. saveFriendData, deleteFriendByJid, deleteRequest and addRequest have no view
 * callback.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.entity.Contacts;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;
import java.util.List;

/**
 * Contract for the contact list and friend requests.
 */
public class FriendContract {
    public interface IFriendListView extends IBaseView {
        void getFriendListSuccess(BaseModel<Contacts> baseModel);
        void getNewFriendListSuccess(BaseModel<List<Friend>> baseModel);
        void onFailed(String msg);
        void getRequestByJidSuccess(Request request, String from);
    }

    public interface IFriendListPresenter extends IBasePresenter<IFriendListView> {
        void getFriendList();
        void getNewFriendList(String jid);
        void saveFriendData(String mobile, List<ICompanion> list);
        void deleteFriendByJid(String owenMobile, String jid);
        void deleteRequest(Request request);
        void addRequest(Request request);
        void getRequestByJid(String mobile, String jid);
    }
}
