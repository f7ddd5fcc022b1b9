/*
 * Shows incoming friend requests. initData loads every stored request for the user's mobile.
 * getAllRequestSuccess keeps the received ones and asks the presenter for their profiles, and
 * getNewFriendListSuccess puts those profiles in the list. Tapping a row replaces this screen with
 * the verify screen, and the toolbar button opens the add-friend screen.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.NewFriendPresenter;
import com.draronex.app.antiloster.presenter.contract.NewFriendContract;
import com.draronex.app.antiloster.ui.adapter.NewFriendAdapter;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ScreenUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendFragment extends BaseMvpFragment<NewFriendPresenter> implements NewFriendContract.INewFriendView {

    private ListView mListView;
    private NewFriendAdapter mAdapter;

    public NewFriendFragment() {
    }

    public static NewFriendFragment newInstance() {
        return new NewFriendFragment();
    }

    @Override
    public NewFriendPresenter initPresenter() {
        return new NewFriendPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_friend;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initTitle() {
        ToolbarUtil util = new ToolbarUtil();
        util.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_new_friend)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View v, String tag) {
                        //跳转添加好友页面
                        ((BaseActivity) _mActivity).start(AddFriendFragment.newInstance());
                    }
                }.rightString(getActivity().getResources().getString(R.string.tx_add_friend)).rightColor(Color.WHITE))
                , false);
    }

    private void initView() {
        mListView = find(R.id.lv_friend);
        mListView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.clr_all_bg)));
        mListView.setDividerHeight(ScreenUtil.dip2px(1));

        mAdapter = new NewFriendAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        // Only a null user entity skips the load; the login data itself is used unchecked.
        UserEntity user = AccountManager.INSTANCE.getLoginData().getUserEntity();
        if (user != null)
            mPresenter.getAllRequest(user.getMobile());
    }

    private void initListener() {
        mListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // No header view is added here, so the position indexes the adapter data directly.
            // startWithPop removes this screen as the verify screen opens.
            Friend friend = mAdapter.getAdapterData().get(position);
            ((BaseActivity) _mActivity).startWithPop(VerifyFriendFragment.newInstance(friend));
        });
    }

    /**
     * An empty or null result keeps whatever rows are already shown.
     */
    @Override
    public void getNewFriendListSuccess(BaseModel<List<Friend>> model) {
        //赋值更新显示
        if (!Kits.Empty.check(model.getResult()))
            mAdapter.setNewData(model.getResult());
    }

    @Override
    public void getAllRequestSuccess(List<Request> requests) {
        // With no stored requests, no profile lookup is made and the list stays empty.
        if (Kits.Empty.check(requests)) return;
        List<String> requestMsg = new ArrayList<>();
        for (Request request : requests) {
            // Only requests with isSend false, the ones received from others, are kept. For stored
            // A (sent), B and C (received) the lookup string is "[B, C]". If every request was
            // sent, "[]" is still passed on.
            if (!request.isSend()) {
                requestMsg.add(request.getJid());
            }
        }
        mPresenter.getNewFriendList(requestMsg.toString());
    }

    @Override
    public void onFailed(String msg) {
        // Failures are only logged, and the list is left unchanged.
        Logger.e(msg);
    }
}
