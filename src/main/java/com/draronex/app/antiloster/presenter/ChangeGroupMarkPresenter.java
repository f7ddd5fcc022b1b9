/*
 * Sends a group remark change to the server and separately writes a member's mark into the local
 * database. changeGroupMark builds a JSON body and encrypts it with the account's public key
 * before posting it. It then decrypts the reply with the app's private key and hands the parsed
 * model to the view. Every view call goes through getV(), so a view must be attached.
 * updateGroupMember touches only the local group tables, works on an IO thread, and is not called
 * by changeGroupMark.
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
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.ChangeGroupMarkContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ChangeGroupMarkPresenter extends BasePresenter<ChangeGroupMarkContract.IGroupMarkView>
        implements ChangeGroupMarkContract.IGroupMarkPresenter {

    private GroupDao mGroupDao;
    private GroupMemberDao mGroupMemberDao;

    /**
     * Both DAOs come from the same database singleton, so the context is used only to reach it and
     * is not kept.
     */
    public ChangeGroupMarkPresenter(Context context) {
        mGroupDao = AntiLostDatabase.getInstance(context).getGroupDao();
        mGroupMemberDao = AntiLostDatabase.getInstance(context).getGroupMemberDao();
    }

    @Override
    public void changeGroupMark(String groupId, String mark) {
        // 数据加密
        Map<String, String> map = new HashMap<>();
        map.put("roomJID", groupId);
        map.put("nickname", mark);
        // For groupId "g1" and mark "Ann" this gives a two-field JSON object with roomJID "g1" and
        // nickname "Ann"; field order follows HashMap iteration and is not fixed.
        String data = new Gson().toJson(map);
        // Login data must be present here: its encrypt value serves as the RSA public key, and
        // double quotes are removed so only the key text reaches RSAUtil.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        // The ciphertext is sent as Base64 text, and Android's DEFAULT flag wraps that output with
        // line breaks.
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));

        // The transformer, scheduler and lifecycle stages are applied before map, so decryption
        // works on whatever result those stages pass on.
        NetApi.getNetService().changeGroupMark(requestBody)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<Integer>>() {
                    @Override
                    public BaseModel<Integer> apply(ApiResult apiResult) throws Exception {
                        // 应答数据解密
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            // A missing result or an empty encrypted field ends here before
                            // decryption, so getRsaJson only ever receives a non-empty payload.
                            return null;
                        }
                        // The reply is decrypted with the app's own private key, not with the
                        // account key used for the request.
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        Logger.e(dataJson);
                        // The anonymous TypeToken keeps the Integer type argument, so the reply is
                        // parsed as BaseModel<Integer> without losing its generic type.
                        return new Gson().fromJson(dataJson,
                                new TypeToken<BaseModel<Integer>>() {}.getType());
                    }})
                .subscribe(new BaseSubscriber<>(
                        new ApiSubscriberListener<BaseModel<Integer>>() {
                    @Override
                    public void onSuccess(BaseModel<Integer> model) {
                        getV().changeGroupMarkSuccess(model);
                    }

                            @Override
                            public void onFail(NetError error) {
                                // The parent handler runs first, and after it the view receives
                                // only the error's message.
                                super.onFail(error);
                                getV().onFailed(error.getMessage());
                            }
                        }, getV().getAContext(), true));
    }

    @Override
    public void updateGroupMember(final String owenAcc, final String groupId, final String memberAcc,
                                  final String nickname) {
        // The lookups and the update run on an IO thread through subscribeOn; observeOn on the
        // main thread affects only completion, which nothing here observes.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The member is touched only when the group exists for this owner account;
                // otherwise the method returns without a change.
                if(null == mGroupDao.getGroupById(owenAcc, groupId)) {
                    return;
                }
                // The lookup is keyed by owner, group and member account, so marks held under
                // other owner accounts stay unchanged.
                GroupMember member = mGroupMemberDao.getGroupMember(owenAcc, groupId, memberAcc);
                if(null == member) {
                    return;
                }
                // Only the mark field changes on the loaded row before it is written back.
                member.setMark(nickname);
                mGroupMemberDao.updateMember(member);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
