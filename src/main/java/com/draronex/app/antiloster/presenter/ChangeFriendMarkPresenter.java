package com.draronex.app.antiloster.presenter;

import android.content.Context;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.ChatDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.ChangeFriendMarkContract;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Changes the remark of a friend or love device, and a device's name and SIM number.
 */
public class ChangeFriendMarkPresenter extends BasePresenter<ChangeFriendMarkContract.IChangeFriendMarkView>
        implements ChangeFriendMarkContract.IChangeFriendMarkPresenter {

    private final ChatDao mChatDao;
    private final LoveDeviceDao mLoveDeviceDao;

    public ChangeFriendMarkPresenter(Context context) {
        mChatDao = AntiLostDatabase.getInstance(context).getChatDao();
        mLoveDeviceDao = AntiLostDatabase.getInstance(context).getLoveDao();
    }

    @Override
    public void changeLoveDeviceMark(String deviceId, String mark, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("mark", mark);
        request(NetApi.getNetService().changeLoveDeviceMark(encryptBody(params)), model -> getV().changeMarkSuccess(model, deviceId, type));
    }

    @Override
    public void changeFriendMark(String friendUid, String mark, String jid, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("jid", jid);
        params.put("mark", mark);
        request(NetApi.getNetService().changeFriendMark(encryptBody(params)), model -> getV().changeMarkSuccess(model, jid, type));
    }

    @Override
    public void changeNickname(String deviceId, String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("nickname", nickname);
        request(NetApi.getNetService().changeLoveNickname(encryptBody(params)), model -> getV().changeNicknameSuccess(model));
    }

    /**
     * The local device row takes the new number once the server has it.
     */
    @Override
    public void changeLovePhone(String owenMobile, String deviceId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("phone", phone);
        request(NetApi.getNetService().changeLovePhone(encryptBody(params)), model -> {
            if (model.getCode() == 0) {
                Completable.fromAction(() -> mLoveDeviceDao.updatePhone(phone, owenMobile, deviceId))
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
            getV().changeLovePhoneSuccess(model);
        });
    }

    /**
     * The conversation row of this friend or device shows the new remark.
     */
    @Override
    public void updateChat(String owenMobile, String uniqueId, int type, String mark) {
        Completable.fromAction(() -> {
            Chat chat = mChatDao.getChat(owenMobile, uniqueId);
            if (chat != null) {
                chat.setMark(mark);
                mChatDao.update(chat);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void request(Observable<ApiResult> observable, OnAnswer answer) {
        observable.compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(apiResult -> BasePresenter.<BaseModel>decrypt(apiResult, BaseModel.class))
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        answer.onAnswer(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    private interface OnAnswer {
        void onAnswer(BaseModel model);
    }
}
