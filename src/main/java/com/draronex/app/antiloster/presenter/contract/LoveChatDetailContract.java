package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;

import java.util.List;

/**
 * Contract for the love chat detail screen, covering the local chat list and voice messages.
 */
public class LoveChatDetailContract {
    public interface IChatDetailView extends IBaseView {
        void onFailed(String msg);
        void getAllLoveChatSuccess(List<LoveChatEntity> list);
        void sendVoiceSuccess(BaseModel<List<LoveChatEntity>> baseModel);
        void getVoiceListSuccess(BaseModel<List<LoveChatEntity>> baseModel);
    }
    public interface IChatDetailPresenter extends IBasePresenter<IChatDetailView> {
        void getAllLoveChat( String owenMobile,String deviceId);
        void sendVoice(String deviceId,String path,int duration);
        /**
         * time is a long, so the caller passes the full value without narrowing it to int.
         */
        void getVoiceList( String deviceId,  int page,long time);
        void updateLoveChat(LoveChatEntity entity);
        /**
         * Saves the list under the same owenMobile and deviceId keys that getAllLoveChat reads by.
         */
        void saveLoveData( String owenMobile,String deviceId,List<LoveChatEntity> entities);
    }
}
