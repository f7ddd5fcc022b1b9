/*
 * Fetches two things from the network service and hands each result to the attached home view: the
 * love list and a version check. Both requests go through the same shared transformer, scheduler
 * and lifecycle composers from XApi and the view. The love-list response comes back as an
 * encrypted payload, so it is decrypted and parsed in a map step first. The version check is sent
 * as a JSON body and its reply arrives already typed. Both methods call getV() while building the
 * chain, so a view must be attached when they are called.
 */
package com.draronex.app.antiloster.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriberListener;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;
import com.draronex.app.antiloster.model.data.entity.VersionEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.HomeContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class HomePresenter extends BasePresenter<HomeContract.IHomeView> implements HomeContract.IHomePresenter {

    @Override
    public void getLoveList() {

        // The order matters: the API transformer works on the raw result, the scheduler then moves
        // the work off the caller's thread, and bindLifecycle comes last so that the view can end
        // the whole chain.
        NetApi.getNetService().getLoveList()
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel<List<LoveEntity>>>() {
                    @Override
                    public BaseModel<List<LoveEntity>> apply(ApiResult apiResult) throws Exception {
                        String encryptData;
                        // encryptData is assigned inside the condition so that the empty check and
                        // the decryption use the same string. RxJava 2 does not allow map to
                        // return null, so a missing payload ends the stream as an error rather
                        // than as a success.
                        if (apiResult == null || Kits.Empty.check(encryptData = apiResult.getEncrypt())) {
                            return null;
                        }
                        // The payload is decrypted with the app's own private key constant, and
                        // the resulting JSON is logged at error level so that it shows in the
                        // logs.
                        String json = RSAUtil.getRsaJson(encryptData, ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(json);
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // builds a List of LoveEntity and not a list of generic maps.
                        return new Gson().fromJson(json, new TypeToken<BaseModel<List<LoveEntity>>>() {}.getType());
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<List<LoveEntity>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<LoveEntity>> entity) {
                        getV().getLoveListSuccess(entity);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // The listener's own failure handling runs before the view is told, and
                        // the view gets only the error's message text.
                        super.onFail(error);
                        getV().getLoveListFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));

    }

    /**
     * check version
     */
    @Override
    public void checkVersion(String packageName, String version, int type) {
        // type is stored as an Integer, so Gson writes it as a JSON number while the other two
        // fields are strings. For example, ("a.b", "1.0", 1) gives the keys packageName "a.b",
        // version "1.0" and type 1, in whatever order the HashMap yields.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("packageName", packageName);
        bodyMap.put("version", version);
        bodyMap.put("type", type);
        String body = new Gson().toJson(bodyMap);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, body);

        // This reply is not encrypted, so it has no map step and reaches onSuccess as a BaseModel
        // of VersionEntity.
        NetApi.getNetService().checkVersion(requestBody)
                .compose(XApi.<BaseModel<VersionEntity>>getApiTransformer())
                .compose(XApi.<BaseModel<VersionEntity>>getScheduler())
                .compose(getV().<BaseModel<VersionEntity>>bindLifecycle())
                .subscribe(new BaseSubscriber<>(new BaseSubscriberListener<BaseModel<VersionEntity>>() {
                    @Override
                    public void onSuccess(BaseModel<VersionEntity> entity) {
                        Logger.e(entity.toString());
                        getV().getVersionSuccess(entity);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), false));

    }

}
