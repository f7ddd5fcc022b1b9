/*
 * Registers a loved one's device with the server. The six form fields are put into a JSON object,
 * which is encrypted with the key string from the logged-in account's data, Base64-encoded and
 * posted through addLove. The reply goes through the shared API transformer, the scheduler and the
 * view's lifecycle binding. Its encrypt field is then decrypted with the app's private key and
 * parsed into a BaseModel holding a LoveDevice. Both success and failure are reported through
 * getV(), so a view must be attached when addLove is called and when the result arrives.
 */
package com.draronex.app.antiloster.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.AddLoveContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class AddLovePresenter extends BasePresenter<AddLoveContract.IAddLoveView> implements AddLoveContract.IAddLovePresenter {
    @Override
    public void addLove(String phone, String type, String code, String password, String mark, String nickname) {
        // Each argument is stored as a string entry. A null argument is left out of the JSON,
        // because Gson drops map entries with null values by default.
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("type",type);
        map.put("code",code);
        map.put("password",password);
        map.put("mark",mark);
        map.put("nickname",nickname);

        Gson gson = new Gson();
        String requestJson = gson.toJson(map);

        // Login data must already exist. Any double quotes are stripped from the account's encrypt
        // string before it is used as the public key.
        String encryptText = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedData = RSAUtil.encryptByPublicKey(requestJson.getBytes(),
                encryptText.replace("\"",""));

        // Base64.DEFAULT breaks long output into lines, so the posted body is multi-line text.
        String reqStrEncrypted = android.util.Base64.encodeToString(encryptedData,android.util.Base64.DEFAULT);

        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType,reqStrEncrypted);

        NetApi.getNetService().addLove(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<LoveDevice>>() {
                    @Override
                    public BaseModel<LoveDevice> apply(ApiResult apiResult) throws Exception {
                        // Returning null from an RxJava 2 map raises a NullPointerException
                        // downstream. A missing reply or an empty encrypt field therefore ends in
                        // onFail, not onSuccess.
                        if (apiResult==null||(Kits.Empty.check(apiResult.getEncrypt()))) return null;

                        String utf8Str = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(utf8Str);
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the generic argument, so Gson builds
                        // LoveDevice objects inside the BaseModel instead of generic maps.
                        Type type = new TypeToken<BaseModel<LoveDevice>>(){}.getType();
                        return gson.fromJson(utf8Str,type);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<LoveDevice>>() {
                    @Override
                    public void onSuccess(BaseModel<LoveDevice> model) {
                        getV().addLoveSuccess(model);
                    }

                    @Override
                    public void onFail(NetError networkError) {
                        // The base listener's failure handling runs first; only then does the view
                        // receive the error message.
                        super.onFail(networkError);
                        getV().onFailed(networkError.getMessage());
                    }
                },getV().getAContext(),true));
    }
}
