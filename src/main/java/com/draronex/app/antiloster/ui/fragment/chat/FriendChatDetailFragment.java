/*
 * Runs a one-to-one chat screen: it loads the stored history with one peer through the presenter,
 * shows it in a bottom-anchored list, and sends typed text, photos and held-to-record voice clips
 * as XMPP chat stanzas through the Jaxmpp client. Text goes out directly from send. Photos and
 * recordings are first handed to the presenter for upload, and uploadSuccess then sends the
 * returned file name as the stanza body. After a stanza goes out, the sender's own copy is built
 * in saveFriendChat and posted on RxBus as "friend_msg_send". Incoming entries for this peer
 * arrive as "update_friend_chat_page" events and are appended to the adapter. Leaving the screen
 * posts "update_chat_count" for the peer.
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
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.bean.UpdateChatCount;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.FriendChatDetailPresenter;
import com.draronex.app.antiloster.presenter.contract.FriendChatDetailContract;
import com.draronex.app.antiloster.ui.adapter.FriendChatDetailAdapter;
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

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * des：单聊详情界面
 */
public class FriendChatDetailFragment extends BaseMvpFragment<FriendChatDetailPresenter> implements FriendChatDetailContract.IChatDetailView, View.OnClickListener {

    private EditText mEtContent;
    private ListView mListView;
    private ImageView mIvMore;
    private Button mBtnSend;
    /**
     * Peer JID string taken from the arguments. It is the stanza recipient, the jid of every local
     * entry, and the filter for incoming RxBus events.
     */
    private String mUniqueId;
    private FriendChatDetailAdapter mAdapter;
    /**
     * True while the photo/camera panel hideContent is open. It is toggled by showOrHideImgArea
     * and read when the text field is clicked.
     */
    private boolean isShow = false;

    private LoginEntity mLoginEntity;
    private RelativeLayout hideContent;
    private TextView mBtnPhoto, mBtnCamera;
    private LQRPhotoSelectUtils photoSelectUtils;
    /**
     * Stays null unless initData finds a login, a non-empty tigase uid and a running XMPP service.
     * Both send paths check it before sending.
     */
    private Jaxmpp mJaxmpp;
    private ImageView mIvSpeak;//发送语音
    /**
     * True while voice input is active, meaning the press-to-speak button is shown in place of the
     * text field.
     */
    private boolean isSpeak = false;
    private TextView mBtnPressSpeak;
    private RecordManager recordManager;
    private ImageView mIvVoice;
    private RelativeLayout mRlVoice;
    /**
     * Absolute path of the recording started by the latest press. endAudio uploads this path.
     */
    private String recordPath;
    /**
     * Whole seconds counted by mHandler ticks during the current recording. It is reset to 0 after
     * each recording ends.
     */
    private int audioTime = 0;
    /**
     * One player shared by every voice bubble, so starting a clip resets whatever was playing. It
     * is created in initView and released in onDestroyView.
     */
    private MediaPlayer mMediaPlayer;
    private String mTitle;
    /**
     * Animation of the bubble that is currently playing. It is stopped before another clip starts
     * and when leaving the screen.
     */
    private AnimationHelper mAnimationHelper;
    private String mAvatar;

    /**
     * The three bundle keys written here must match the keys initData reads back.
     */
    public static FriendChatDetailFragment newInstance(String uniqueId, String title, String avatar) {
        FriendChatDetailFragment fragment = new FriendChatDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("unique_id", uniqueId);
        bundle.putString("user_nickname", title);
        bundle.putString("user_avatar", avatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public FriendChatDetailPresenter initPresenter() {
        return new FriendChatDetailPresenter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_chat_detail;
    }

    /**
     * Order matters. initView creates mAdapter, which the history result from initData fills, and
     * initListener only attaches the adapter's click listener once mAdapter exists.
     */
    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
        initListener();
        dealRxBus();
    }


    private void initData() {
        // Without arguments nothing is loaded and mUniqueId stays null.
        if (getArguments() == null) {
            return;
        }
        mUniqueId = getArguments().getString("unique_id");
        mTitle = getArguments().getString("user_nickname");
        mAvatar = getArguments().getString("user_avatar");
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();
        if (mLoginEntity != null && !TextUtils.isEmpty(mLoginEntity.getTiagseUid()) && xmppService != null) {
            mJaxmpp = xmppService.getJaxmpp(mLoginEntity.getTiagseUid());
        }
        initTitle(mTitle);
        // Looks up history by the logged-in user's mobile and the peer JID. The rows come back in
        // getAllFriendChatByJidSuccess.
        mPresenter.getAllFriendChatByJid(mLoginEntity.getUserEntity().getMobile(), mUniqueId);//根据当前聊天用户的jid和登录用户的手机号查询聊天数据
    }

    /**
     * Builds the toolbar with a back arrow. Closing it hides the keyboard and posts the same
     * "update_chat_count" event as onBackPressedSupport, carrying the peer id and the friend chat
     * type.
     */
    private void initTitle(String title) {
        ToolbarUtil toolBar = new ToolbarUtil();
        toolBar.setBackListener(new ToolbarUtil.OnBackListener() {
            @Override
            public void close() {
                if (isSHowKeyboard()) {
                    showKeyboard(false);
                }
                UpdateChatCount chatCount = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_FRIEND);
                RxBus.getDefault().post(new Events<>("update_chat_count", chatCount));
            }
        });
        toolBar.setToolBar(_mActivity, find(R.id.toolbar), new ToolBarOptions().isNeedNavigate(true).titleString(title), false);
    }

    private void initView() {
        mListView = find(R.id.list_view);
        // Together with stack-from-bottom, this starts the list at its last row and scrolls to the
        // newest row whenever data is added.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//设置滑动底部方式
        mListView.setStackFromBottom(true);//从底部开始显示数据
        mIvSpeak = find(R.id.iv_voice);
        mBtnPressSpeak = find(R.id.btn_press_speak);
        // Starting state is text input: text field and more button visible, send button and
        // press-to-speak button hidden. The text watcher swaps more and send later on.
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
        mAdapter = new FriendChatDetailAdapter(_mActivity);
        mListView.setAdapter(mAdapter);
        // A picked or captured photo is passed to the presenter upload with type 1 and length 0.
        // The server's answer arrives in uploadSuccess.
        photoSelectUtils = new LQRPhotoSelectUtils(_mActivity, (outputFile, outputUri) -> mPresenter.uploadFile(outputFile.getAbsolutePath(), 1, 0), true);
        mMediaPlayer = new MediaPlayer();
    }

    private void dealRxBus() {
        // Bound from CREATE, the subscription ends when the page is destroyed.
        RxBus.getDefault().toObservable(Events.class).compose(bindUntilEvent(FragmentEvent.CREATE)).subscribe(new RxBusSubscriber<Events>() {
            @Override
            protected void onEvent(Events events) {
                //更新单聊界面
                if ("update_friend_chat_page".equals(events.getTag())) {
                    // The event content is cast according to the tag. A chat entry is appended
                    // only when its jid equals this peer, so entries for other conversations are
                    // ignored.
                    FriendChatEntity friendChatEntity = (FriendChatEntity) events.getContent();
                    if (mUniqueId.equals(friendChatEntity.getJid())) {
                        mAdapter.addOnceData(friendChatEntity);
                    }
                }
                //删除当前好友
                if ("update_friend_page".equals(events.getTag())) {
                    // This tag carries a bare jid string. When it is this peer, the user is told
                    // the friend was deleted, the keyboard is closed and the fragment pops itself.
                    String jid = (String) events.getContent();
                    if (mUniqueId.equals(jid)) {
                        ToastUtil.showDef(mContext, getString(R.string.hint_friend_delete));
                        if (isSHowKeyboard()) {
                            showKeyboard(false);
                        }
                        pop();
                    }
                }
            }
        });
    }

    /**
     * Fixes the list at its current measured pixel height with weight 0, so its size no longer
     * depends on the layout's spare space.
     */
    private void lockContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        params.height = mListView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * Restores weight 1 on the list and hides the panel. Both steps wait 200 ms on the text
     * field's message queue.
     */
    private void unlockContentHeightDelayed() {
        mEtContent.postDelayed(new Runnable() {
            public void run() {
                ((LinearLayout.LayoutParams) mListView.getLayoutParams()).weight = 1.0F;
                hideContent.setVisibility(View.GONE);
            }
        }, 200L);
    }

    /**
     * 添加照片
     */
    private void showOrHideImgArea(View v) {
        // The soft keyboard is dismissed first, so the panel and the keyboard are not toggled on
        // at the same time.
        if (KeybordUtil.isSoftShowing(_mActivity)) {
            if (_mActivity.getWindow().peekDecorView() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // Closing the panel hides it at once and also schedules the delayed unlock, which hides it
        // again and restores the list weight.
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
     * 切换输入方式
     */
    private void showVoiceOrText() {
        // The toggle runs inside the callback passed to Utils.requestAudioPermissions rather than
        // directly on the click. Entering voice mode hides the text field and shows the
        // press-to-speak button; leaving it does the reverse.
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
     * The trimmed text is checked before the network. For example, "   " trims to "" and only
     * shows the empty-message toast.
     */
    private void send() {
        //获取输入的数据
        String sendContent = mEtContent.getText().toString().trim();
        if (Kits.Empty.check(sendContent)) {
            ToastUtil.showDef(mContext, getString(R.string.tx_msg_no_empty));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(_mActivity)) {
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        sendTxtMsg(sendContent);
        // Returns the input row to its idle look, with the more button visible and the send button
        // hidden.
        mIvMore.setVisibility(View.VISIBLE);
        mBtnSend.setVisibility(View.GONE);
    }

    private void sendTxtMsg(String sendContent) {
        // One timestamp is used for both the stanza's timeStamp attribute and the local entry, so
        // the two carry the same time.
        String nowTime = String.valueOf(System.currentTimeMillis());
        try {
            // A custom child element carries the sender's tigase uid, the timestamp and "sec", the
            // voice length, which is always "0" for text.
            Element messageType = ElementFactory.create("messageType", "text", null);
            Map<String, String> map = new HashMap<>();
            map.put("from", mLoginEntity.getTiagseUid());
            map.put("timeStamp", nowTime);
            map.put("sec", "0");
            messageType.setAttributes(map);
            tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();
            stanza.setType(StanzaType.chat);
            stanza.setFrom(JID.jidInstance(mLoginEntity.getTiagseUid()));
            stanza.setTo(JID.jidInstance(mUniqueId));
            stanza.addChild(messageType);
            stanza.setBody(sendContent);
            // mJaxmpp is only set in initData when a login, a tigase uid and the XMPP service all
            // exist; without it the message cannot go out.
            if (mJaxmpp == null) {
                throw new JaxmppException("Not connected");
            }
            mJaxmpp.getModulesManager().getModule(MessageModule.class).sendMessage(stanza);
        } catch (JaxmppException e) {
            e.printStackTrace();
            // Not sent: nothing is shown as sent and the text stays in the field.
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        //保存界面显示数据
        saveFriendChat(sendContent, nowTime, "0", false);
        mEtContent.setText("");
    }

    /**
     * Called from uploadSuccess after the stanza has gone out. It re-checks the network and the
     * name, then records the local entry with its own new timestamp, which differs from the one
     * placed in the stanza.
     */
    private void sendFileMsg(String sendContent, String voiceNum) {
        if (!NetworkUtil.isNetworkAvailable(_mActivity)) {
            ToastUtil.showDef(_mActivity, getString(R.string.tx_no_network));
            return;
        }
        if (Kits.Empty.check(sendContent)) {
            return;
        }
        String nowTime = String.valueOf(System.currentTimeMillis());
        //保存界面显示数据
        saveFriendChat(sendContent, nowTime, voiceNum, true);
    }

    /**
     * Builds the sender's local copy: outgoing, already read and played, an empty msgId, and a
     * display name from Utils.getName over nickname and mobile. Nothing here touches mAdapter; the
     * entry is handed off over RxBus.
     */
    private void saveFriendChat(String msg, String nowTime, String voiceNum, boolean isFile) {
        UserEntity userEntity = mLoginEntity.getUserEntity();
        String selfName = Utils.getName(userEntity.getNickname(), userEntity.getMobile(), "");
        String selfAvatar = userEntity.getAvatar();
        FriendChatEntity friendChatEntity = new FriendChatEntity();
        friendChatEntity.setOwenMobile(userEntity.getMobile());
        friendChatEntity.setJid(mUniqueId);
        friendChatEntity.setMark(selfName);
        friendChatEntity.setMessage(msg);
        friendChatEntity.setAvatar(selfAvatar);
        friendChatEntity.setTime(nowTime);
        friendChatEntity.setVoiceLength(voiceNum);
        friendChatEntity.setReceiver(false);//表示消息是发送者发送
        friendChatEntity.setReadMeg(true);//表示消息已读
        friendChatEntity.setReadVoice(true);
        friendChatEntity.setMsgId("");
        // A sent file's type comes from the name's suffix: 2 voice ("amr"), 3 photo ("jpg");
        // a typed text is always 1, whatever it ends with.
        if (isFile && msg.endsWith("amr")) {
            friendChatEntity.setMsgType(IChat.MSG_TYPE_VOICE);//语音
        } else if (isFile && msg.endsWith("jpg")) {
            friendChatEntity.setMsgType(IChat.MSG_TYPE_IMG);//照片
        } else {
            friendChatEntity.setMsgType(IChat.MSG_TYPE_TEXT);//文本
        }
        RxBus.getDefault().post(new Events<>("friend_msg_send", friendChatEntity));
    }

    /**
     * Clicking the text field while the panel is open pins the list height. Otherwise the delayed
     * unlock restores it and hides the panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // Camera and gallery both go through permission helpers that receive
                // photoSelectUtils, whose callback starts the upload.
                Utils.requestCameraPermissions(mContext, getRxPermissions(), photoSelectUtils);
                break;
            case R.id.btn_photo:
                Utils.requestPhotoPermissions(mContext, getRxPermissions(), photoSelectUtils);
                break;
            case R.id.btn_send:
                send();
                break;
            case R.id.iv_more:
                showOrHideImgArea(v);
                break;
            case R.id.et_chat:
                if (isShow) {
                    lockContentHeight();
                } else {
                    unlockContentHeightDelayed();
                }
                break;
            case R.id.iv_voice:
                showVoiceOrText();
                break;
        }
    }

    /**
     * Wires press-and-hold recording and the adapter's image and voice clicks. The touch listener
     * returns false, so it never marks the touch as consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        mBtnPressSpeak.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下录音
                    // Each press gets a new file from Utils.getAudioFile and a new RecordManager
                    // bound to the voice indicator image.
                    recordPath = Utils.getAudioFile().getAbsolutePath();
                    File file = new File(recordPath);
                    recordManager = new RecordManager(file, mIvVoice);
                    mBtnPressSpeak.setText(getResources().getString(R.string.tx_loosen_end));
                    mRlVoice.setVisibility(View.VISIBLE);
                    recordManager.startRecord();
                    // The first tick is posted one second after recording starts. mHandler keeps
                    // counting from there.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case MotionEvent.ACTION_UP://松开停止录音
                    // Releasing the button posts message 1 at once, which ends the recording
                    // through mHandler.
                    mHandler.sendEmptyMessage(1);
                    break;
            }
            return false;
        });
        if (mAdapter != null) {
            // An image click closes the keyboard and opens ShowImgFragment with the image URL. A
            // voice click plays the clip and animates its bubble.
            mAdapter.setOnItemByImgClickListener(new FriendChatDetailAdapter.OnItemByImgClickListener() {
                @Override
                public void imgClick(String imgUrl) {
                    if (isSHowKeyboard()) {
                        showKeyboard(false);
                    }
                    ((BaseActivity) _mActivity).start(ShowImgFragment.newInstance(imgUrl));
                }

                @Override
                public void playVoice(int position, int type, ImageView icon, FriendChatEntity chatEntity) {
                    // Type 0 maps to "left" and 1 to "right". The result sets the direction of the
                    // bubble's playing animation.
                    String direction = null;
                    switch (type) {
                        case 0:
                            direction = "left";
                            break;
                        case 1:
                            direction = "right";
                            break;
                    }
                    if (mAnimationHelper != null) {
                        mAnimationHelper.stopAnim();
                    }
                    // Stops the previous bubble's animation, starts one on the tapped icon, plays
                    // the clip, redraws that row through updateDataByPos, and passes the entity to
                    // the presenter's updateFriendChat.
                    mAnimationHelper = AnimationHelper.getInstance(getAContext()).setDirection(direction).setImg(icon).setAnimation().startAnim();
                    playOrPauseAudio(chatEntity, mAnimationHelper);
                    mAdapter.updateDataByPos(position, mListView, chatEntity);
                    mPresenter.updateFriendChat(chatEntity);
                }
            });
        }
    }

    /**
     * Message 0 is a one-second tick, and any other value ends the recording. For example, holding
     * the button for 10 s counts ticks 1 through 10; at 10 the handler posts 1 itself, which stops
     * recording and uploads with audioTime 10.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                audioTime++;
                Logger.e("audioTime : " + audioTime);
                if (audioTime >= 10) {//超过最长录音时间发送
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // Removing pending ticks stops the count first. audioTime is reset only after
                // endAudio, because endAudio reads it for the length check and the upload.
                mHandler.removeMessages(0);
                endAudio();
                audioTime = 0;
            }
            return false;
        }
    });

    private void endAudio() {
        // Restores the button label and hides the recording overlay before the recording is
        // stopped.
        mBtnPressSpeak.setText(getResources().getString(R.string.tx_press_speak));
        mRlVoice.setVisibility(View.INVISIBLE);
        // The recording always stops; recordings of one tick or less are discarded: the upload
        // only runs when audioTime is 2 or more. For example, a press released after 1.5 s has
        // counted 1 tick and sends nothing. The seconds count travels to the presenter as the
        // voice length.
        recordManager.stopRecord();
        if (audioTime > 1) {
            mPresenter.uploadFile(recordPath, 2, audioTime);//上传录音
        }
    }

    /**
     * 播放语音
     *
     * @param chatEntity 聊天实体
     */
    private void playOrPauseAudio(FriendChatEntity chatEntity, AnimationHelper animationHelper) {
        try {
            // Reset returns the shared player to idle, so it accepts a new data source even while
            // another clip is playing.
            mMediaPlayer.reset();
            // The message text is used as the file name and joined to the server's file address
            // through the url_header string.
            mMediaPlayer.setDataSource(getString(R.string.url_header, ApiConstant.FILE_BASE_URL, chatEntity.getMessage()));
            // The voice is fetched from the server, so it is prepared off the main thread; playback
            // starts in the prepared callback.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    // 开始播放
                    mMediaPlayer.start();
                }
            });
            // When the clip ends, the player stops and the bubble's animation stops with it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    animationHelper.stopAnim();
                }
            });
        } catch (Exception e) {
            // Any failure while setting up playback stops the player and the animation, so the
            // bubble does not keep animating.
            mMediaPlayer.stop();
            animationHelper.stopAnim();
            e.printStackTrace();
        }
    }

    /**
     * Forwards activity results so that photoSelectUtils can hand the chosen or captured file to
     * the callback set in initView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * A non-zero code shows the server's message and sends nothing. Otherwise the result string is
     * the uploaded file name: a name ending in "amr" goes out as audio, anything else as image,
     * with voiceNum placed in "sec" (0 for photos, as passed from initView).
     */
    @Override
    public void uploadSuccess(BaseModel baseModel, int voiceNum) {
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }
        String sendContent = baseModel.getResult().toString();
        if (Kits.Empty.check(sendContent)) {
            return;
        }
        // The local chat entry is posted only after the XMPP stanza is sent; a failed send shows
        // nothing as sent.
        try {
            Element messageType = null;
            if (sendContent.endsWith("amr")) {//录音文件
                messageType = ElementFactory.create("messageType", "audio", null);
            } else {//图像
                messageType = ElementFactory.create("messageType", "image", null);
            }
            Map<String, String> map = new HashMap<>();
            map.put("from", mLoginEntity.getTiagseUid());
            map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
            map.put("sec", String.valueOf(voiceNum));
            messageType.setAttributes(map);
            tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();
            stanza.setType(StanzaType.chat);
            stanza.setFrom(JID.jidInstance(mLoginEntity.getTiagseUid()));
            stanza.setTo(JID.jidInstance(mUniqueId));
            stanza.addChild(messageType);
            stanza.setBody(sendContent);
            if (mJaxmpp == null) {
                throw new JaxmppException("Not connected");
            }
            mJaxmpp.getModulesManager().getModule(MessageModule.class).sendMessage(stanza);
        } catch (JaxmppException e) {
            e.printStackTrace();
            ToastUtil.showDef(mContext, getString(R.string.tx_no_network));
            return;
        }
        // The local entry is recorded only after the stanza has been handed to the message module.
        sendFileMsg(sendContent, String.valueOf(voiceNum));
    }

    /**
     * An empty or missing list leaves the adapter's current rows in place.
     */
    @Override
    public void getAllFriendChatByJidSuccess(List<FriendChatEntity> data) {
        if (Kits.Empty.check(data)) return;
        mAdapter.setNewData(data);
    }

    /**
     * Presenter failures are only logged, and the user sees nothing.
     */
    @Override
    public void onFailed(String msg) {
        Logger.e(msg);
    }

    /**
     * Hides the keyboard, stops any playing clip and its animation, and posts "update_chat_count"
     * for this peer. super then performs the actual back navigation.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (isSHowKeyboard()) {
            showKeyboard(false);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.stop();
        }
        if (mAnimationHelper!=null){
            mAnimationHelper.stopAnim();
        }
        UpdateChatCount chatCount = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_FRIEND);
        RxBus.getDefault().post(new Events<>("update_chat_count", chatCount));
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // The player is released here, after which it cannot be used again. A rebuilt view gets a
        // new one from initView.
        mMediaPlayer.release();
        super.onDestroyView();
    }

    /**
     * Any non-empty text, even spaces, shows the send button in place of the more button. Clearing
     * the field reverses this, which also happens after a successful text send.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                mIvMore.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
            } else {
                mIvMore.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
            }
        }
    };

}
