/*
 * Builds a login request and reports the outcome to the login view. The credentials, device
 * identifiers and a fixed set of extra fields are put into a map, turned into JSON and posted
 * through the shared network service. The reply goes through the same transformer, scheduler and
 * lifecycle chain as the other presenters. A freshly generated RSA key pair travels with the call
 * and is handed to the view together with the successful reply.
 */
package com.draronex.app.antiloster.presenter;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriberListener;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.LoginContract;
import com.draronex.app.antiloster.utils.RSAUtil;

import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class LoginPresenter extends BasePresenter<LoginContract.ILoginView> implements LoginContract.ILoginPresenter{


    @Override
    public void login(String username, String password, String deviceId, String token, String registrationId) {
        // A new 1024-bit pair is made on every call. It is not put into the request body; it only
        // reaches the view through loginSuccess.
        KeyPair keyPair = RSAUtil.genKeyPair(1024);
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        // ctype is always the integer 1, while captcha, imsi and imei are always sent as empty
        // strings.
        bodyMap.put("ctype", 1);
        bodyMap.put("deviceId", deviceId);
        // The encrypt field carries the app's public key constant, not the key pair generated
        // above.
        bodyMap.put("encrypt",
                ApiConstant.RSA_PUBLIC_KEY);
        bodyMap.put("captcha", "");
        bodyMap.put("deviceToken", token);
        bodyMap.put("imsi", "");
        bodyMap.put("imei", "");
        bodyMap.put("registrationId", registrationId);

        String body = new Gson().toJson(bodyMap);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, body);

        NetApi.getNetService().login(requestBody)
                .compose(XApi.<BaseModel<LoginEntity>>getApiTransformer())
                .compose(XApi.<BaseModel<LoginEntity>>getScheduler())
                .compose(getV().<BaseModel<LoginEntity>>bindLifecycle())
                .subscribe(new BaseSubscriber<>(new BaseSubscriberListener<BaseModel<LoginEntity>>() {
                    @Override
                    public void onSuccess(BaseModel<LoginEntity> entity) {
                        Logger.e(entity.toString());
                        // keyPair is effectively final, so the anonymous listener can capture it
                        // and pass the same pair that was made for this request.
                        getV().loginSuccess(entity, keyPair);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));

    }


}
