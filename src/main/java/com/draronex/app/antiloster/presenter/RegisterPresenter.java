/*
 * Builds JSON request bodies for registering an account, requesting a verification code and
 * resetting a forgotten password, posts each through NetApi's service, and hands the outcome back
 * to the attached view. Every method follows one pipeline: parameters go into a map, Gson turns
 * the map into a JSON string, and OkHttp wraps that string with ApiConstant.mediaType. The
 * returned stream then passes through XApi's API transformer, its scheduler and the view's
 * bindLifecycle before a BaseSubscriber forwards success or failure. The presenter keeps no state
 * of its own, so getV() must return a view both when a method is called and when its callbacks
 * fire.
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
import com.draronex.app.antiloster.presenter.contract.RegisterContract;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class RegisterPresenter extends BasePresenter<RegisterContract.IRegisterView> implements RegisterContract.IRegisterPresenter {


    /**
     * 注册
     * @param username
     * @param password
     * @param deviceId
     * @param captcha
     * @param registrationId
     */
    @Override
    public void register(String username, String password, String deviceId, String captcha,String registrationId) {
        // The server receives every key set below, including ctype as the JSON number 1 and the
        // empty strings, which Gson writes as "" rather than dropping. HashMap fixes no key order
        // in the JSON.
        Map<String, Object> param = new HashMap<>();
        param.put("username",username);
        param.put("password",password);
        param.put("ctype",1);
        param.put("deviceId",deviceId);
        param.put("encrypt","");
        param.put("captcha",captcha);
        param.put("deviceToken","");
        param.put("imsi","");
        param.put("imei","");
        param.put("registrationId",registrationId);
        Gson gson = new Gson();
        String json = gson.toJson(param);
        // The body is plain JSON text, unlike the RSA-encrypted bodies built in
        // VerifyCodePresenter.
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType,json);

        // bindLifecycle is the last compose step, so it wraps the stream after it has been
        // transformed and scheduled.
        NetApi.getNetService()
                .register(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .subscribe(new BaseSubscriber<BaseModel<LoginEntity>>(new BaseSubscriberListener<BaseModel<LoginEntity>>() {
                    @Override
                    public void onSuccess(BaseModel<LoginEntity> t) {
                        // The whole response is logged at error level before it reaches the view.
                        Logger.e(t.toString());
                        getV().registerSuccess(t);
                    }

                    @Override
                    public void onFail(NetError e) {
                        // The parent listener's handling runs first, and the view then receives
                        // only the NetError's message, not the error object.
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }
                },getV().getAContext(),true));
    }

    @Override
    public void getVerifyCode(String mobile) {
        // This uses the same pipeline as register, but the body holds only the mobile key, as in
        // {"mobile":"..."}; success goes to getVerifyCodeSuccess.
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
     * 忘记密码
     * @param mobile
     * @param password
     * @param code
     */
    @Override
    public void forgetPwd(String mobile, String password, String code) {
        // Mobile, code and password are sent as given in one plain JSON body, with no check here
        // that any of them is non-empty.
        Map<String, Object> param = new HashMap<>();
        param.put("mobile",mobile);
        param.put("code",code);
        param.put("password",password);
        Gson gson = new Gson();
        String json = gson.toJson(param);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType,json);
        NetApi.getNetService()
                .forgetPwd(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .subscribe(new BaseSubscriber<BaseModel>(new BaseSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel t) {
                        Logger.e(t.toString());
                        getV().forgetPwdSuccess(t);
                    }

                    @Override
                    public void onFail(NetError e) {
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }
                },getV().getAContext(),true));
    }
}
