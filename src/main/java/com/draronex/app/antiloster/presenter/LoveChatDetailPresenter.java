/*
 * Handles the voice-chat screen in two ways: network calls to send a voice clip and to page
 * through voice history, and local storage of chat records through a DAO. Both outgoing requests
 * are turned into JSON, encrypted with the server key stored in the login data, and
 * Base64-encoded. Both replies are decrypted with the app's private key and parsed into a list of
 * LoveChatEntity. The local reads and writes run on the io scheduler and deliver on the main
 * thread, and each is bound to the view's lifecycle. Every method expects a view to be attached,
 * and the network calls also expect login data to be present.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriberListener;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.LoveChatDao;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.LoveChatDetailContract;
import com.draronex.app.antiloster.utils.CodingUtil;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.draronex.app.antiloster.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveChatDetailPresenter extends BasePresenter<LoveChatDetailContract.IChatDetailView> implements LoveChatDetailContract.IChatDetailPresenter {

    /**
     * This is fetched once in the constructor from the shared database instance and reused by all
     * the local operations.
     */
    private LoveChatDao mLoveChatDao;

    public LoveChatDetailPresenter(Context context) {
        mLoveChatDao = AntiLostDatabase.getInstance(context).getLoveChatDao();
    }

    @Override
    public void sendVoice(String deviceId, String path, int duration) {
        try {
            // The whole file is read into memory and written as hex, which doubles its size. For
            // example, a 10,000-byte clip becomes a 20,000-character string before it is
            // encrypted.
            String hexBody = CodingUtil.byteArr2HexStr(Utils.file2byte(path));

            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("file", hexBody);
            bodyMap.put("deviceId", deviceId);
            // The duration is sent as a string, so 5 seconds becomes "5".
            bodyMap.put("sec", String.valueOf(duration));

            String requestJson = new Gson().toJson(bodyMap);

            //RSA加密
            byte[] encryptStr = RSAUtil.encryptByPublicKey(requestJson.getBytes(), AccountManager.INSTANCE.getLoginData().getEncrypt().replace("\"", ""));
            // The key comes from the login data with all double quotes removed. Base64.DEFAULT
            // inserts line breaks into long output, and that text is sent unchanged as the body.
            String body = Base64.encodeToString(encryptStr, Base64.DEFAULT);

            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(ApiConstant.mediaType, body);

            // The reply is decrypted and parsed in the same way as in getVoiceList, so a missing
            // payload also ends the stream with an error.
            NetApi.getNetService().sendVoice(requestBody)
                    .compose(XApi.<ApiResult>getApiTransformer())
                    .compose(XApi.<ApiResult>getScheduler())
                    .compose(getV().<ApiResult>bindLifecycle())
                    .map(new Function<ApiResult, BaseModel<List<LoveChatEntity>>>() {
                        @Override
                        public BaseModel<List<LoveChatEntity>> apply(ApiResult apiResult) throws Exception {
                            String encryptData;
                            if (apiResult == null || Kits.Empty.check(encryptData = apiResult.getEncrypt())) {
                                return null;
                            }
                            String json = RSAUtil.getRsaJson(encryptData, ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(json);
                            return new Gson().fromJson(json, new TypeToken<BaseModel<List<LoveChatEntity>>>() {
                            }.getType());
                        }
                    })
                    .subscribe(new BaseSubscriber<>(new BaseSubscriberListener<BaseModel<List<LoveChatEntity>>>() {
                        @Override
                        public void onSuccess(BaseModel<List<LoveChatEntity>> model) {
                            getV().sendVoiceSuccess(model);
                        }

                        @Override
                        public void onFail(NetError error) {
                            super.onFail(error);
                            getV().onFailed(error.getMessage());
                        }
                    }, getV().getAContext(), false));


        } catch (Exception e) {
            // Any exception from reading the file, encrypting or building the request is only
            // printed, and the view gets no callback for it.
            e.printStackTrace();
        }


    }

    @Override
    public void getVoiceList(String deviceId, int page, long time) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("deviceId", deviceId);
        // page and time are turned into strings, so page 2 at time 0 is sent as "2" and "0".
        bodyMap.put("page", String.valueOf(page));
        bodyMap.put("time", String.valueOf(time));

        String requestJson = new Gson().toJson(bodyMap);
        //RSA加密
        byte[] encryptStr = RSAUtil.encryptByPublicKey(requestJson.getBytes(), AccountManager.INSTANCE.getLoginData().getEncrypt().replace("\"", ""));
        String body = Base64.encodeToString(encryptStr, Base64.DEFAULT);

        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(ApiConstant.mediaType, body);

        NetApi.getNetService().getVoiceList(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel<List<LoveChatEntity>>>() {
                    @Override
                    public BaseModel<List<LoveChatEntity>> apply(ApiResult apiResult) throws Exception {
                        String encryptData;
                        if (apiResult == null || Kits.Empty.check(encryptData = apiResult.getEncrypt())) {
                            return null;
                        }
                        String json = RSAUtil.getRsaJson(encryptData, ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(json);
                        return new Gson().fromJson(json, new TypeToken<BaseModel<List<LoveChatEntity>>>() {
                        }.getType());
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<List<LoveChatEntity>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<LoveChatEntity>> entity) {
                        getV().getVoiceListSuccess(entity);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // A failure here stops at the listener's default handling, and the view is
                        // not told about it.
                        super.onFail(error);
                    }
                }));

    }

    @Override
    public void saveLoveData(final String owenMobile, final String deviceId, List<LoveChatEntity> entities) {

        // The passed entities are changed in place and also copied into a new list. Each one is
        // stamped with the owner and device, and marked as received, message read and voice
        // unread.
        final List<LoveChatEntity> newLoveChatList = new ArrayList<>();
        for (LoveChatEntity loveChatEntity : entities) {
            loveChatEntity.setOwenMobile(owenMobile);
            loveChatEntity.setDeviceId(deviceId);
            loveChatEntity.setReadVoice(false);
            loveChatEntity.setReadMeg(true);
            loveChatEntity.setReceiver(true);
            newLoveChatList.add(loveChatEntity);
        }

        // On the io thread, each entity is looked up by owner, device and id, and only the ones
        // with no stored match are inserted. This keeps records that are already saved, including
        // their read flags, from being overwritten.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (LoveChatEntity chatEntity : newLoveChatList) {
                    LoveChatEntity entity = mLoveChatDao.getOnceLoveChat(owenMobile, chatEntity.getDeviceId(), chatEntity.getId());
                    if (entity == null) {
                        mLoveChatDao.addLoveChat(chatEntity);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().<Object>bindLifecycle())
                .subscribe();
    }

    @Override
    public void getAllLoveChat(final String owenMobile, final String deviceId) {
        // Emits the stored chats for this owner and device at most once, through a single onNext.
        // It never calls onComplete.
        Observable.create(new ObservableOnSubscribe<List<LoveChatEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LoveChatEntity>> e) throws Exception {
                List<LoveChatEntity> chatList = mLoveChatDao.getAllChatByDeviceId(owenMobile, deviceId);
                // A null or empty result becomes an error, which the observer only prints, so the
                // view is called only when records exist.
                if (Kits.Empty.check(chatList)) {
                    e.onError(new Throwable("no love chat record !"));
                } else {
                    e.onNext(chatList);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().<List<LoveChatEntity>>bindLifecycle())
                .subscribe(new ResourceObserver<List<LoveChatEntity>>() {
                    @Override
                    public void onNext(List<LoveChatEntity> loveChatList) {
                        getV().getAllLoveChatSuccess(loveChatList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void updateLoveChat(final LoveChatEntity entity) {
        // The update runs on the io thread, and nothing is reported back to the view when it
        // finishes.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                mLoveChatDao.updateLoveChat(entity);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().<Object>bindLifecycle())
                .subscribe();
    }
}
