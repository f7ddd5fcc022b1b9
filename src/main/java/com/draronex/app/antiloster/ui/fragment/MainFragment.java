/*
 * Creates the five tab pages as children of this fragment, adds them all once to one container and
 * switches tabs by showing one page and hiding the rest, so a hidden tab keeps its views and
 * state. On a fresh start the pages are built and added with their class names as tags. After
 * recreation the same pages are looked up again by those tags, so the tag, array and tab-bar
 * orders must stay in step. Tab bar clicks and the back-to-first callback both go through showTab,
 * which moves the page and the bar highlight together. Unread-message and friend-request counts
 * arrive as bus events and drive the two badges.
 */
package com.draronex.app.antiloster.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.framework.OnBackToFirstListener;
import com.draronex.app.antiloster.ui.fragment.chat.ChatFragment;
import com.draronex.app.antiloster.ui.fragment.friend.FriendFragment;
import com.draronex.app.antiloster.ui.fragment.home.HomeFragment;
import com.draronex.app.antiloster.ui.fragment.live.LiveFragment;
import com.draronex.app.antiloster.ui.fragment.mime.MimeFragment;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Main page: the five tabs (love devices, chats, friends, health, me) in this page's child manager;
 * one is shown at a time. The chat and friend tabs carry badges for unread messages and new
 * friend requests.
 */
public class MainFragment extends BaseFragment implements OnBackToFirstListener {

    /**
     * The index here is the tab index everywhere: it must match the order of mTabs at 53-57 and of
     * the classes array at 67, and index 0 is the page shown first and on back-to-first.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_love, R.id.tv_tab_chat, R.id.tv_tab_friend, R.id.tv_tab_live, R.id.tv_tab_mime};

    private final BaseFragment[] mTabs = new BaseFragment[TAB_IDS.length];
    private TextView mTvChatBadge;
    private TextView mTvFriendBadge;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main;
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        mTvChatBadge = find(R.id.tv_chat_badge);
        mTvFriendBadge = find(R.id.tv_friend_badge);
        FragmentManager fm = getChildFragmentManager();
        if (savedInstanceState == null) {
            mTabs[0] = HomeFragment.newInstance();
            mTabs[1] = ChatFragment.newInstance();
            mTabs[2] = FriendFragment.newInstance();
            mTabs[3] = LiveFragment.newInstance();
            mTabs[4] = MimeFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < mTabs.length; i++) {
                transaction.add(R.id.fl_tab_container, mTabs[i], mTabs[i].getClass().getName());
                // Only tab 0 stays visible after this first commit; every other page is added
                // already hidden.
                if (i > 0) {
                    transaction.hide(mTabs[i]);
                }
            }
            // The commit is allowed to go through even after the instance state has been saved,
            // instead of throwing.
            transaction.commitAllowingStateLoss();
        } else {
            // The fragment manager has restored the child pages itself, so they are found by the
            // class-name tags given at 60 rather than being built again.
            Class<?>[] classes = {HomeFragment.class, ChatFragment.class, FriendFragment.class, LiveFragment.class, MimeFragment.class};
            for (int i = 0; i < classes.length; i++) {
                mTabs[i] = (BaseFragment) fm.findFragmentByTag(classes[i].getName());
            }
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            find(TAB_IDS[i]).setOnClickListener(v -> showTab(index));
        }
        // After recreation the highlighted bar item is taken from whichever restored page is not
        // hidden, so the bar matches the page on screen.
        selectTab(savedInstanceState == null ? 0 : currentTab());
        dealRxBus();
    }

    private void dealRxBus() {
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // Events with any other tag are ignored; for these two tags the content
                        // must be an Integer.
                        switch (events.getTag()) {
                            case "unread_msg_count": //未读消息数
                                showBadge(mTvChatBadge, (Integer) events.getContent());
                                break;
                            case "new_friend_count": //新的好友请求数
                                showBadge(mTvFriendBadge, (Integer) events.getContent());
                                break;
                        }
                    }
                });
    }

    /**
     * A count of zero or less hides the badge; 5 shows "5", and 150 shows "99+".
     */
    private void showBadge(TextView badge, int count) {
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void showTab(int index) {
        // Showing the chosen page and hiding all the others in one transaction means two pages are
        // never visible together.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mTabs.length; i++) {
            if (i == index) {
                transaction.show(mTabs[i]);
            } else {
                transaction.hide(mTabs[i]);
            }
        }
        transaction.commitAllowingStateLoss();
        selectTab(index);
    }

    private void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            find(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /**
     * Returns the first page that exists and is not hidden, or 0 when none is found.
     */
    private int currentTab() {
        for (int i = 0; i < mTabs.length; i++) {
            Fragment tab = mTabs[i];
            if (tab != null && !tab.isHidden()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBackToFirstFragment() {
        showTab(0);
    }
}
