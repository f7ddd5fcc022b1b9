/*
 * Loads friend entries for a jid from the network service, and stored Request rows for a mobile
 * number from the local database, passing each result to the attached INewFriendView. The network
 * path puts the jid into a JSON body, encrypts it with the logged-in account's encrypt value and
 * Base64-encodes it. It then decodes the response's encrypt field into a BaseModel<List<Friend>>.
 * The database path runs the DAO query on an io thread and delivers on the Android main thread.
 * Its errors are only logged, so the view hears nothing when that query fails.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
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
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.NewFriendContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class NewFriendPresenter extends BasePresenter<NewFriendContract.INewFriendView>
        implements NewFriendContract.INewFriendPresenter {
    /**
     * Obtained once in the constructor; getAllRequest reads through it on a background thread.
     */
    private RequestDao mRequestDao;

    /**
     * The context serves only to look up the database and its RequestDao.
     */
    public NewFriendPresenter(Context context) {
        mRequestDao = AntiLostDatabase.getInstance(context).getRequestDao();
    }

    @Override
    public void getNewFriendList(String jid) {
        Map<String, String> hash = new HashMap<>();
        hash.put("jid", jid);
        String json = new Gson().toJson(hash);
        // Login data with a non-null encrypt value is required, or a NullPointerException is
        // thrown before the request starts. Every double quote character is removed before the
        // value is passed to encryptByPublicKey.
        String encrypt = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] output = RSAUtil.encryptByPublicKey(json.getBytes(), encrypt.replace("\"", ""));
        RequestBody body = RequestBody.create(ApiConstant.mediaType, Base64.encodeToString(output, Base64.DEFAULT));
        NetApi.getNetService().getNewFriendList(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<List<Friend>>>() {
                    @Override
                    public BaseModel apply(ApiResult result) throws Exception {
                        // A null result or an empty encrypt field returns null, which RxJava 2
                        // turns into an error instead of a delivered value.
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
                                getV().getNewFriendListSuccess(model);
                            }

                            @Override
                            public void onFail(NetError e) {
                                super.onFail(e);
                                getV().onFailed(e.getMessage());
                            }
                        }, getV().getAContext(), false));
    }

    @Override
    public void getAllRequest(String mobile) {
        Observable.create(new ObservableOnSubscribe<List<Request>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Request>> e) throws Exception {
                // An empty list is delivered as it is. A null list would be rejected by onNext and
                // reported as an error. Any exception thrown by the query is routed to onError by
                // Observable.create.
                List<Request> allRequest = mRequestDao.getAllRequest(mobile);
                // Only onNext is called and never onComplete, so the onComplete callback below is
                // not reached.
                e.onNext(allRequest);
            }
        }).compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<List<Request>>() {
                    @Override
                    public void onNext(List<Request> requests) {
                        getV().getAllRequestSuccess(requests);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
