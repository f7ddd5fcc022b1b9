/*
 * Declares the view and presenter for the conversation list. Only getChatList reports back,
 * through getChatListSuccess; the delete and update methods have no view callback. Every method is
 * scoped by owenMobile. The generic deleteChat and updateChat take a uniqueId, while the others
 * take the friend jid, device id or room id of one conversation kind.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.data.entity.Chat;
import java.util.List;

/**
 * Contract for the conversation list.
 */
public class ChatContract {
    public interface IChatView extends IBaseView {
        void getChatListSuccess(List<Chat> chatList);
    }

    public interface IChatPresenter extends IBasePresenter<IChatView> {
        void getChatList(String owenMobile);
        void deleteChat(String owenMobile, String uniqueId);
        void deleteFriendChat(String owenMobile, String jid);
        void deleteLoveChat(String owenMobile, String deviceId);
        void deleteGroupChat(String owenMobile, String roomId);
        void updateChat(String owenMobile, String uniqueId);
        void updateFriendChat(String owenMobile, String friendJid);
        void updateLoveChat(String owenMobile, String deviceId);
        void updateGroupChat(String owenMobile, String roomJid);
    }
}
