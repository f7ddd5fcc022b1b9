/*
 * Looks up a user by phone number through the encrypted API. The number goes into a one-key JSON
 * map, which is RSA-encrypted with the public key from the logged-in account's data and posted as
 * Base64 text. The ApiResult reply is decrypted with the app's private key and parsed as
 * BaseModel<Friend> for the view. Failures reach the view through onFailed with the error message.
 */
package com.draronex.app.antiloster.presenter;

import android.util.Base64;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.AddFriendContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Function;
import okhttp3.RequestBody;

/**
 * Looks a user up by phone number so a friend request can be sent to them.
 */
public class AddFriendPresenter extends BasePresenter<AddFriendContract.IAddFriendView> implements AddFriendContract.IAddFriendPresenter {

    @Override
    public void getFriendInfoByPhoneNum(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        String data = new Gson().toJson(params);
        // Requires an account to be logged in. Any double quotes around the stored key text are
        // removed before it is used as a public key.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        // Base64.DEFAULT breaks the text into lines of 76 characters; the request body is this
        // text, not raw bytes.
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().getFriendInfoByPhoneNum(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel<Friend>>() {
                    @Override
                    public BaseModel<Friend> apply(ApiResult apiResult) throws Exception {
                        // Nothing can be decoded without the encrypt text, so this case returns
                        // before decryption.
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        // The reply is opened with the app's own private key, not the account key
                        // used on the request.
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        // The TypeToken keeps the Friend type argument, which erasure would
                        // otherwise drop; without it Gson would decode data as a map.
                        return new Gson().fromJson(dataJson, new TypeToken<BaseModel<Friend>>() {}.getType());
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<Friend>>() {
                    @Override
                    public void onSuccess(BaseModel<Friend> model) {
                        getV().getFriendInfoSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // The base listener's handling runs first; the view then receives the
                        // error message.
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }
}
