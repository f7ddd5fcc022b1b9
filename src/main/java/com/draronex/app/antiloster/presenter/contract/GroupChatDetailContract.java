package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;

import java.util.List;

/**
 * Pairs the group chat detail screen with its presenter; each presenter request reports back
 * through the matching view callback or onFailed.
 */
public class GroupChatDetailContract {
    public interface IChatDetailView extends IBaseView {
        void onFailed(String msg);
        void getGroupByRoomIdSuccess(GroupEntity entity);
        void getGroupChatByRoomIdSuccess(List<GroupChatEntity> list);
        void getGroupMemberByRoomIdSuccess(List<GroupMember> list);
        /**
         * Passes msgId back so the view can match the upload result to the message that started
         * it.
         */
        void uploadFileSuccess(BaseModel baseModel, int msgId);
    }
    public interface IChatDetailPresenter extends IBasePresenter<IChatDetailView> {
        void getGroupByRoomId(String userId, String roomId);
        void getGroupChatByRoomId(String userId, String roomId);
         void updateGroupChat(GroupChatEntity entity);
        void getGroupMemberByRoomId(String userId, String roomId);
        /**
         * msgId is returned in uploadFileSuccess, so callers need a distinct value per pending
         * message.
         */
        void uploadFile(String filePath, int length, int msgId);
        void sendVoice( String filePath,  String roomId, int length,int msgId);
    }
}
