/*
 * Backs the group chat detail screen: it sends voice clips and files to the server, reads a room's
 * group, chat history and members from the local database, and marks a chat entry's voice as read.
 * Each network call builds a request and passes it through the shared API transformer, the
 * scheduler and the view's lifecycle binding. It then RSA-decrypts the response's encrypt field
 * with the app private key and parses it with Gson. Database work runs on the io scheduler, and
 * the view receives the result on the main thread. Every method calls getV() while building its
 * chain, and again in the callbacks.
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
import com.draronex.app.antiloster.model.data.db.dao.GroupChatDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.GroupChatDetailContract;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GroupChatDetailPresenter extends BasePresenter<GroupChatDetailContract.IChatDetailView> implements GroupChatDetailContract.IChatDetailPresenter {

    /**
     * Used only to decrypt server responses in both network methods; outgoing requests are
     * encrypted with the key held in the current login data instead.
     */
    private static final String PRIVATE_KEY = ApiConstant.RSA_PRIVATE_KEY;

    /**
     * The three DAO handles are resolved once in the constructor, and every database method below
     * goes through them.
     */
    private GroupDao mGroupDao;
    private GroupChatDao mGroupChatDao;
    private GroupMemberDao mGroupMemberDao;

    /**
     * All three DAOs come from the database instance returned for the given context.
     */
    public GroupChatDetailPresenter(Context context) {
        mGroupDao = AntiLostDatabase.getInstance(context).getGroupDao();
        mGroupChatDao = AntiLostDatabase.getInstance(context).getGroupChatDao();
        mGroupMemberDao = AntiLostDatabase.getInstance(context).getGroupMemberDao();
    }

    @Override
    public void sendVoice(String deviceId, String filePath, int timer, int type) {
        try {
            String hexStr = CodingUtil.byteArr2HexStr(Utils.file2byte(filePath));
            Map<String, Object> params = new HashMap<>();
            params.put("file", hexStr);
            params.put("deviceId", deviceId);
            params.put("sec", String.valueOf(timer));
            params.put("sign", String.valueOf(type));
            String json = new Gson().toJson(params);
            // request body is the JSON encrypted with the login's public key, Base64 encoded
            String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
            // Quote characters are stripped from the stored key string before it is used for
            // encryption.
            byte[] data = RSAUtil.encryptByPublicKey(json.getBytes(), encrypt.replace("\"", ""));
            String base64Json = Base64.encodeToString(data, Base64.DEFAULT);
            RequestBody body = RequestBody.create(ApiConstant.mediaType, base64Json);
            NetApi.getNetService().sendVoice(body)
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
                    .compose(getV().bindLifecycle())
                    .map(new Function<ApiResult, BaseModel<List<LoveChatEntity>>>() {
                        @Override
                        public BaseModel<List<LoveChatEntity>> apply(ApiResult apiResult) throws Exception {
                            // A null result or an empty encrypt field maps to null. RxJava 2
                            // rejects a null from map with a NullPointerException, so this case
                            // ends in the subscriber's error path rather than onSuccess.
                            if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                                Gson gson = new Gson();
                                String deCode = RSAUtil.getRsaJson(apiResult.getEncrypt(), PRIVATE_KEY);
                                Logger.e(deCode);
                                // The TypeToken keeps the generic list element type at runtime, so
                                // Gson builds LoveChatEntity objects. A plain class literal would
                                // leave the list holding untyped maps.
                                Type type = new TypeToken<BaseModel<List<LoveChatEntity>>>() {
                                }.getType();
                                return gson.fromJson(deCode, type);
                            } else {
                                return null;
                            }
                        }
                    })
                    .subscribe(new BaseSubscriber(new BaseSubscriberListener<BaseModel<List<LoveChatEntity>>>() {
                        @Override
                        public void onSuccess(BaseModel<List<LoveChatEntity>> baseModel) {
                        }

                        @Override
                        public void onFail(NetError error) {
                            super.onFail(error);
                            // Failures first run the listener's default handling, then pass the
                            // error message to the view.
                            getV().onFailed(error.getMessage());
                        }
                    }, getV().getAContext(), false));
        } catch (Exception e) {
            // Exceptions thrown while reading the file or encrypting the body are only printed
            // here. The request is never sent, and the view gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    public void uploadFile(String filePath, int type, int second) {
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(ApiConstant.mediaFileType, file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("file", file.getName(), requestFile)
                .build();

        NetApi.getNetService().uploadFile(multipartBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                            Gson gson = new Gson();
                            String deCode = RSAUtil.getRsaJson(apiResult.getEncrypt(), PRIVATE_KEY);
                            Logger.e(deCode);
                            // The response is parsed into a raw BaseModel, so any payload inside
                            // it is left in Gson's untyped form of maps and lists.
                            return gson.fromJson(deCode, BaseModel.class);
                        } else {
                            return null;
                        }
                    }
                })
                .subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        // The view receives the caller's second value back unchanged; only type
                        // is sent to the server.
                        getV().uploadFileSuccess(baseModel, second);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), false));
    }

    @Override
    public void getGroupByRoomId(final String owenMobile, final String roomId) {
        Observable.create(new ObservableOnSubscribe<GroupEntity>() {
            @Override
            public void subscribe(ObservableEmitter<GroupEntity> e) throws Exception {
                // If no row matches, the DAO result is null. RxJava 2 turns onNext(null) into an
                // error, which is then reported to the view as null by onError.
                GroupEntity groupEntity = mGroupDao.getGroupById(owenMobile, roomId);
                e.onNext(groupEntity);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<GroupEntity>() {
                    @Override
                    public void onNext(GroupEntity groupEntity) {
                        getV().getGroupByRoomIdSuccess(groupEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed group lookup reports null through the group callback.
                        getV().getGroupByRoomIdSuccess(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getGroupChatByRoomId(final String owenMobile, final String roomId) {
        Observable.create(new ObservableOnSubscribe<List<GroupChatEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupChatEntity>> e) throws Exception {
                List<GroupChatEntity> chatEntityList = mGroupChatDao.getAllGroupChatByRoomId(owenMobile, roomId);
                e.onNext(chatEntityList);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<List<GroupChatEntity>>() {
                    @Override
                    public void onNext(List<GroupChatEntity> groupChatEntities) {
                        getV().getGroupChatByRoomIdSuccess(groupChatEntities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any query failure is reported through the success callback with null, so
                        // the view must treat null as "no chat history available".
                        getV().getGroupChatByRoomIdSuccess(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getGroupMemberByRoomId(final String owenMobile, final String roomId) {
        Observable.create(new ObservableOnSubscribe<List<GroupMember>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupMember>> e) throws Exception {
                List<GroupMember> list = mGroupMemberDao.getGroupMemberList(owenMobile, roomId);
                e.onNext(list);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<List<GroupMember>>() {
                    @Override
                    public void onNext(List<GroupMember> members) {
                        getV().getGroupMemberByRoomIdSuccess(members);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure again reaches the view as a null list; here the stack trace is
                        // also printed.
                        getV().getGroupMemberByRoomIdSuccess(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void updateGroupChat(final GroupChatEntity entity) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The flag must be set before update, because the DAO persists whatever state the
                // entity holds at that moment.
                entity.setReadVoice(true);
                mGroupChatDao.update(entity);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
