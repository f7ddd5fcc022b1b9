package com.draronex.app.antiloster.base;

import android.util.Base64;

import com.draronex.app.antiloster.base.framwork.IBasePresenter;
import com.draronex.app.antiloster.base.framwork.IBaseView;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Base presenter: holds the attached view, which getV answers (null once detached).
 */
public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {

    private V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    public V getV() {
        return mView;
    }

    /**
     * The params as JSON, encrypted with the server's public key of the login, in Base64.
     */
    protected RequestBody encryptBody(Map<String, ?> params) {
        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] data = RSAUtil.encryptByPublicKey(new Gson().toJson(params).getBytes(), encrypt.replace("\"", ""));
        return RequestBody.create(ApiConstant.mediaType, Base64.encodeToString(data, Base64.DEFAULT));
    }

    /**
     * The decrypted reply read as the given type; an empty reply gives null, which RxJava's map
     * turns into an error.
     */
    protected static <T> T decrypt(ApiResult apiResult, Type type) throws Exception {
        if (apiResult == null || apiResult.getEncrypt() == null || apiResult.getEncrypt().isEmpty()) {
            return null;
        }
        return new Gson().fromJson(RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY), type);
    }
}
