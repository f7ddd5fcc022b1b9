/*
 * Sends user feedback to the server encrypted and decrypts the reply. The content and contact
 * strings become a Gson JSON object. That JSON is RSA-encrypted with the public key held in the
 * current login data, Base64-encoded, and posted as the request body. The reply's encrypt field is
 * decrypted with ApiConstant.RSA_PRIVATE_KEY and parsed into a BaseModel for commitSuccess, and
 * failures reach the view through onFailed.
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
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.FeedbackContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class FeedbackPresenter extends BasePresenter<FeedbackContract.IFeedbackView>
        implements FeedbackContract.IFeedbackPresenter {

    @Override
    public void commit(String feedbackContent, String contact) {
        Map<String, String> params = new HashMap<>();
        params.put("content", feedbackContent);
        params.put("contact", contact);

        String json = new Gson().toJson(params);
        // Needs login data to be present; the stored key has its double quotes stripped before
        // RSAUtil uses it.
        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] bytes = RSAUtil.encryptByPublicKey(json.getBytes(), encrypt.replace("\"", ""));
        // Base64.DEFAULT inserts line breaks into long output, so the body is multi-line Base64
        // text.
        RequestBody body = RequestBody.create(ApiConstant.mediaType, Base64.encodeToString(bytes, Base64.DEFAULT));
        NetApi.getNetService().commit(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // A missing result or an empty encrypt field maps to null instead of a
                        // decoded model.
                        if (apiResult == null) {
                            return null;
                        }
                        if (Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        // Only the encrypt field is read from the reply, and its decrypted JSON is
                        // logged before parsing.
                        String rsaJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(rsaJson);
                        return new Gson().fromJson(rsaJson, BaseModel.class);
                    }
                }).subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                getV().commitSuccess(model);
            }

            @Override
            public void onFail(NetError e) {
                // Runs the listener's own failure handling before passing the message text to the
                // view.
                super.onFail(e);
                getV().onFailed(e.getMessage());
            }
        }, getV().getAContext(), true));
    }
}
