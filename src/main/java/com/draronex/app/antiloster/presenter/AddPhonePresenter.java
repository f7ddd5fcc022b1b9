/*
 * Uploads a device's phone list. The list is serialized to JSON text and stored as a string value
 * next to the device id and type. That map is serialized again, encrypted with the logged-in
 * account's key string, Base64-encoded and posted through addPhone. The reply's encrypt field is
 * decrypted with the app's private key and parsed as an untyped BaseModel, which goes to the view.
 * Failures pass through the base listener and then to the view's onFailed.
 */
package com.draronex.app.antiloster.presenter;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.PhoneEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.AddPhoneContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class AddPhonePresenter extends BasePresenter<AddPhoneContract.IAddPhoneView>
                               implements AddPhoneContract.IAddPhonePresenter{
    @Override
    public void addPhone(String deviceId, int type, List<PhoneEntity> mobileList) {
        Gson gson = new Gson();

        // The list is turned into text at this step, so the outer JSON holds it as an escaped
        // string rather than an array. A null list becomes the four-character string "null".
        String mobileListJson = gson.toJson(mobileList);

        // 子json转字符串
        Map<String, String> mapBody = new HashMap<>();
        mapBody.put("deviceId", deviceId);
        // The map holds only strings, so a type of 2 is sent as "2", not as a number.
        mapBody.put("type",String.valueOf(type));
        mapBody.put("mobileList",mobileListJson);

        String requestJson = gson.toJson(mapBody);

        Logger.e(requestJson);

        // Login data must already exist. Double quotes are removed from the stored encrypt string
        // before it is used as the public key.
        String encryptText = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedData = RSAUtil.encryptByPublicKey(requestJson.getBytes(),
                encryptText.replace("\"",""));

        String reqStrEncrypted = android.util.Base64.encodeToString(encryptedData,android.util.Base64.DEFAULT);

        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType,reqStrEncrypted);

        NetApi.getNetService().addPhone(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // A null return here becomes a NullPointerException in RxJava 2, so an
                        // empty or missing encrypt field is reported through onFail.
                        if (apiResult==null||(Kits.Empty.check(apiResult.getEncrypt()))) return null;

                        String utf8Str = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(utf8Str);
                        Gson gson = new Gson();
                        // BaseModel.class carries no generic argument, so any data payload is
                        // parsed into Gson's default types, such as maps, lists and doubles.
                        return gson.fromJson(utf8Str,BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().addPhoneSuccess(model);
                    }

                    @Override
                    public void onFail(NetError networkError) {
                        // The base failure handling runs before the error message is passed to the
                        // view.
                        super.onFail(networkError);
                        getV().onFailed(networkError.getMessage());
                    }
                },getV().getAContext(),true));
    }
}
