/*
 * Backs a one-to-one friend chat screen: it uploads a file, loads the stored messages for one
 * friend, and records that a voice message was played. The upload is a multipart form whose
 * encrypted reply is RSA-decrypted into a BaseModel and passed to uploadSuccess. Database work
 * runs on the io scheduler with results on the main thread. All three chains are composed with the
 * view's bindLifecycle transformer, so a view must be attached when they are called.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendChatDao;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.FriendChatDetailContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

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
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FriendChatDetailPresenter extends BasePresenter<FriendChatDetailContract.IChatDetailView>
        implements FriendChatDetailContract.IChatDetailPresenter {
    /**
     * Taken from the AntiLostDatabase singleton once, and then used only inside io-thread
     * callbacks.
     */
    private FriendChatDao mFriendChatDao;

    public FriendChatDetailPresenter(Context mContext) {
        this.mFriendChatDao = AntiLostDatabase.getInstance(mContext).getFriendChatDao();
    }

    @Override
    public void uploadFile(String filePath, int type, final int second) {
        // The second argument is not sent; it is handed back unchanged to uploadSuccess, so the
        // view gets it next to the server reply.
        File file = new File(filePath);

        //构建要上传的文件
        RequestBody fileBody = RequestBody.create(ApiConstant.mediaFileType, file);

        // Two form fields: type as its decimal string, and the file under its own name with
        // ApiConstant.mediaFileType. For example, type 2 and /x/a.amr send "2" plus a part named
        // file with filename a.amr.
        MultipartBody multipartBody = new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("type", String.valueOf(type))
        .addFormDataPart("file", file.getName(), fileBody)
        .build();

        NetApi.getNetService().uploadFile(multipartBody)
        .compose(XApi.getApiTransformer())
        .compose(XApi.getScheduler())
        .compose(getV().bindLifecycle())
        .map(new Function<ApiResult, BaseModel>() {
            @Override
            public BaseModel apply(ApiResult apiResult) throws Exception {
                if (apiResult == null) {
                    return null;
                }
                // Same reply rule as the other encrypted calls: a null result or an empty encrypt
                // field gives null, and otherwise the decrypted JSON is logged and parsed.
                if (Kits.Empty.check(apiResult.getEncrypt())) {
                    return null;
                }
                String rsaJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                Logger.e(rsaJson);
                return new Gson().fromJson(rsaJson, BaseModel.class);
            }
        })
        .subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                getV().uploadSuccess(baseModel, second);
            }

            @Override
            public void onFail(NetError e) {
                // Default failure handling runs first, then the message goes to the view; the
                // false flag differs from the true passed by FeedbackPresenter.
                super.onFail(e);
                getV().onFailed(e.getMessage());
            }
        }, getV().getAContext(), false));
    }

    @Override
    public void getAllFriendChatByJid(final String owenMobile, final String jid) {
        Observable.create(new ObservableOnSubscribe<List<FriendChatEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FriendChatEntity>> e) throws Exception {
                // Emits the DAO result as it is, with no empty check, so the view is called even
                // when the friend has no messages.
                e.onNext(mFriendChatDao.getAllFriendChatByJid(owenMobile, jid));
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())//线程调度
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResourceObserver<List<FriendChatEntity>>() {

            @Override
            public void onNext(List<FriendChatEntity> friendChatEntityList) {
                getV().getAllFriendChatByJidSuccess(friendChatEntityList);
            }

            @Override
            public void onError(Throwable e) {
                // Load errors are only logged; the view gets no failure callback.
                Logger.e(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 标记语音已读
     *
     * @param entity 语音
     */
    @Override
    public void updateFriendChat(final FriendChatEntity entity) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The caller's entity is changed in place on the io thread before it is saved, so
                // the object the view holds also carries the read-voice flag.
                entity.setReadVoice(true);
                mFriendChatDao.updateAll(entity);
            }
        })
        .compose(getV().bindLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }
}
