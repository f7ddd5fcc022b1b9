/*
 * Edits either the current user's mark in a group or the group's name, depending on the type
 * passed to newInstance. initData reads that type and the room from the arguments and sets the
 * toolbar title and input hint. The toolbar's OK button then runs editInfo, which checks the
 * trimmed text. A mark goes to the presenter, whose changeGroupMarkSuccess callback saves it
 * locally, posts it on RxBus and closes the screen. A group name is sent straight over XMPP as a
 * groupchat subject, and the screen closes when a change_group_nickname bus event arrives.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.ChangeGroupMarkPresenter;
import com.draronex.app.antiloster.presenter.contract.ChangeGroupMarkContract;
import com.draronex.app.antiloster.ui.widgets.dialog.NotNetworkDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.NetworkUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import org.tigase.messenger.phone.pro.service.XMPPService;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class ChangeGroupMarkFragment extends BaseMvpFragment<ChangeGroupMarkPresenter> implements ChangeGroupMarkContract.IGroupMarkView {

    private EditText mEtInfo;

    /**
     * Holds either user_hint or user_nickname from the arguments; any other value leaves the title
     * and hint empty and makes the OK button do nothing.
     */
    private String mType;
    private String mTitle;
    private RoomEntity mRoomEntity;
    private UserEntity mUserEntity;
    /**
     * Set just before each presenter call and read back in changeGroupMarkSuccess.
     */
    private String mSentMark;

    /**
     * Bundles the edit type and the parcelable room under the keys that initData reads back; both
     * edit paths later use the room's getRoom() string as the room JID.
     */
    public static ChangeGroupMarkFragment newInstance(String type, RoomEntity roomEntity){
        ChangeGroupMarkFragment fragment = new ChangeGroupMarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("info_type", type);
        bundle.putParcelable("group_data", roomEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_change_info;
    }

    @Override
    public ChangeGroupMarkPresenter initPresenter() {
        return new ChangeGroupMarkPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because initData writes the hint into the edit field, and
        // initTitle must follow initData because it reads mTitle.
        initView();
        initData();
        initTitle();
        dealRxBus();
    }

    private void initView(){
        mEtInfo= find(R.id.edit_info);
    }

    private void initData(){
        // Without arguments, mType and mRoomEntity stay null and the field keeps the hint from its
        // layout.
        if (getArguments() == null){
            return;
        }
        mType = getArguments().getString("info_type", "");
        mRoomEntity = getArguments().getParcelable("group_data");
        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        mUserEntity = loginEntity.getUserEntity();

        String hint = "";
        switch (mType){
            case "user_hint":
                mTitle = getString(R.string.tx_group_mark);
                hint = getString(R.string.hint_group_mark);
                break;
            case "user_nickname":
                mTitle = getString(R.string.tx_group_nickname);
                hint = getString(R.string.hint_group_nickname);
                break;
            default:
                mTitle = "";
                break;
        }

        mEtInfo.setHint(hint);
    }

    private void initTitle(){
        int color = ContextCompat.getColor(mContext, R.color.clr_white);
        new ToolbarUtil().setToolBar(_mActivity,
                find(R.id.toolbar),
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleString(mTitle)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String s) {
                                // Cancel hides the soft keyboard if it is shown, then pops without
                                // sending anything.
                                if (isSHowKeyboard()){
                                    showKeyboard(false);
                                }
                                pop();
                            }
                        }.navigateString(getString(R.string.tx_cancel))
                                .navigateColor(color)
                                .navigateTextSize(14))
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String s) {
                                editInfo();
                            }
                        }.rightString(getString(R.string.tx_ok))
                                .rightColor(color)
                                .rightTextSize(14)), false);
    }

    private void dealRxBus(){
        //接收修改完群名后的RxBus
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // This event is the only way the name path closes the screen, since
                        // changeGroupName does not pop after a successful send.
                        if ("change_group_nickname".equals(events.getTag())){
                            pop();
                        }
                    }
                });
    }

    private void editInfo(){
        // Trimmed text is checked and sent here; changeGroupMarkSuccess stores the mark as sent.
        String info = mEtInfo.getText().toString().trim();
        // The limit applies to both types and is checked before emptiness: a 9-character entry
        // such as "abcdefghi" is rejected, while 8 characters pass.
        if (info.length() > 8) {
            ToastUtil.showDef(mContext,getString(R.string.error_hint_mark_length));
            return;
        }
        switch (mType){
            case "user_nickname":
                if (Kits.Empty.check(info)){
                    ToastUtil.showDef(mContext, getString(R.string.hint_group_nickname));
                } else {
                    if (NetworkUtil.isNetworkAvailable(mContext)){
                        changeGroupName(info);
                    } else {
                        new NotNetworkDialog(mContext).show();
                    }

                }
                break;
            // Unlike the name path, the mark path neither checks the network nor hides the
            // keyboard before calling the presenter.
            case "user_hint":
                if (Kits.Empty.check(info)){
                    ToastUtil.showDef(mContext, getString(R.string.hint_group_mark));
                    return;
                }
                mSentMark = info;
                mPresenter.changeGroupMark(mRoomEntity.getRoom(), info);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the new group name as the subject of a groupchat message to the room. It returns
     * silently when there is no login data, an empty getTiagseUid(), no XMPP service, or a room
     * unknown to the MUC module; a JaxmppException shows a failure toast and closes the screen.
     */
    private void changeGroupName(final String newName){
        if (isSHowKeyboard()){
            showKeyboard(false);
        }

        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(mContext).getXMPPService();
        if (loginEntity == null || TextUtils.isEmpty(loginEntity.getTiagseUid()) ||
                xmppService == null){
            return;
        }
        try {
            final BareJID mucJid = BareJID.bareJIDInstance(mRoomEntity.getRoom());
            Jaxmpp jaxmpp = xmppService.getJaxmpp(loginEntity.getTiagseUid());
            // A disconnected client is asked to log in before the room lookup, and the outcome of
            // login(false) is not checked before the room is used.
            if (!jaxmpp.isConnected()){
                jaxmpp.login(false);
            }

            MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
            Room room = mucModule.getRoom(mucJid);

            if (room == null){
                return;
            }

            if (room.getState() == Room.State.not_joined){
                room = mucModule.join(mucJid.getLocalpart(), mucJid.getDomain(), loginEntity.getTiagseUid());
            }

            // In XMPP multi-user chat, a subject on a groupchat message addressed to the room's
            // bare JID changes the room subject, which serves as the group name here.
            Message message = Message.createMessage();
            message.setType(StanzaType.groupchat);
            message.setFrom(JID.jidInstance(loginEntity.getTiagseUid()));
            message.setTo(JID.jidInstance(mucJid));
            message.setSubject(newName);
            room.sendMessage(message);
        } catch (JaxmppException e) {
            ToastUtil.showCustom(mContext, getString(R.string.tx_change_group_nickname_fail));
            pop();
        }
    }

    /**
     * A non-zero code shows the server message and keeps the screen open. With code 0, only a
     * result of 1 counts as success; any other result leaves the screen open with no feedback.
     */
    @Override
    public void changeGroupMarkSuccess(BaseModel<Integer> baseModel) {
        if (baseModel.getCode() != 0){
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }

        if (baseModel.getResult() == 1) {
            // The mark as it was sent is saved and posted, even if the field was edited since.
            final String mark = mSentMark;
            // The local member record is updated only when login data supplied a user entity; the
            // bus event and the pop happen either way.
            if (mUserEntity != null) {
                //修改记录中的备注信息
                mPresenter.updateGroupMember(
                        mUserEntity.getMobile(),
                        mRoomEntity.getRoom(),
                        mUserEntity.getJid(),
                        mark);
            }
            // The content is a plain String under the tag change_group_mark; the chat list's bus
            // handler has no case for this tag.
            RxBus.getDefault().post(new Events<>("change_group_mark", mark));
            pop();
        }
    }

    @Override
    public void onFailed(String msg) {
        // Failures are only logged; no toast is shown and the screen stays open.
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Hides the keyboard before the default back handling runs.
        if (isSHowKeyboard()){
            showKeyboard(false);
        }
        return super.onBackPressedSupport();
    }
}
