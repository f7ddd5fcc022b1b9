/*
 * Sends remark, nickname and SIM-number changes for friends and love devices to the server, and
 * mirrors some of them into the local database. Each network method puts two fields into a JSON
 * object, encrypts its bytes with the logged-in account's encrypt value, and sends that
 * Base64-encoded as the request body. The service call runs through the XApi transformers and the
 * view's lifecycle binding. The reply's encrypt field is decrypted with
 * ApiConstant.RSA_PRIVATE_KEY into a BaseModel for a view callback, and failures reach the view's
 * onFailed with the error message. Database writes run on the io scheduler and nothing waits for
 * them to finish.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
import android.util.Base64;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.ChatDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.ChangeFriendMarkContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * Changes the remark of a friend or love device, and a device's name and SIM number.
 */
public class ChangeFriendMarkPresenter extends BasePresenter<ChangeFriendMarkContract.IChangeFriendMarkView>
        implements ChangeFriendMarkContract.IChangeFriendMarkPresenter {

    /**
     * Used by updateChat to find and rewrite the conversation row of a friend or device.
     */
    private final ChatDao mChatDao;
    /**
     * Used only in changeLovePhone, and only after the server accepts the new number.
     */
    private final LoveDeviceDao mLoveDeviceDao;

    /**
     * Both DAOs come from AntiLostDatabase.getInstance(context); the context itself is not kept.
     */
    public ChangeFriendMarkPresenter(Context context) {
        mChatDao = AntiLostDatabase.getInstance(context).getChatDao();
        mLoveDeviceDao = AntiLostDatabase.getInstance(context).getLoveDao();
    }

    @Override
    public void changeLoveDeviceMark(String deviceId, String mark, int type) {
        // The request JSON is an object with deviceId and mark; HashMap keeps no key order, so the
        // order of fields in the JSON is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("mark", mark);
        String data = new Gson().toJson(params);
        // getLoginData() must return a value here or this line throws. Any double-quote characters
        // are removed from its key before RSAUtil uses it. data.getBytes() uses the platform
        // default charset, which is UTF-8 on Android.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        // Base64.DEFAULT wraps its output into lines, so the body text contains line breaks;
        // ApiConstant.mediaType sets the body's content type.
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        // The transformers run before map, so decryption only sees what getApiTransformer and
        // getScheduler let through, and the request is tied to the view's lifecycle.
        NetApi.getNetService().changeLoveDeviceMark(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // When there is no reply or the encrypt field is empty, this returns null.
                        // RxJava 2 does not allow null items, so the stream ends in an error and
                        // onSuccess is not reached.
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        // The encrypt string is decrypted with the app's private key into JSON and
                        // parsed as a plain BaseModel with no typed payload.
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        // The captured deviceId and type are passed back, so the view receives the
                        // same id the remark was sent for.
                        getV().changeMarkSuccess(model, deviceId, type);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // The base listener's failure handling runs before the view gets the
                        // message.
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    @Override
    public void changeFriendMark(String friendUid, String mark, String jid, int type) {
        // Here the friend is identified to the server by jid, and jid is also the id that
        // changeMarkSuccess receives.
        Map<String, String> params = new HashMap<>();
        params.put("jid", jid);
        params.put("mark", mark);
        String data = new Gson().toJson(params);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().changeFriendMark(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().changeMarkSuccess(model, jid, type);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    @Override
    public void changeNickname(String deviceId, String nickname) {
        // The request carries deviceId and nickname; on success only the reply model reaches the
        // view, and no local row is changed.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("nickname", nickname);
        String data = new Gson().toJson(params);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().changeLoveNickname(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().changeNicknameSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    /**
     * The local device row takes the new number once the server has it.
     */
    @Override
    public void changeLovePhone(String owenMobile, String deviceId, String phone) {
        // The request carries deviceId and phone; owenMobile is not sent and only selects the
        // local device row to update.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("phone", phone);
        String data = new Gson().toJson(params);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().changeLovePhone(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        // A code of 0 counts as accepted. Any other code leaves the local device
                        // row unchanged, but the view is still told.
                        if (model.getCode() == 0) {
                            // updatePhone takes the new phone, the owner mobile and the device id
                            // in that order. The write is started on io and not awaited, so
                            // changeLovePhoneSuccess can run before the row holds the new number.
                            Completable.fromAction(() -> mLoveDeviceDao.updatePhone(phone, owenMobile, deviceId))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe();
                        }
                        getV().changeLovePhoneSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    /**
     * The conversation row of this friend or device shows the new remark.
     */
    @Override
    public void updateChat(String owenMobile, String uniqueId, int type, String mark) {
        // The chat is looked up by owner mobile and unique id; if there is no such row, nothing is
        // written.
        Completable.fromAction(() -> {
            Chat chat = mChatDao.getChat(owenMobile, uniqueId);
            if (chat != null) {
                // Only the mark changes on the loaded row before it is written back, so every
                // other field keeps the value just read.
                chat.setMark(mark);
                mChatDao.update(chat);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
