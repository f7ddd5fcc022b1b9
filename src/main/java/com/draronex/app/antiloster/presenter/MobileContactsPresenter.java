/*
 * Sends a noteList string to the service's mobile-contacts endpoint and gives the attached
 * IMobileContactsView the decoded list of Friend entries. The request body is built in three
 * steps. First noteList is wrapped in a JSON object, then its bytes and the logged-in account's
 * encrypt value go to RSAUtil.encryptByPublicKey, and finally the result is Base64-encoded. The
 * response's encrypt field passes through RSAUtil.getRsaJson with ApiConstant.RSA_PRIVATE_KEY and
 * then Gson to become a BaseModel<List<Friend>>.
 */
package com.draronex.app.antiloster.presenter;

import android.util.Base64;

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
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.MobileContactsContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class MobileContactsPresenter extends BasePresenter<MobileContactsContract.IMobileContactsView>
        implements MobileContactsContract.IMobileContactsPresenter {

    @Override
    public void getMobileFriendList(String noteList) {
        Map<String, Object> params = new HashMap<>();
        // For example, a noteList of "a,b" gives the JSON {"noteList":"a,b"} before encryption.
        params.put("noteList", noteList);
        String json = new Gson().toJson(params);
        // A logged-in account is required: a null getLoginData() or encrypt value throws a
        // NullPointerException here, before any request is sent. Every double quote character is
        // removed from the stored value before it is used as the key argument.
        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] output = RSAUtil.encryptByPublicKey(json.getBytes(), encrypt.replace("\"", ""));
        // Base64.DEFAULT wraps the encoded text with line breaks, and those breaks are sent as
        // part of the body.
        RequestBody body = RequestBody.create(ApiConstant.mediaType, Base64.encodeToString(output, Base64.DEFAULT));
        NetApi.getNetService().getMobileContactsData(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<List<Friend>>>() {
                    @Override
                    public BaseModel apply(ApiResult result) throws Exception {
                        // A null result or an empty encrypt field yields null, which RxJava 2
                        // reports downstream as an error rather than as a value.
                        if (result == null || Kits.Empty.check(result.getEncrypt())) {
                            return null;
                        }
                        String rsaJson = RSAUtil.getRsaJson(result.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(rsaJson);
                        return new Gson().fromJson(rsaJson,
                                new TypeToken<BaseModel<List<Friend>>>() {
                                }.getType());
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel<List<Friend>>>(
                        new ApiSubscriberListener<BaseModel<List<Friend>>>() {
                            @Override
                            public void onSuccess(BaseModel<List<Friend>> model) {
                                getV().getMobileFriendListSuccess(model);
                            }

                            @Override
                            public void onFail(NetError e) {
                                super.onFail(e);
                                getV().onFailed(e.getMessage());
                            }
                        }, getV().getAContext(), true));
    }
}
