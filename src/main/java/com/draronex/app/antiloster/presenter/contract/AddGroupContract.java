/*
 * Declares the view and presenter for building a group chat. Presenter methods that take a Jaxmpp
 * act on the chat room, while getLocalFriendList and the DB methods take the owner mobile for
 * local records. The view receives friends as ICompanion items, the created RoomEntity, and the
 * outcomes of adding and removing members.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import tigase.jaxmpp.android.Jaxmpp;
import java.util.List;

/**
 * Contract for creating a group and adding or removing its members.
 */
public class AddGroupContract {
    public interface IAddGroupView extends IBaseView {
        void getLocalFriendSuccess(List<ICompanion> companions);
        void createGroupSuccess(boolean createSuccess, RoomEntity entity);
        void addMemberSuccess(BaseModel baseModel, RoomEntity entity);
        void deleteMemberSuccess(boolean deleteSuccess);
        void onFailed(String msg);
    }

    public interface IAddGroupPresenter extends IBasePresenter<IAddGroupView> {
        void getLocalFriendList(String owenMobile);
        void createGroup(LoginEntity loginEntity, Jaxmpp jaxmpp, List<ICompanion> members, String roomName, String secret);
        void addMember(String roomJid, Jaxmpp jaxmpp, List<ICompanion> members, RoomEntity entity);
        void deleteMember(Jaxmpp jaxmpp, String tigaseUid, String roomJid, List<ICompanion> members);
        void addDBMember(String owenMobile, String roomJid, List<ICompanion> members);
        /**
         * Stores a room together with its first members for one owner, while addDBMember only adds
         * members to a room given by its jid.
         */
        void addDBGroup(String owenMobile, RoomEntity entity, List<ICompanion> members);
        void deleteDBMember(String owenMobile, String roomJid, List<ICompanion> members);
    }
}
