/*
 * Sends the user's avatar upload and logout requests to the network service and reports each
 * outcome to the attached IMimeView. Both calls run the service's Observable through the shared
 * API transformer, the scheduler transformer and the view's lifecycle binding. They then subscribe
 * through a BaseSubscriber built with the view's context. The upload adds a step that turns the
 * response's encrypt field into a BaseModel<AvaterEntity> with RSAUtil and Gson, while logout
 * hands the BaseModel on as received. Every failure reaches the view as a message string through
 * onFailed.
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
import com.draronex.app.antiloster.model.data.entity.AvaterEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.MimeContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MimePresenter extends BasePresenter<MimeContract.IMimeView> implements MimeContract.IMimePresenter {
    @Override
    public void uploadHeader(File file) {
        // A null file returns at once, so no request is sent and the view gets neither a success
        // nor a failure callback.
        if (file == null) {
            return;
        }
        RequestBody body = RequestBody.create(ApiConstant.mediaFileType, file);
        // The part goes under the form field name "photo", and the file's own name is sent as its
        // filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("photo", file.getName(), body);
        NetApi.getNetService()
                .changeAvatar(part)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<AvaterEntity>>() {
                    @Override
                    public BaseModel<AvaterEntity> apply(ApiResult result) throws Exception {
                        // An empty or missing encrypt field returns null here, and RxJava 2 does
                        // not pass null values on, so the stream ends with an error instead of a
                        // value.
                        if (Kits.Empty.check(result.getEncrypt())) {
                            return null;
                        }
                        String rsaJson = RSAUtil.getRsaJson(result.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(rsaJson);
                        return new Gson().fromJson(rsaJson,
                                new TypeToken<BaseModel<AvaterEntity>>() {
                                }.getType());
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel<AvaterEntity>>(
                        new ApiSubscriberListener<BaseModel<AvaterEntity>>() {
                            @Override
                            public void onSuccess(BaseModel<AvaterEntity> model) {
                                getV().uploadHeaderSuccess(model);
                            }

                            @Override
                            public void onFail(NetError e) {
                                // The listener's default failure handling runs first; only the
                                // message text is then handed to the view.
                                super.onFail(e);
                                getV().onFailed(e.getMessage());
                            }
                        }, getV().getAContext(), true));
    }

    @Override
    public void loginOut() {
        // Logout has no decoding step, so onSuccess receives the BaseModel straight from the
        // transformer chain.
        NetApi.getNetService()
                .loginOut()
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .subscribe(new BaseSubscriber<BaseModel>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        Logger.e(model.toString());
                        getV().loginOutSuccess(model);
                    }

                    @Override
                    public void onFail(NetError e) {
                        super.onFail(e);
                        getV().onFailed(e.getMessage());
                    }
                }, getV().getAContext(), true));
    }
}
