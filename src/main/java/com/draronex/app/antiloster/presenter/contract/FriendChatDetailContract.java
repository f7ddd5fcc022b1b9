/*
 * Declares the view and presenter for one friend conversation. uploadFile takes a second count,
 * and uploadSuccess carries an int second next to the reply. getAllFriendChatByJid delivers the
 * stored messages for one owenMobile and jid pair, and updateFriendChat has no view callback.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import java.util.List;

/**
 * Contract for chatting with a friend.
 */
public class FriendChatDetailContract {
    public interface IChatDetailView extends IBaseView {
        void uploadSuccess(BaseModel baseModel, int second);
        void getAllFriendChatByJidSuccess(List<FriendChatEntity> chatEntities);
        void onFailed(String msg);
    }

    public interface IChatDetailPresenter extends IBasePresenter<IChatDetailView> {
        void uploadFile(String filePath, int type, int second);
        void getAllFriendChatByJid(String owenMobile, String jid);
        void updateFriendChat(FriendChatEntity entity);
    }
}
