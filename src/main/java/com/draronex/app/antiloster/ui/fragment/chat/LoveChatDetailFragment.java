/*
 * Shows the voice chat with one contact, identified by the unique id passed in, and lets the user
 * record, send and play voice messages. History comes from the presenter one page at a time;
 * getVoiceListSuccess either replaces the adapter's list or appends to it, depending on
 * refreshType. A press on the speak button starts a RecordManager and a one-second Handler timer,
 * and releasing the button or reaching ten seconds ends the recording. The voice is then sent
 * through the presenter, and on success the returned file is downloaded and announced as
 * "love_msg_send" on RxBus. One MediaPlayer plays tapped entries, and RxBus events for this
 * contact add an entry or reload page 1.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.laojiang.retrofithttp.weight.downfilesutils.FinalDownFiles;
import com.laojiang.retrofithttp.weight.downfilesutils.action.FinalDownFileResult;
import com.laojiang.retrofithttp.weight.downfilesutils.downfiles.DownInfo;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.bean.UpdateChatCount;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.LoveChatDetailPresenter;
import com.draronex.app.antiloster.presenter.contract.LoveChatDetailContract;
import com.draronex.app.antiloster.ui.adapter.LoveChatDetailAdapter;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.AnimationHelper;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RecordManager;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 用来边牵聊天的聊天
 */

public class LoveChatDetailFragment  extends BaseMvpFragment<LoveChatDetailPresenter> implements LoveChatDetailContract.IChatDetailView
{
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView btnPressSpeak;
    private ImageView ivVoice;
    private RelativeLayout rlVoice;
    private RecordManager recordManager;

    private String mTitle;
    private String mAvatar;

    private UserEntity mUserEntity;
    private LoveChatDetailAdapter mAdapter;

    /**
     * History page most recently requested. It starts at 1, a pull-to-refresh increments it, and a
     * received message sets it back to 1.
     */
    private int page = 1;
    //0.是进入或者切换  1.是顶部刷新
    private int refreshType = 0;

    /**
     * initData reads these three argument keys back, so the keys must stay the same in both
     * places.
     */
    public static LoveChatDetailFragment newInstance(String uniqueId, String name, String avatar) {
        LoveChatDetailFragment fragment = new LoveChatDetailFragment();
        Bundle args = new Bundle();
        args.putString("unique_id", uniqueId);
        args.putString("user_nickname", name);
        args.putString("user_avatar", avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_love_chat_detail;
    }

    @Override
    public LoveChatDetailPresenter initPresenter() {
        return new LoveChatDetailPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {

        // The order matters. initView creates the list and the MediaPlayer, and initData then
        // attaches the adapter to that list. initListener runs after initData because it registers
        // the item click only when the adapter exists. The adapter does not exist if there were no
        // arguments.
        initView();
        initData();
        initListener();
        dealRxBus();

    }

    private String mUniqueId;
    /**
     * 初始化控件
     */
    private void initView(){
        mSwipeRefreshLayout = find(R.id.swipe_refresh_layout);
        mListView = find(R.id.list_view);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setStackFromBottom(true);
        rlVoice = find(R.id.rl_voice);
        ivVoice = find(R.id.iv_voice_icon);
        btnPressSpeak = find(R.id.btn_press_speak);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // With no arguments, mUniqueId, mUserEntity and mAdapter all stay null, and no history is
        // requested.
        if (getArguments() == null)
        {
            return;
        }
        mUniqueId = getArguments().getString("unique_id");
        mTitle = getArguments().getString("user_nickname");
        mAvatar = getArguments().getString("user_avatar");

        //当前登录用户
        mUserEntity = AccountManager.INSTANCE.getLoginData().getUserEntity();

        initTitle(mTitle);

        mAdapter = new LoveChatDetailAdapter(mContext,mUserEntity,mTitle);
        mListView.setAdapter(mAdapter);

        // refreshType is still 0 here, so this first page replaces the adapter's contents rather
        // than being appended.
        mPresenter.getVoiceList(mUniqueId, page,0);

        //申请录音权限
        Utils.requestAudioPermissions(mContext, getRxPermissions(), null);
    }

    /**
     * 设置标题
     */
    private void initTitle(String title){

        ToolbarUtil toolbarUtil = new ToolbarUtil();
        toolbarUtil.setBackListener(new ToolbarUtil.OnBackListener() {
            @Override
            public void close() {
                // Leaving through the toolbar does the same as onBackPressedSupport: it hides the
                // keyboard and posts "update_chat_count" for this contact and the love chat type.
                if(isSHowKeyboard()){
                    showKeyboard(false);
                }
                //关闭页面，会刷新心聊主页
                UpdateChatCount chatCount = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_LOVE);
                RxBus.getDefault().post(new Events<>("update_chat_count",chatCount));
            }
        });
        toolbarUtil.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions().isNeedNavigate(true).titleString(title),false);


    }

    /**
     * 接受或者发送的语音消息
     */
    private void dealRxBus() {
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {

                        if("update_love_chat_page".equals(events.getTag()))
                        {
                            // The event content is cast straight to LoveChatEntity. The single
                            // entry is added only when its device id equals this screen's unique
                            // id, and entries for other contacts are ignored.
                            LoveChatEntity chatEntity = (LoveChatEntity)events.getContent();
                            //信息是当前用户的
                            if(mUniqueId.equals(chatEntity.getDeviceId()))
                                mAdapter.addOnceData(chatEntity);
                        }

                        //收到当前用户的语音消息，重新加载列表
                        if("love_msg_received".equals(events.getTag())){
                            // For this tag, the event content is the sender's unique id as a
                            // String.
                            String uniqueId = (String) events.getContent();
                            if(uniqueId.equals(mUniqueId)) {
                                // A message from this contact reloads page 1 in place of the list,
                                // as on entering, also after a pull-to-refresh; a later pull loads
                                // page 2 again.
                                refreshType = 0;
                                page = 1;
                                mPresenter.getVoiceList(mUniqueId, 1, 0);
                            }
                        }
                    }
                });
    }

    private AnimationHelper mAnimationHelper;
    /**
     * 用来记录录音多少秒
     */
    private int audioTime=0;
    /**
     * Timer for the recording. Message 0 adds one second and schedules itself again, and message 1
     * ends the recording. For example, if the user holds the button, the ticks at 1s through 9s
     * reschedule. At 10s, audioTime reaches 10 and message 1 ends the recording with 10 seconds. A
     * release after 0.5s sends message 1 before any tick, so audioTime is 0 and nothing is sent.
     * audioTime is reset only after endAudio has read it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0){
                //开始计时
                audioTime++;
                Logger.e("audioTime : "+audioTime);
                if(audioTime >= 10){
                    mHandler.sendEmptyMessage(1);
                }else{
                    mHandler.sendEmptyMessageDelayed(0,1000);
                }
            }else{
                //结束计时
                mHandler.removeMessages(0);
                //录制结束
                endAudio();
                audioTime = 0;
            }
            return false;
        }
    });
    /**
     * 事件监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        /**
         * 按住录音
         */
        btnPressSpeak.setOnTouchListener((v, event) -> {

            // Each press gets a fresh audio file and a new RecordManager. The file path is kept in
            // recordPath so that endAudio can send it.
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        recordPath = Utils.getAudioFile().getAbsolutePath();
                        File file = new File(recordPath);
                        recordManager = new RecordManager(file, ivVoice);
                        btnPressSpeak.setText(getResources().getString(R.string.tx_loosen_end));
                        //show the voice layout
                        rlVoice.setVisibility(View.VISIBLE);
                        //start record
                        recordManager.startRecord();

                        // The first tick is one second after the press, so audioTime counts whole
                        // seconds held.
                        mHandler.sendEmptyMessageDelayed(0,1000);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // A release ends the recording at once. The pending tick is removed in
                        // handleMessage before endAudio runs.
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the touch unconsumed, so the button's own touch handling
            // still runs.
            return false;
        });

        //点击语音条进行播放
        if(mAdapter!=null){
            mAdapter.setOnItemClickListener((pos,type,view,chat)->
            {
                String direction = null;
                // Row type 0 animates to the left and type 1 to the right; any other type leaves
                // direction null.
                switch (type){
                    case 0:
                        direction = "left";
                        break;
                    case 1:
                        direction = "right";
                        break;
                }

                // Only one playing animation is tracked, so the previous one is stopped before the
                // helper for the new row is started.
                if(mAnimationHelper!=null)
                    mAnimationHelper.stopAnim();

                mAnimationHelper = AnimationHelper.getInstance(getAContext()).setDirection(direction).setImg(view).setAnimation().startAnim();
                //点击语音文件进行播放
                playOrPauseAudio(chat,mAnimationHelper);
                // After playback starts, the tapped row is refreshed in the list and the presenter
                // is told to update that chat entry.
                mAdapter.updateDataByPos(pos,mListView,chat);
                mPresenter.updateLoveChat(chat);
            });
        }

        //下拉加载下一页
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                refreshType = 1;
                // Pulling down loads older history. The page number grows here; a received message
                // resets it and refreshType, so its reload replaces the list instead of appending.
                page ++;
                // refreshType is 1 from here on, so this page and any later ones are appended by
                // getVoiceListSuccess.
                mPresenter.getVoiceList(mUniqueId, page,0);
            }
        });
    }

    /**
     * 录音文件路径
     */
    private String recordPath;
    /**
     * Runs from the Handler's message 1, after the timer tick has been removed.
     */
    private void endAudio() {
        // restore the button text
        btnPressSpeak.setText(getResources().getString(R.string.tx_press_speak));
        rlVoice.setVisibility(View.INVISIBLE);
        recordManager.stopRecord();
        // A hold shorter than one second has no tick, so audioTime stays 0 and the recording is
        // stopped but not sent.
        if(audioTime>=1)
            //发送语音
            mPresenter.sendVoice(mUniqueId,recordPath,audioTime);
    }

    /**
     * 播放语音
     */
    private MediaPlayer mMediaPlayer;
    private void playOrPauseAudio(LoveChatEntity chat, AnimationHelper animationHelper) {
        try {
            // reset() must come first so setDataSource is allowed on a player that already played
            // something. The voice is a server address, so it is prepared off the main thread and
            // the listener registered after it starts playback.
            mMediaPlayer.reset();
            //音频开始播放
            mMediaPlayer.setDataSource(chat.getVoice_file());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            //播放完毕，停止播放动画
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping on completion, and in the catch below, leaves the player in the
                    // stopped state. The next tap's reset() returns it to idle before a new data
                    // source is set.
                    mMediaPlayer.stop();
                    animationHelper.stopAnim();
                }
            });
        }catch (Exception e){
            mMediaPlayer.stop();
            animationHelper.stopAnim();
            e.printStackTrace();
        }
    }

    /**
     * 发送文件消息
     */
    private void sendFileMsg(String outPath,LoveChatEntity chatEntity) {
        //1.检查chatEntity的数据
        if(chatEntity==null || TextUtils.isEmpty(outPath))
            return;

        //2.可以发送数据了.
        if(!Kits.Empty.check(outPath)){
            // The download succeeded and the local path is set, so the server entry is copied and
            // announced.
            saveLoveChat(chatEntity);
        }
    }

    /**
     * 更新数据
     */
    private void saveLoveChat(LoveChatEntity data) {
        // A new entity is built for the chat pages. Owner mobile and device id come from this
        // screen and the rest is copied from the server entry. It is marked read, with voice
        // played, and as not received, because the current user sent it.
        LoveChatEntity chatEntity = new LoveChatEntity();
        chatEntity.setOwenMobile(mUserEntity.getMobile());
        chatEntity.setDeviceId(mUniqueId);

        chatEntity.setHead_icon(data.getHead_icon());
        chatEntity.setId(data.getId());
        chatEntity.setReceive_id(data.getReceive_id());
        chatEntity.setSec(data.getSec());
        chatEntity.setSender_id(data.getSender_id());
        chatEntity.setTime(data.getTime());
        chatEntity.setVoice_file(data.getVoice_file());
        chatEntity.setReadMeg(true);
        chatEntity.setReadVoice(true);
        chatEntity.setReceiver(false);

        //发送广播让聊天页面进行更新
        RxBus.getDefault().post(new Events<>("love_msg_send",chatEntity));
    }

    @Override
    public void onFailed(String message) {
        Logger.e(message);
    }

    @Override
    public void sendVoiceSuccess(BaseModel<List<LoveChatEntity>> data) {

        // Only code 0 counts as success; any other code shows the server's message and stops
        // there.
        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }
        if (!Kits.Empty.check(data.getResult())) {

            //1.下载对应的文件
            LoveChatEntity chatEntity = data.getResult().get(0);

            // Only the first returned entry is used. Its voice file is downloaded to a new local
            // audio path, and the message is posted only from onSuccess.
            String outPath = Utils.getAudioFile().getAbsolutePath();

            new FinalDownFiles(true, mContext, chatEntity.getVoice_file(), outPath, new FinalDownFileResult() {

                @Override
                public void onStop() {
                    super.onStop();
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onSuccess(DownInfo info) {
                    super.onSuccess(info);
                    //下载成功
                    sendFileMsg(outPath,chatEntity);
                }
            });

        }
    }

    @Override
    public void getAllLoveChatSuccess(List<LoveChatEntity> data) {

    }

    @Override
    public void getVoiceListSuccess(BaseModel<List<LoveChatEntity>> data) {
        // The refresh spinner is stopped first, so it also stops on an error code or an empty
        // page.
        mSwipeRefreshLayout.setRefreshing(false);

        if (data.getCode() != 0) {
            ToastUtil.showDef(mContext, data.getMsg());
            return;
        }

        // An empty page changes nothing, so the list stays as it was and page keeps its
        // incremented value.
        if (Kits.Empty.check(data.getResult())) {
            return;
        }

        // The page is reversed in place before display, so the adapter gets the entries in the
        // opposite order to the response.
        Collections.reverse(data.getResult());

        if(refreshType == 0){
            mAdapter.setNewData(data.getResult());
        }else{
            // When older pages are appended, the list switches to normal transcript mode so it no
            // longer always scrolls to the bottom.
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mAdapter.addData(data.getResult());
        }
    }

    /**
     * 1.停止音乐
     * 2.关闭页面
     */
    @Override
    public boolean onBackPressedSupport()
    {
        if(mMediaPlayer!=null){
            //停止播放音乐
            mMediaPlayer.reset();
            mMediaPlayer.stop();
        }

        if(mAnimationHelper!=null)
            mAnimationHelper.stopAnim();

        //关闭页面，会刷新心聊主页
        UpdateChatCount chatCount = new UpdateChatCount(mUniqueId, IChat.CHAT_TYPE_LOVE);
        RxBus.getDefault().post(new Events<>("update_chat_count",chatCount));

        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // The player is released here, once the view is gone, and is not used again by this
        // fragment instance.
        mMediaPlayer.release();
        super.onDestroyView();
    }
}
