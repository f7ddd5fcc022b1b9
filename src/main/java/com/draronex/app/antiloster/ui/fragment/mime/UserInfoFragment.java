/*
 * Shows the logged-in user's nickname, masked phone number, sex and signature, all taken from the
 * login data in AccountManager. Tapping these rows or the change-password button opens the
 * matching edit screen. Edit screens report changes back through RxBus events tagged
 * "user_nickname", "user_hint" or "user_sex", and those events update the text views directly
 * without reloading the account. initView must run before initData and initListener, because both
 * use the views it finds.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class UserInfoFragment extends BaseFragment {

    private TextView mTvNickname;
    private TextView mTvPhoneNum;
    private TextView mBtnChangePwd;
    private TextView mTvSex;
    private TextView mTvUserHint;
    private UserEntity mUserEntity;

    public static UserInfoFragment newInstance() {

        return new UserInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_user_info;
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initData and initListener touch the TextViews that initView assigns,
        // and they would be null if it ran later.
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initTitle() {
        new ToolbarUtil().setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions().titleId(R.string.title_user_info), false);
    }

    private void initView() {
        mTvNickname = find(R.id.tv_nickname);
        mTvPhoneNum = find(R.id.tv_phone_num);
        mBtnChangePwd = find(R.id.btn_change_pwd);
        mTvSex = find(R.id.tv_sex);
        mTvUserHint = find(R.id.tv_user_hint);
    }

    private void initData() {
        // Only the user entity is null-checked here; getLoginData() itself is used directly.
        mUserEntity = AccountManager.INSTANCE.getLoginData().getUserEntity();
        if (mUserEntity != null) {
            mTvNickname.setText(mUserEntity.getNickname());
            // The phone number is shown through Kits.Check.hidePhoneNum, not as the raw mobile
            // string.
            mTvPhoneNum.setText(Kits.Check.hidePhoneNum(mUserEntity.getMobile()));
            mTvUserHint.setText(mUserEntity.getSignature());
            // Sex code 1 shows the man label and 2 shows the woman label; any other value, for
            // example 0, falls back to the man label.
            switch (mUserEntity.getSex()) {
                case 1:
                    mTvSex.setText(getString(R.string.tx_sex_man));
                    break;
                case 2:
                    mTvSex.setText(getString(R.string.tx_sex_woman));
                    break;
                default:
                    mTvSex.setText(getString(R.string.tx_sex_man));
                    break;

            }

        }

        // The bus subscription is set up even when the user entity is null, so later edits still
        // reach the views.
        dealBusData();

    }

    private void initListener() {

        // Nickname and signature share ChangeInfoFragment. Its string argument picks the field,
        // and the same strings are the event tags matched in dealBusData.
        mTvNickname.setOnClickListener(v -> ((BaseActivity)_mActivity).start(ChangeInfoFragment.newInstance("user_nickname")));
        mBtnChangePwd.setOnClickListener(v -> ((BaseActivity)_mActivity).start(ChangePwdFragment.newInstance()));
        mTvSex.setOnClickListener(v -> ((BaseActivity)_mActivity).start(ChangeSexFragment.newInstance()));
        mTvUserHint.setOnClickListener(v -> ((BaseActivity)_mActivity).start(ChangeInfoFragment.newInstance("user_hint")));
    }

    private void dealBusData() {

        // bindUntilEvent ties this subscription's end to a fragment lifecycle event through
        // RxLifecycle, so it is not disposed by hand.
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Each tag is checked on its own, and tags such as "close_page" match none
                        // of them and are ignored. The content is shown through toString().
                        if ("user_nickname".equals(events.getTag())) {
                            mTvNickname.setText(events.getContent().toString());
                        }
                        if ("user_hint".equals(events.getTag())) {
                            mTvUserHint.setText(events.getContent().toString());
                        }

                        if("user_sex".equals(events.getTag())){
                            // The sex event's content is shown as it is, so the sender must post
                            // the display label, not the numeric code that initData maps.
                            mTvSex.setText(events.getContent().toString());
                        }

                    }
                });
    }

}
