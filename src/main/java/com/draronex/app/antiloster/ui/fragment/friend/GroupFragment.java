/*
 * Lists the user's group chat rooms. initData resolves the login entity, the XMPP service and the
 * Jaxmpp client for the user's uid, then asks the presenter for the rooms; getGroupListSuccess
 * fills the adapter. A tapped room opens its chat detail. RxBus events remove a row, reload the
 * list or rename a row in place.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.presenter.GroupPresenter;
import com.draronex.app.antiloster.presenter.contract.GroupContract;
import com.draronex.app.antiloster.ui.adapter.GroupAdapter;
import com.draronex.app.antiloster.ui.fragment.chat.GroupChatDetailFragment;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ScreenUtil;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

import org.tigase.messenger.phone.pro.service.XMPPService;

import tigase.jaxmpp.android.Jaxmpp;

public class GroupFragment extends BaseMvpFragment<GroupPresenter> implements GroupContract.IGroupView {

    private ListView mListView;
    private GroupAdapter mAdapter;
    private LoginEntity mLoginEntity;
    /**
     * Stays null when initData returns early; the invite handler checks it before reloading.
     */
    private Jaxmpp mJaxmpp;

    public GroupFragment() {
    }

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public GroupPresenter initPresenter() {
        return new GroupPresenter(mContext);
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
        dealRxBus();
    }

    private void initTitle() {
        ToolbarUtil util = new ToolbarUtil();
        util.setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_group_chat), false);
    }

    private void initView() {
        mListView = find(R.id.lv_friend);
        // A background-colored divider, 1dp high, separates the rows.
        mListView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.clr_all_bg)));
        mListView.setDividerHeight(ScreenUtil.dip2px(1));

        mAdapter = new GroupAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        mLoginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(_mActivity).getXMPPService();
        // A missing login, empty uid or absent service leaves the list unloaded and mJaxmpp null.
        if (mLoginEntity == null || TextUtils.isEmpty(mLoginEntity.getTiagseUid()) || xmppService == null)
            return;
        mJaxmpp = xmppService.getJaxmpp(mLoginEntity.getTiagseUid());
        mPresenter.getGroupList(true, mContext, mJaxmpp, mLoginEntity);
    }

    private void initListener() {
        mListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // No header view is added here, so the click position is used directly as the data
            // index.
            RoomEntity info = mAdapter.getData().get(position);
            if (info != null) {
                String roomId = info.getRoom();
                // An empty subject falls back to the room id; subject "" with room "r1" gives the
                // title "r1".
                String title = !Kits.Empty.check(info.getSubject()) ? info.getSubject() : info.getRoom();
                ((BaseActivity) _mActivity).start(GroupChatDetailFragment.newInstance(roomId, title, ""));
            }
        });
    }

    private void dealRxBus() {
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        switch (events.getTag()) {
                            case "delete_group":
                            case "update_group_page":
                                // Both tags carry the room jid as a String; that row is removed
                                // from the adapter without a reload.
                                String jid = (String) events.getContent();
                                mAdapter.deleteOnceData(jid);
                                break;
                            case "event_invite_member":
                                if (mLoginEntity != null && mJaxmpp != null) {
                                    mPresenter.getGroupList(true, mContext, mJaxmpp, mLoginEntity);
                                }
                                break;
                            case "change_group_nickname":
                                // The tag must carry a ChangeMark. Only that row's name is
                                // updated.
                                ChangeMark mark = (ChangeMark) events.getContent();
                                mAdapter.setOnceDataName(mark);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void getGroupListSuccess(BaseModel<List<RoomEntity>> model) {
        // Only code 0 replaces the rows; any other code shows the message and keeps the current
        // list.
        if (model.getCode() == 0) {
            mAdapter.setNewData(model.getResult());
        } else {
            ToastUtil.showDef(mContext, model.getMsg());
        }
    }

    @Override
    public void onFailed(String msg) {
        // Failures are only logged, and the list is left as it is.
        Logger.e(msg);
    }
}
