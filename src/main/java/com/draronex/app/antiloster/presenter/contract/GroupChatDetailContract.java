/*
 * Declares the view and presenter interfaces for a group chat detail screen, with IBasePresenter
 * typed by its view. The group, chat and member lookups all take the same owenMobile and roomId
 * pair, and each is answered by a view callback of the same name plus Success. updateGroupChat and
 * sendVoice have no matching view callback, and onFailed is the view's only failure method.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;

import java.util.List;

public class GroupChatDetailContract {
    public interface IChatDetailView extends IBaseView {
        void onFailed(String msg);
        void getGroupByRoomIdSuccess(GroupEntity entity);
        void getGroupChatByRoomIdSuccess(List<GroupChatEntity> list);
        void getGroupMemberByRoomIdSuccess(List<GroupMember> list);
        /**
         * Passes back the second value that the upload was started with.
         */
        void uploadFileSuccess(BaseModel baseModel, int second);
    }
    public interface IChatDetailPresenter extends IBasePresenter<IChatDetailView> {
        void getGroupByRoomId(String owenMobile, String roomId);
        void getGroupChatByRoomId(String owenMobile, String roomId);
         void updateGroupChat(GroupChatEntity entity);
        void getGroupMemberByRoomId(String owenMobile, String roomId);
        /**
         * second is returned in uploadFileSuccess; only type is sent to the server.
         */
        void uploadFile(String filePath, int type, int second);
        /**
         * Unlike the room-keyed requests above, sendVoice is addressed by deviceId and carries
         * both a timer and a type.
         */
        void sendVoice( String deviceId,  String filePath, int timer,int type);
    }
}
