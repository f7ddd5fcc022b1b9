/*
 * Shows one group chat room. It loads the room's details, message history and member list through
 * the presenter, joins the room over XMPP, and sends typed text, recorded voice and picked photos
 * to it as groupchat stanzas. Text goes out at once, while voice and photos are first uploaded by
 * the presenter, and its uploadFileSuccess callback then sends the returned path. After each
 * successful send, saveGroupChat posts a "group_msg_send" event on RxBus instead of writing to the
 * adapter directly, and incoming messages and group changes arrive through the RxBus handlers in
 * dealRxBus. Sending needs mRoom, which only getGroupByRoomIdSuccess sets, and the sender's
 * display name uses the member list that getGroupMemberByRoomIdSuccess stores.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.bean.UpdateChatCount;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.GroupChatDetailPresenter;
import com.draronex.app.antiloster.presenter.contract.GroupChatDetailContract;
import com.draronex.app.antiloster.ui.adapter.GroupChatDetailAdapter;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.AnimationHelper;
import com.draronex.app.antiloster.utils.KeybordUtil;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.LQRPhotoSelectUtils;
import com.draronex.app.antiloster.utils.NetworkUtil;
import com.draronex.app.antiloster.utils.RecordManager;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tigase.messenger.phone.pro.service.XMPPService;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * <p>
 * 群消息详情页(群消息)
 */
public class GroupChatDetailFragment extends BaseMvpFragment<GroupChatDetailPresenter> implements GroupChatDetailContract.IChatDetailView, View.OnClickListener {
    /**
     * Built in initView; any picked or captured photo is handed straight to the presenter's upload
     * with type 1 and a voice length of 0.
     */
    private LQRPhotoSelectUtils photoSelectUtils;
    /**
     * True while the rl_hide_content panel is visible; showOrHideImgArea flips it, and a click on
     * the text field reads it to lock or release the list height.
     */
    private boolean isShow = false;
    /**
     * True while the press-to-speak button replaces the text field; flipped only inside the audio
     * permission callback.
     */
    private boolean isSpeak = false;
    private ListView mListView;
    private Button mBtnSend;
    private ImageView mIvVoice;
    private ImageView mIvSpeak;
    private ImageView mIvMore;
    private TextView mBtnPhoto;
    private TextView mBtnCamera;
    private TextView mBtnPressSpeak;
    private EditText mEtContent;

    private GroupChatDetailAdapter mAdapter;
    private RecordManager recordManager;
    private LoginEntity mLoginEntity;
    private ToolbarUtil mToolbarUtil;
    private RelativeLayout mRlVoice;
    /**
     * Null until getGroupByRoomIdSuccess finds or joins the room; both send paths throw and show a
     * toast while it is null.
     */
    private Room mRoom;
    private RelativeLayout hideContent;
    private AnimationHelper mAnimationHelper;

    /**
     * Whole seconds recorded so far, counted by mHandler's message 0 and reset to 0 only after
     * message 1 has ended the recording.
     */
    private int audioTime = 0;
    /**
     * Set on each ACTION_DOWN to a new file path and read by endAudio when the recording is
     * uploaded and sent.
     */
    private String recordPath;
    /**
     * Set from the "change_group_mark" event and passed first to Utils.getName in getMemberMark.
     */
    private String roomMark;

    /**
     * Null until the presenter delivers the members; getMemberMark skips the lookup and endAudio
     * skips the per-device send while it is null or empty.
     */
    private List<GroupMember> mGroupMemberList;
    private String mTitle;
    private String mUniqueId;
    private String mAvatar;
    private MediaPlayer mMediaPlayer;

    /**
     * Message 0 is a one-second tick and any other message ends the recording. Example: pressing
     * at 0 s schedules a tick for 1 s; the ticks at 1 to 9 s each schedule the next; the tick at
     * 10 s raises audioTime to 10 and sends message 1, so the recording ends even if the finger is
     * still down. Lifting the finger sends message 1 earlier.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                audioTime++;
                Logger.e("audioTime : " + audioTime);
                if (audioTime >= 10) {  //该语音最大时间是10s
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // Pending ticks are removed first so counting stops, and endAudio runs before the
                // reset because it reads audioTime; resetting first would make every recording
                // look shorter than one second and drop it.
                mHandler.removeMessages(0);
                endAudio();
                audioTime = 0;// 清空语音的时间
            }
            return false;
        }
    });

    /**
     * 创建GroupChatDetailFragment
     */
    public static GroupChatDetailFragment newInstance(String uniqueId, String nickName, String avatar) {
        // initData reads these three argument keys back; the nickname becomes the toolbar title
        // and the unique id is the room's JID.
        GroupChatDetailFragment fragment = new GroupChatDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unique_id", uniqueId);
        bundle.putString("user_nickname", nickName);
        bundle.putString("user_avatar", avatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public GroupChatDetailPresenter initPresenter() {
        return new GroupChatDetailPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_chat_detail;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // Views and the adapter are built before initData asks the presenter for data, so the
        // success callbacks find mAdapter set; initListener also needs mBtnPressSpeak and mAdapter
        // from initView.
        initView();
        initData();
        initListener();
        dealRxBus();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without arguments the method returns before the toolbar is set up and before any data is
        // requested.
        if (getArguments() == null) {
            return;
        }
        // 联系人ID(群ID)
        mUniqueId = getArguments().getString("unique_id");
        // 联系人/备注名/群昵称
        mTitle = getArguments().getString("user_nickname");
        // 头像
        mAvatar = getArguments().getString("user_avatar");
        // 登录用户信息
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        mToolbarUtil = new ToolbarUtil();
        initTitle(mTitle);
        // All three requests are keyed by the logged-in user's mobile and the room id; with no
        // user entity none is made, so mRoom stays null and every send ends in the no-network
        // toast.
        if (mLoginEntity.getUserEntity() != null) {
            mPresenter.getGroupByRoomId(mLoginEntity.getUserEntity().getMobile(), mUniqueId);
            mPresenter.getGroupChatByRoomId(mLoginEntity.getUserEntity().getMobile(), mUniqueId);
            mPresenter.getGroupMemberByRoomId(mLoginEntity.getUserEntity().getMobile(), mUniqueId);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle(String title) {
        // The toolbar's back arrow does the same keyboard and unread-count steps as
        // onBackPressedSupport.
        mToolbarUtil.setBackListener(new ToolbarUtil.OnBackListener() {
            @Override
            public void close() {
                if (isSHowKeyboard()) {
                    //隐藏软键盘
                    showKeyboard(false);
                }
                /** 退出时更新未读消息数为0 */
                UpdateChatCount count = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_GROUP);
                RxBus.getDefault().post(new Events<>("update_chat_count", count));
            }
        });
        // The single options button opens GroupInfoFragment for this room.
        mToolbarUtil.setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleString(title)
                .addOptionsButton(new OptionsButton() {
                    @Override
                    public void onClick(Context context, View view, String label) {
                        ((BaseActivity) _mActivity).start(GroupInfoFragment.newInstance(mUniqueId));
                    }
                }.iconId(R.drawable.ic_more_vertical_dot)), false
        );
    }

    /**
     * 初始化View
     */
    private void initView() {
        mListView = find(R.id.list_view);
        // 有新消息时总是滚动到底部
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // 让对话从底部开始显示
        mListView.setStackFromBottom(true);
        // mIvSpeak holds iv_voice, the voice/text toggle, while mIvVoice holds iv_voice_icon,
        // which RecordManager gets as its indicator during recording.
        mIvSpeak = find(R.id.iv_voice);
        mBtnPressSpeak = find(R.id.btn_press_speak);
        // The page starts in text mode with the more icon shown and send hidden; textWatcher swaps
        // the two as the field fills or empties.
        mBtnPressSpeak.setVisibility(View.GONE);
        mEtContent = find(R.id.et_chat);
        mEtContent.setVisibility(View.VISIBLE);
        mIvMore = find(R.id.iv_more);
        mIvMore.setVisibility(View.VISIBLE);
        mBtnSend = find(R.id.btn_send);
        mBtnSend.setVisibility(View.GONE);
        hideContent = find(R.id.rl_hide_content);
        mBtnPhoto = find(R.id.btn_photo);
        mBtnCamera = find(R.id.btn_camera);
        mRlVoice = find(R.id.rl_voice);
        mIvVoice = find(R.id.iv_voice_icon);
        mIvMore.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mIvSpeak.setOnClickListener(this);
        mEtContent.setOnClickListener(this);
        mBtnPhoto.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mEtContent.addTextChangedListener(textWatcher);
        mAdapter = new GroupChatDetailAdapter(_mActivity);
        mListView.setAdapter(mAdapter);
        /** 打开手机图库或者拍照 */
        photoSelectUtils = new LQRPhotoSelectUtils(_mActivity,
                (file, uri) -> {
                    //上传文件
                    mPresenter.uploadFile(file.getAbsolutePath(), 1, 0);
                }, true);
        // One player is reused for every voice message: playOrPauseAudio resets it before each
        // play and onDestroyView releases it.
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * 接受消息
     */
    private void dealRxBus() {
        // Bound from CREATE, the subscription ends when the page is destroyed, so events are
        // handled for as long as the fragment is alive.
        RxBus.getDefault().toObservable(Events.class)
                .compose(this.<Events>bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Tags not listed below fall through the switch and are ignored.
                        String tag = events.getTag();
                        switch (tag) {
                            /** 更改群标题 */
                            case "change_group_nickname":
                                // The content of this tag is cast to ChangeMark; the title changes
                                // only when the mark belongs to this room.
                                ChangeMark mark = (ChangeMark) events.getContent();
                                if (mark.getUniqueId().equals(mUniqueId)) {
                                    mToolbarUtil.setTitle(mark.getMark());
                                }
                                break;
                            /** 更改群内昵称 */
                            case "change_group_mark":
                                // The new in-group name is stored as given, without a room check,
                                // and getMemberMark uses it for the next send.
                                roomMark = (String) events.getContent();
                                break;
                            /** 收到群消息 */
                            case "update_group_chat_page":
                                // Only messages whose room JID equals this room's id reach the
                                // adapter; messages for other rooms are dropped here.
                                GroupChatEntity entity = (GroupChatEntity) events.getContent();
                                if (mUniqueId.equals(entity.getRoomJid())) {
                                    //刷新界面
                                    mAdapter.addOnceData(entity);
                                    mAdapter.updateData(entity);
                                }
                                break;
                            /** 解散、退群时更新群信息 */
                            case "update_group_page":
                                // When this room is dissolved or left, the user sees a toast, the
                                // keyboard is closed and the page is popped.
                                String roomId = (String) events.getContent();
                                if (mUniqueId.equals(roomId)) {
                                    ToastUtil.showDef(mContext, getString(R.string.hint_group_delete));
                                    if (isSHowKeyboard()) {
                                        //隐藏软键盘
                                        showKeyboard(false);
                                    }
                                    pop();
                                }
                                break;
                            // Pops this page without checking which group was deleted.
                            case "delete_group":
                                pop();
                                break;
                        }
                    }
                });
    }

    /**
     * EditText获取焦点时,锁定列表的高度
     */
    private void lockContentHeight() {
        // The list keeps its current pixel height and loses its weight, so it does not stretch or
        // shrink while the panel or keyboard changes the space below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        params.height = mListView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 延时200毫秒,释放对ListView的高度锁定
     */
    private void unlockContentHeightDelayed() {
        // After 200 ms the list gets weight 1 back, so it refills the free space, and the panel is
        // hidden.
        mEtContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mListView.getLayoutParams()).weight = 1.0F;
                hideContent.setVisibility(View.GONE);
            }
        }, 200L);
    }

    /**
     * 显示或隐藏图片区域
     */
    private void showOrHideImgArea(View view) {
        // The keyboard is closed first so it and the panel are never toggled into view together.
        if (KeybordUtil.isSoftShowing(_mActivity)) {
            Window window = _mActivity.getWindow();
            if (window.peekDecorView() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // Hiding the panel also schedules the height release; showing it only makes it visible,
        // since the height is locked only when the text field is clicked.
        if (isShow) {
            unlockContentHeightDelayed();
            hideContent.setVisibility(View.GONE);
            isShow = false;
        } else {
            hideContent.setVisibility(View.VISIBLE);
            isShow = true;
        }
    }

    /**
     * 语音文字切换按钮
     */
    private void showVoiceOrText() {
        // The switch runs only from the permission callback, so without audio permission the page
        // stays in its current mode.
        Utils.requestAudioPermissions(mContext, getRxPermissions(), new Utils.RequestAudioCallback() {
            @Override
            public void request() {
                if (isSpeak) {
                    mIvSpeak.setBackgroundResource(R.drawable.ic_fb_keyboard);
                    isSpeak = false;
                    mEtContent.setVisibility(View.VISIBLE);
                    mBtnPressSpeak.setVisibility(View.GONE);
                } else {
                    mIvSpeak.setBackgroundResource(R.drawable.ic_fb_voice);
                    isSpeak = true;
                    mEtContent.setVisibility(View.GONE);
                    mBtnPressSpeak.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 发送消息
     */
    private void send() {
        // Text is trimmed first, so a message of only spaces is rejected as empty; the network is
        // checked before anything is built.
        String content = mEtContent.getText().toString().trim();
        if (Kits.Empty.check(content)) {
            ToastUtil.showDef(mContext, getString(R.string.tx_msg_no_empty));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(_mActivity)) {
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        // 发送群文本消息
        sendTxtMsg(content);
        mIvMore.setVisibility(View.VISIBLE);
        mBtnSend.setVisibility(View.GONE);
    }

    /**
     * 获取成员昵称
     */
    private String getMemberMark() {
        // Starts as an empty string, which is what is returned and sent as the mark when no login
        // or user entity is present.
        String memberMark = "";
        if (mLoginEntity != null && mLoginEntity.getUserEntity() != null) {
            if (mGroupMemberList != null) {
                // The loop does not break, so if the user's uid matched more than one member, the
                // last match's mark would be used.
                for (GroupMember member : mGroupMemberList) {
                    if (member.getJid().equals(mLoginEntity.getTiagseUid())) {
                        // 自己在群内的成员备注
                        memberMark = member.getMark();
                    }
                }
            }
            // 登录者用户信息
            UserEntity userEntity = mLoginEntity.getUserEntity();
            String mobile = userEntity.getMobile();
            String nickname = userEntity.getNickname();

            /** 成员备注(取显示名称) */
            if (TextUtils.isEmpty(memberMark)) {
                // 群昵称>登录者用户呢称>登录者用户手机号
                memberMark = Utils.getName(roomMark, nickname, mobile);
            } else {
                // 群昵称>登录者群成员昵称>登录者用户呢称
                memberMark = Utils.getName(roomMark, memberMark, nickname);
            }
        }
        return memberMark;
    }

    /**
     * 发送群文本消息
     */
    private void sendTxtMsg(String content) {
        // One timestamp is taken and used both in the stanza attribute and in the local copy, so
        // the two agree.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String mark = getMemberMark();
        /** 发送消息 */
        try {
            // The custom messageType child carries the sender uid, timestamp, voice seconds
            // (always "0" for text) and member mark as attributes, next to the body text.
            Element el = ElementFactory.create("messageType", "text", null);
            Map<String, String> map = new HashMap<>();   //自定义属性
            map.put("from", mLoginEntity.getTiagseUid());   //谁发的
            map.put("timeStamp", timeStamp);   //消息发送时间
            map.put("sec", "0");   //语音时间
            map.put("mark", mark);   //成员备注
            el.setAttributes(map);

            // The stanza class is written out in full because android.os.Message is also imported.
            tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();
            stanza.setType(StanzaType.groupchat);   //设置消息类型为群聊
            stanza.setFrom(JID.jidInstance(mLoginEntity.getTiagseUid()));   //发送者JID
            stanza.setTo(JID.jidInstance(mUniqueId));  //房间JID
            stanza.addChild(el);
            stanza.setBody(content);
            // With no room joined yet, the stanza cannot be sent.
            if (mRoom == null) {
                throw new JaxmppException("No room");
            }
            mRoom.getState();
            mRoom.sendMessage(stanza);
        } catch (JaxmppException e) {
            e.printStackTrace();
            // Not sent: nothing is shown as sent and the text stays in the field.
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        // Reached only when sendMessage returned without an exception; clearing the field then
        // also brings the more icon back through textWatcher.
        saveGroupChat(content, timeStamp, "0", mark, false);
        mEtContent.setText("");
    }

    /**
     * 将自己发送的群消息通知给页面刷新
     *
     * @param content    发送内容
     * @param timeStamp  发送时间
     * @param voiceTime  语音时间
     * @param memberMark 自己在群内的备注
     * @param isFile     true for a sent voice or photo, false for a typed text
     */
    private void saveGroupChat(String content, String timeStamp, String voiceTime, String memberMark, boolean isFile) {
        // 登录者用户信息
        UserEntity userEntity = mLoginEntity.getUserEntity();
        // The local copy is built as the user's own message: not received, already read and voice
        // already played, with an empty message id.
        GroupChatEntity entity = new GroupChatEntity();
        entity.setOwenMobile(userEntity.getMobile());
        // 房间JID
        entity.setRoomJid(mUniqueId);
        // 房间备注
        entity.setRoomMark(mTitle);
        entity.setRoomAvatar(mAvatar);
        entity.setMemberMark(memberMark);
        // 自己的头像
        entity.setMemberAvatar(userEntity.getAvatar());
        entity.setSendJid(mLoginEntity.getTiagseUid());   //发送方 id
        entity.setMessage(content);
        entity.setTime(timeStamp);
        entity.setMsgId("");
        entity.setVoiceLength(voiceTime);
        entity.setReceiver(false);
        entity.setReadMeg(true);
        entity.setReadVoice(true);
        // A sent file's type is chosen from its ending: a path ending in amr counts as voice (2),
        // one ending in jpg as an image (3); a typed text is always text (1).
        if (isFile && content.endsWith("amr")) {
            //发送的语音文件
            entity.setMsgType(IChat.MSG_TYPE_VOICE);
        } else if (isFile && content.endsWith("jpg")) {
            //发送的图片文件
            entity.setMsgType(IChat.MSG_TYPE_IMG);
        } else {
            //发送的文本消息
            entity.setMsgType(IChat.MSG_TYPE_TEXT);
        }
        /** 页面刷新 */
        RxBus.getDefault().post(new Events<>("group_msg_send", entity));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:   // 发送按钮
                send();
                break;
            // Clicking the field while the panel is open locks the list height; otherwise the
            // height lock is released after 200 ms.
            case R.id.et_chat:
                if (isShow) {
                    //锁定列表高度
                    lockContentHeight();
                } else {
                    //释放列表高度锁定
                    unlockContentHeightDelayed();
                }
                break;
            case R.id.iv_more:
                showOrHideImgArea(view);
                break;
            case R.id.iv_voice:
                showVoiceOrText();
                break;
            // The permission helpers get photoSelectUtils, whose result comes back through
            // onActivityResult and then uploads the file.
            case R.id.btn_photo:
                //申请访问图库的权限
                Utils.requestPhotoPermissions(mContext, getRxPermissions(), photoSelectUtils);
                break;
            case R.id.btn_camera:
                //申请拍照的权限
                Utils.requestCameraPermissions(mContext, getRxPermissions(), photoSelectUtils);
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        /** 语音记录 */
        mBtnPressSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordPath = Utils.getAudioFile().getAbsolutePath();
                        File file = new File(recordPath);
                        recordManager = new RecordManager(file, mIvVoice);
                        mBtnPressSpeak.setText(getResources().getString(R.string.tx_loosen_end));
                        mRlVoice.setVisibility(View.VISIBLE);
                        recordManager.startRecord();
                        //发送延迟消息
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起后直接发
                        mHandler.sendEmptyMessage(1);
                        break;
                }
                return false;
            }
        });
        if (mAdapter != null) {
            mAdapter.setOnItemByImgClickListener(new GroupChatDetailAdapter.OnItemByImgClickListener() {
                @Override
                public void imgClick(String url) {
                    if (isSHowKeyboard()) {
                        //隐藏软键盘
                        showKeyboard(false);
                    }
                    ((BaseActivity) _mActivity).start(ShowImgFragment.newInstance(url));
                }

                @Override
                public void playVoice(int position, int direction, ImageView img, GroupChatEntity entity) {
                    // Any direction other than 0 or 1 leaves dirState null for setDirection.
                    String dirState = null;
                    switch (direction) {
                        case 0:  //左边
                            dirState = "left";
                            break;
                        case 1:  //右边
                            dirState = "right";
                            break;
                    }
                    // The previous animation is stopped first, so only one voice icon animates at
                    // a time.
                    if (mAnimationHelper != null) {
                        mAnimationHelper.stopAnim();
                    }
                    /** 设置动画 */
                    mAnimationHelper = AnimationHelper.getInstance(getAContext())
                            .setDirection(dirState)
                            .setImg(img)
                            .setAnimation()
                            .startAnim();
                    /** 播放语音文件 */
                    playOrPauseAudio(entity, mAnimationHelper);
                    /** 更新消息状态为已语音已播 */
                    mAdapter.updateDataByPos(position, mListView, entity);
                    mPresenter.updateGroupChat(entity);
                }
            });
        }
    }

    /**
     * 结束录音,上传并发送语音
     */
    private void endAudio() {
        // The recorder is stopped before any upload so the file is complete. Example: a release
        // after 0.6 s comes before the first tick, so audioTime is 0 and nothing is uploaded or
        // sent.
        mBtnPressSpeak.setText(getResources().getString(R.string.tx_press_speak));
        mRlVoice.setVisibility(View.INVISIBLE);
        recordManager.stopRecord();
        if (audioTime >= 1) {
            //上传语音文件
            mPresenter.uploadFile(recordPath, 2, audioTime);
            // Separately from the upload, each member whose type is 1 gets the same recording
            // through sendVoice, addressed by device id.
            if (Kits.Empty.check(mGroupMemberList)) {
                return;
            }
            for (GroupMember groupMember : mGroupMemberList) {
                if (groupMember.getMemberType() == 1) {  //只发送给成员类型为1的设备
                    mPresenter.sendVoice(groupMember.getDeviceId(), recordPath, audioTime, 1);
                }
            }
        }
    }

    /**
     * 播放语音文件
     */
    private void playOrPauseAudio(GroupChatEntity entity, AnimationHelper animationHelper) {
        try {
            // Reset returns the shared player to its idle state whatever it was doing, so a new
            // voice can be set while another one plays.
            mMediaPlayer.reset();
            String url;
            // A message starting with http is played as is; any other message is a stored path
            // that is joined with FILE_BASE_URL through the url_header string.
            if (entity.getMessage().startsWith("http")) {
                url = entity.getMessage();
            } else {
                url = getString(R.string.url_header, ApiConstant.FILE_BASE_URL, entity.getMessage());
            }
            mMediaPlayer.setDataSource(url);
            // A remote voice is prepared off the main thread; playback starts in the listener.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mMediaPlayer.start();
                }
            });
            // On completion the player stops and the icon animation ends.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mMediaPlayer.stop();
                    // 停止动画
                    animationHelper.stopAnim();
                }
            });
        } catch (Exception e) {
            // Any failure, such as a bad URL or a wrong player state, stops the player and the
            // animation, so the icon does not keep animating.
            mMediaPlayer.stop();
            // 停止动画
            animationHelper.stopAnim();
            e.printStackTrace();
        }
    }

    /**
     * 打开图库/拍照返回后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to photoSelectUtils, which then calls the upload callback
        // registered in initView.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * 文件上传结果
     *
     * @param audioTime   音频时长,语音文件长度为0,时说明是上传图片文件响应
     */
    @Override
    public void uploadFileSuccess(BaseModel resultModel, int audioTime) {
        // A nonzero result code shows the server's message and sends nothing; an empty returned
        // path is ignored without a message.
        if (resultModel.getCode() != 0) {
            ToastUtil.showDef(mContext, resultModel.getMsg());
            return;
        }
        String path = resultModel.getResult().toString();
        if (Kits.Empty.check(path)) {
            return;
        }
        String mark = getMemberMark();

        /** 发送语音或者图片文件 */
        try {
            Element el;
            // The ending of the returned path picks the element type, the same way saveGroupChat
            // later picks the local message type.
            if (path.endsWith("amr")) {
                //语音文件
                el = ElementFactory.create("messageType", "audio", null);
            } else {
                //图片文件
                el = ElementFactory.create("messageType", "image", null);
            }
            Map<String, String> map = new HashMap<>();   //自定义属性
            map.put("from", mLoginEntity.getTiagseUid());   //谁发的
            map.put("timeStamp", String.valueOf(System.currentTimeMillis()));   //消息发送时间
            map.put("sec", String.valueOf(audioTime));   //语音时间
            map.put("mark", mark);   //成员备注
            el.setAttributes(map);

            tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();
            stanza.setType(StanzaType.groupchat);   //设置消息类型为群聊
            stanza.setFrom(JID.jidInstance(mLoginEntity.getTiagseUid()));   //发送者JID
            stanza.setTo(JID.jidInstance(mUniqueId));  //房间JID
            stanza.addChild(el);
            stanza.setBody(path);
            // As with text, nothing is sent or shown locally while no room is joined.
            if (mRoom == null) {
                throw new JaxmppException("No room");
            }
            mRoom.sendMessage(stanza);
        } catch (JaxmppException e) {
            e.printStackTrace();
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        // The local copy is flagged as a file so saveGroupChat picks voice or image from the
        // path's ending.
        saveGroupChat(path, String.valueOf(System.currentTimeMillis()), String.valueOf(audioTime), mark, true);
    }

    /**
     * 群详情接口返回数据
     */
    @Override
    public void getGroupByRoomIdSuccess(GroupEntity entity) {
        // A null group leaves mRoom unset, so later sends fail with the no-network toast.
        if (entity == null) {
            return;
        }
        //当前房间的信息
        XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();

        // The room can only be looked up once a Tigase uid and a running XMPP service are both
        // present; otherwise mRoom stays null and sends fail.
        if (mLoginEntity != null && !TextUtils.isEmpty(mLoginEntity.getTiagseUid()) && xmppService != null) {
            // The jaxmpp instance for the user's uid supplies the MUC module in which the room is
            // looked up by its bare JID.
            MucModule mucModule = xmppService.getJaxmpp(mLoginEntity.getTiagseUid()).getModulesManager()
                    .getModule(MucModule.class);

            //通过BareJID获取房间
            mRoom = mucModule.getRoom(BareJID.bareJIDInstance(mUniqueId));
            try {
                //加入群
                if (mRoom == null || mRoom.getState() == Room.State.not_joined) {
                    BareJID jid = BareJID.bareJIDInstance(mUniqueId);  //群jid
                    mRoom = mucModule.join(jid.getLocalpart(), jid.getDomain(), mLoginEntity.getTiagseUid(), entity.getSecret());
                }
            } catch (JaxmppException e) {
                // A failed join is only logged; mRoom then keeps whatever the lookup returned.
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉取消息记录
     */
    @Override
    public void getGroupChatByRoomIdSuccess(List<GroupChatEntity> list) {
        // An empty or null history leaves the adapter's current rows in place.
        if (Kits.Empty.check(list)) {
            return;
        }
        mAdapter.setNewData(list);
    }

    /**
     * 群成员数据
     */
    @Override
    public void getGroupMemberByRoomIdSuccess(List<GroupMember> list) {
        // Stored as delivered, possibly null; getMemberMark and endAudio read it later.
        mGroupMemberList = list;
    }

    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Leaving closes the keyboard, stops any voice playback and animation and posts the
        // unread-count event for this room before the default back handling.
        if (isSHowKeyboard()) {
            //隐藏软键盘
            showKeyboard(false);
        }
        /** 停止播放 */
        if (mMediaPlayer != null) {
            //停止播放
            mMediaPlayer.reset();
            mMediaPlayer.stop();
        }
        if (mAnimationHelper != null) {
            // 停止动画
            mAnimationHelper.stopAnim();
        }
        /** 退出时更新未读消息数为0 */
        UpdateChatCount count = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_GROUP);
        RxBus.getDefault().post(new Events<>("update_chat_count", count));

        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // The shared player is released here and cannot be used after the view is gone.
        mMediaPlayer.release();
        super.onDestroyView();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text, even only spaces, shows the send button in place of the more
            // icon; send() trims and rejects such text.
            if (!TextUtils.isEmpty(editable)) {
                mIvMore.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
            } else {
                mIvMore.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
            }
        }
    };
}
