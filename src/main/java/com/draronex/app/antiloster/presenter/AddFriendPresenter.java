package com.draronex.app.antiloster.presenter;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.AddFriendContract;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks a user up by phone number so a friend request can be sent to them.
 */
public class AddFriendPresenter extends BasePresenter<AddFriendContract.IAddFriendView> implements AddFriendContract.IAddFriendPresenter {

    @Override
    public void getFriendInfoByPhoneNum(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        NetApi.getNetService().getFriendInfoByPhoneNum(encryptBody(params))
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(apiResult -> BasePresenter.<BaseModel<Friend>>decrypt(apiResult, new TypeToken<BaseModel<Friend>>() {}.getType()))
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<Friend>>() {
                    @Override
                    public void onSuccess(BaseModel<Friend> model) {
                        getV().getFriendInfoSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }
}
