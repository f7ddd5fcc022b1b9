/*
 * Sends the user's edited profile to the server and reports the outcome to the view. changeInfo
 * copies seven profile fields into a map, serializes it and RSA-encrypts it with the account's
 * public key, then posts it as Base64 text. The reply is decrypted with the app's private key and
 * parsed into a BaseModel, which is passed to the view's success or failure callback.
 */
package com.draronex.app.antiloster.presenter;

import android.util.Base64;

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
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.ChangeInfoContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ChangeInfoPresenter extends BasePresenter<ChangeInfoContract.IChangeInfoView>
        implements ChangeInfoContract.IChangeInfoPresenter {

    @Override
    public void changeInfo(UserEntity info) {

        // A null entity ends the call with no request and no view callback.
        if (info == null) {
            return;
        }

        // 数据加密
        Map<String, Object> params = new HashMap<>();
        // Every field is put even when its value is null; with Gson's default settings, null map
        // values are left out, so those fields are absent from the JSON sent.
        params.put("nickname", info.getNickname());
        params.put("sex", info.getSex());
        params.put("birthday", info.getBirthday());
        params.put("signature", info.getSignature());
        params.put("province", info.getProvince());
        params.put("city",info.getCity());
        params.put("district", info.getDistrict());
        String data = new Gson().toJson(params);
        // Login data must be present here; its encrypt value serves as the public key once double
        // quotes are stripped.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));

        NetApi.getNetService()
                .changeUserInfo(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // 应答数据解密
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            // An absent result or an empty encrypted field returns here, so
                            // decryption is skipped.
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(dataJson);
                        // The reply is parsed against the raw BaseModel class with no type
                        // argument, unlike a TypeToken-based parse.
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().changeInfoSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        // After the parent handler runs, the view receives only the error's
                        // message text.
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }
}
