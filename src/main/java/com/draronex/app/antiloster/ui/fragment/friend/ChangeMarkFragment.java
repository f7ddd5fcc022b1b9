/*
 * Edits one piece of text about a companion: the mark of a device or friend, the nickname of a
 * device, or the phone number of a device, chosen by a type string passed to newInstance. initData
 * adapts the title, hint and input type to that string. The toolbar's OK button calls next, which
 * validates per type and sends one of four presenter requests. Each success callback checks the
 * result code, then either notifies other screens through RxBus or shows a toast, and pops the
 * fragment. The three type strings "change_mark", "change_love_nickname" and "change_love_phone"
 * must match between newInstance callers, initData and next.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChangeFriendMarkPresenter;
import com.draronex.app.antiloster.presenter.contract.ChangeFriendMarkContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

public class ChangeMarkFragment extends BaseMvpFragment<ChangeFriendMarkPresenter> implements ChangeFriendMarkContract.IChangeFriendMarkView {

    private EditText mEtInfo;

    private ToolbarUtil mToolbarUtil;

    /**
     * Holds one of the three change-type strings; it also selects which success path the presenter
     * is expected to call back.
     */
    private String type;
    private ICompanion mCompanion;
    private UserEntity mUserEntity;

    /**
     * The companion is cast to Parcelable, so callers must pass an ICompanion implementation that
     * is also Parcelable, or the cast throws.
     */
    public static ChangeMarkFragment newInstance(String type, ICompanion companion) {
        ChangeMarkFragment changeMarkFragment = new ChangeMarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("change_type", type);
        bundle.putParcelable("companion", (Parcelable) companion);
        changeMarkFragment.setArguments(bundle);
        return changeMarkFragment;
    }


    @Override
    public ChangeFriendMarkPresenter initPresenter() {
        return new ChangeFriendMarkPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        mToolbarUtil = new ToolbarUtil();

        initTitle();
        initView();
        initData();
    }


    private void initTitle() {
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        // Both toolbar buttons are OptionsButton instances: the left one hides the keyboard if
        // shown and pops the fragment without saving, and the right one runs next.
        mToolbarUtil.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar),
                new ToolBarOptions().isNeedNavigate(false).titleId(R.string.tx_set_remark)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View v, String text) {
                                if (isSHowKeyboard()) {
                                    showKeyboard(false);
                                }
                                pop();
                            }
                        }.navigateString(getString(R.string.tx_cancel)).navigateColor(color).navigateTextSize(14))
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View v, String text) {
                                next();
                            }
                        }.rightString(getString(R.string.tx_ok)).rightColor(color).rightTextSize(14)),
                false);
    }

    private void initView() {
        mEtInfo = (EditText) find(R.id.edit_info);
    }

    private void initData() {
        if (getArguments() == null) {
            return;
        }
        type = getArguments().getString("change_type");
        mCompanion = (ICompanion) getArguments().getParcelable("companion");
        // The logged-in user's mobile number is needed later for the phone change and for
        // updateChat.
        mUserEntity = AccountManager.INSTANCE.getLoginData().getUserEntity();
        // "change_mark" has no case here, so it keeps the toolbar's default remark title and hint.
        switch (type) {
            case "change_love_nickname": {
                mToolbarUtil.setTitle(getString(R.string.tx_change_nickname));
                mEtInfo.setHint(getString(R.string.hint_nickname));
                break;
            }
            case "change_love_phone": {
                // A numeric input type brings up a number keyboard for phone entry.
                mEtInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
                mToolbarUtil.setTitle(getString(R.string.tx_set_phone_number));
                mEtInfo.setHint(getString(R.string.hint_phone));
                break;
            }
        }
    }

    private void next() {
        String info = mEtInfo.getText().toString().trim();
        // An empty field shows a hint that matches the type and stops; for an unknown type no
        // toast appears, but nothing is sent either.
        if (Kits.Empty.check(info)) {
            switch (type) {
                case "change_mark": {
                    ToastUtil.showDef(mContext, getString(R.string.tx_hint_mark));
                    break;
                }
                case "change_love_nickname": {
                    ToastUtil.showDef(mContext, getString(R.string.hint_nickname));
                    break;
                }
                case "change_love_phone": {
                    ToastUtil.showDef(mContext, getString(R.string.hint_phone));
                    break;
                }
            }
            return;
        }
        switch (type) {
            // Marks and nicknames share the 8-character limit, so an 8-character entry passes and
            // a 9-character one is rejected.
            case "change_mark":
            case "change_love_nickname": {
                if (info.length() > 8) {
                    ToastUtil.showDef(mContext, getString(R.string.error_hint_mark_length));
                    return;
                }
                break;
            }
            case "change_love_phone": {
                if (!Kits.Check.isPhoneNum(info)) {
                    ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
                    return;
                }
                break;
            }
        }

        // Only "change_mark" checks the companion's type; the nickname and phone branches always
        // cast it to LoveDevice.
        if (type.equals("change_mark")) {
            switch (mCompanion.getFriendType()) {
                case ICompanion.TYPE_LOVE_DEVICE: {
                    // The trailing 1 or 2 distinguishes a device mark from a friend mark, and it
                    // comes back as the type argument of changeMarkSuccess.
                    mPresenter.changeLoveDeviceMark(((LoveDevice) mCompanion).getDeviceId(), info, 1);
                    break;
                }
                case ICompanion.TYPE_FRIEND_DEVICE: {
                    Friend friend = (Friend) mCompanion;
                    mPresenter.changeFriendMark(friend.getFriendUid(), info, friend.getJid(), 2);
                    break;
                }
            }
        } else if (type.equals("change_love_nickname")) {
            String deviceId = ((LoveDevice) mCompanion).getDeviceId();
            mPresenter.changeNickname(deviceId, info);
        } else if (type.equals("change_love_phone")) {
            // Without a logged-in user entity, no phone change request is sent and the screen
            // stays open.
            if (mUserEntity != null) {
                String deviceId = ((LoveDevice) mCompanion).getDeviceId();
                mPresenter.changeLovePhone(mUserEntity.getMobile(), deviceId, info);
            }
        }
    }

    @Override
    public void changeMarkSuccess(BaseModel data, String id, int type) {
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        // The name is read again from the field without trimming, so surrounding spaces that
        // validation ignored are posted and stored as typed.
        String name = mEtInfo.getText().toString();
        if (mUserEntity != null) {
            // The locally stored chat is updated only when a user entity exists, but the RxBus
            // event is posted either way.
            mPresenter.updateChat(mUserEntity.getMobile(), id, type, name);
        }
        ChangeMark changeMark = new ChangeMark(id, name);
        // Other screens subscribed to "change_mark" receive the id with its new name, so their
        // lists can refresh without reloading.
        RxBus.getDefault().post(new Events<>("change_mark", changeMark));
        pop();
    }

    @Override
    public void changeNicknameSuccess(BaseModel data) {
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        // The success text comes from the R.string.tx_change_volume_success resource.
        ToastUtil.showDef(mContext, getResources().getString(R.string.tx_change_volume_success));
        pop();
    }

    @Override
    public void changeLovePhoneSuccess(BaseModel data) {
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        String phone = mEtInfo.getText().toString();
        // The new number is posted under "change_love_phone" for listeners before this screen
        // closes.
        RxBus.getDefault().post(new Events<>("change_love_phone", phone));
        pop();
    }

    @Override
    public void onFailed(String info) {
        Logger.e(info);
    }

    /**
     * The keyboard is hidden before the default back handling, so it does not stay open over the
     * previous screen.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (isSHowKeyboard()) {
            showKeyboard(false);
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_info;
    }
}
