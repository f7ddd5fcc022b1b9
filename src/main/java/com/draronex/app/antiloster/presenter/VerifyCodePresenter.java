/*
 * Requests a verification code for a mobile number, checks a code, and submits a new mobile number
 * together with a code, reporting each result to the attached view. getVerifyCode posts plain
 * JSON. checkVerifyCode and changePhoneNum instead encrypt their JSON with the public key stored
 * in AccountManager's login data and send it Base64 encoded. Their responses carry an encrypt
 * field that is decrypted with ApiConstant.RSA_PRIVATE_KEY and parsed as a BaseModel. The two
 * encrypted calls therefore depend on the shared AccountManager.INSTANCE login state, while the
 * presenter holds no state of its own.
 */
package com.draronex.app.antiloster.presenter;

import android.util.Base64;

import com.google.gson.Gson;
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
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.VerifyCodeContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class VerifyCodePresenter extends BasePresenter<VerifyCodeContract.IChangePhoneNumView> implements VerifyCodeContract.IChangePhoneNumPresenter {


    /**
     * 获取验证码
     * @param mobile
     */
    @Override
    public void getVerifyCode(String mobile) {
        // The request is the same as RegisterPresenter.getVerifyCode; only the view interface that
        // receives the result differs.
        Map<String, Object> param = new HashMap<>();
        param.put("mobile",mobile);
        Gson gson = new Gson();
        String json = gson.toJson(param);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType,json);
        NetApi.getNetService()
                .getVerifyCode(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .subscribe(new BaseSubscriber<BaseModel>(new BaseSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel t) {
                        Logger.e(t.toString());
                        getV().getVerifyCodeSuccess(t);
                    }

                    @Override
                    public void onFail(NetError e) {
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }
                },getV().getAContext(),true));
    }

    /**
     * 校验验证码
     * @param mobile
     * @param code
     */
    @Override
    public void checkVerifyCode(String mobile, String code) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile",mobile);
        param.put("code",code);
        Gson gson = new Gson();
        // content is the plaintext that gets encrypted, for example {"mobile":"...","code":"..."},
        // with keys in HashMap's unspecified order.
        String content = gson.toJson(param);

        // Both the login data and its encrypt value are dereferenced here, so the call throws
        // before any request is made if either is null.
        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        // Double quotes are stripped from the stored key string before use. getBytes() uses the
        // platform default charset, which is UTF-8 on Android.
        byte[] encryptedData = RSAUtil.encryptByPublicKey(content.getBytes(),encrypt.replace("\"",""));
        // Base64.DEFAULT wraps lines and ends with a newline, so the body is multi-line Base64
        // text sent under the same media type as the plain JSON calls.
        RequestBody requestBody = RequestBody.create( ApiConstant.mediaType, Base64.encodeToString(encryptedData,Base64.DEFAULT));
        NetApi.getNetService()
                .checkVerifyCode(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {

                    // This map comes after the scheduler compose, so decryption runs on whatever
                    // thread XApi.getScheduler() sets for downstream work. Its input is the raw
                    // ApiResult envelope, not the decoded model.
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {

                        // A missing result or an empty encrypt field returns null. RxJava 2 does
                        // not emit a null as an item but turns it into an error, so onSuccess is
                        // not called in that case.
                        if (apiResult==null||Kits.Empty.check(apiResult.getEncrypt()))
                            return null;

                        // The response is decrypted with the app's constant private key and then
                        // parsed as BaseModel JSON. An exception thrown while decrypting or
                        // parsing errors the stream instead of reaching onSuccess.
                        String realData = RSAUtil.getRsaJson(apiResult.getEncrypt(),ApiConstant.RSA_PRIVATE_KEY);//解密数据
                        Logger.e(realData);
                        Gson gson = new Gson();
                        return gson.fromJson(realData,BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel t) {
                        // This uses ApiSubscriberListener rather than BaseSubscriberListener and
                        // logs nothing, since apply has already logged the decrypted text.
                        getV().checkVerifyCodeSuccess(t);
                    }

                    @Override
                    public void onFail(NetError e) {
                        // The parent handling runs before the view is given the error message.
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }
                },getV().getAContext(),true));
    }

    @Override
    public void changePhoneNum(String newMobile, String code) {
        // The encryption path matches checkVerifyCode, with the keys code and newMobile; the
        // current mobile number is not sent.
        Map<String, Object> param = new HashMap<>();
        param.put("code",code);
        param.put("newMobile",newMobile);
        Gson gson = new Gson();
        String content = gson.toJson(param);

        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedData = RSAUtil.encryptByPublicKey(content.getBytes(),encrypt.replace("\"",""));
        RequestBody requestBody = RequestBody.create( ApiConstant.mediaType, Base64.encodeToString(encryptedData,Base64.DEFAULT));
        NetApi.getNetService()
                .changePhoneNum(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {

                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {

                        // The null guard matches checkVerifyCode, and a decoded result goes to
                        // changePhoneNumSuccess.
                        if (apiResult==null||Kits.Empty.check(apiResult.getEncrypt()))
                            return null;

                        String realData = RSAUtil.getRsaJson(apiResult.getEncrypt(),ApiConstant.RSA_PRIVATE_KEY);//解密数据
                        Logger.e(realData);
                        Gson gson = new Gson();
                        return gson.fromJson(realData,BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel t) {
                        getV().changePhoneNumSuccess(t);
                    }

                    @Override
                    public void onFail(NetError e) {
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }

                }, getV().getAContext(), true));
    }
}
