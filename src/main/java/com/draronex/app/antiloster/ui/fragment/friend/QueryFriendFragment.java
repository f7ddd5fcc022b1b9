/*
 * Searches the logged-in user's locally stored friends and love devices as the user types. On
 * start it asks the presenter for that user's local companions, and the presenter returns them
 * through getLocalFriendSuccess, which fills mCompanionList. Each text change rebuilds mSelectData
 * by substring matching against phone and name fields and hands it to the adapter. Tapping a row
 * opens FriendDetailFragment for the entry at that position in mSelectData, so the list shown and
 * mSelectData must stay the same. Until the presenter's callback arrives, mCompanionList is empty
 * and every search returns nothing.
 */
package com.draronex.app.antiloster.ui.fragment.friend;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.presenter.QueryFriendPresenter;
import com.draronex.app.antiloster.presenter.contract.QueryFriendContract;
import com.draronex.app.antiloster.ui.adapter.QueryFriendAdapter;
import com.draronex.app.antiloster.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友
 */

public class QueryFriendFragment extends BaseMvpFragment<QueryFriendPresenter> implements QueryFriendContract.IQueryFriendView {

    /**返回箭头*/
    private ImageView mIvBack;
    /**搜索框*/
    private EditText mEtSearch;
    /**清空图标*/
    private ImageView mIvClose;
    /**好友列表*/
    private ListView mListView;
    /**本地数据库中的所有好友数据*/
    private List<ICompanion> mCompanionList = new ArrayList<>();
    /**经过筛选分类出来的好友*/
    private List<ICompanion> mSelectData = new ArrayList<>();
    /**搜索结果适配器*/
    private QueryFriendAdapter mAdapter;

    public static QueryFriendFragment newInstance() {
        return new QueryFriendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_search;
    }

    @Override
    public QueryFriendPresenter initPresenter() {
        return new QueryFriendPresenter(mContext);
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        // The views must exist before initData can trigger the presenter callback and before
        // initListener attaches handlers to them.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始view
     */
    private void initView() {
        mIvBack = find(R.id.iv_back);
        mEtSearch = find(R.id.edit_search);

        mIvClose = find(R.id.iv_close_search);
        mListView = find(R.id.lv_phone_friend);

        mListView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.clr_all_bg)));
        mListView.setDividerHeight(ScreenUtil.dip2px(1));

        mAdapter = new QueryFriendAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // If there is no logged-in user entity, no query is made and mCompanionList stays empty.
        UserEntity user = AccountManager.INSTANCE.getLoginData().getUserEntity();
        if (user != null) {
            //从数据库中获取所有好友，用于搜索
            mPresenter.getLocalFriendList(user.getMobile());
        }
    }

    /**
     * 控件的事件监听
     */
    private void initListener() {
        //返回箭头
        mIvBack.setOnClickListener(view -> {
            // Hides the soft keyboard before popping so it does not stay open over the previous
            // screen.
            if (isSHowKeyboard())
                showKeyboard(false);
            pop();
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (isSHowKeyboard())
                showKeyboard(false);
            // The position indexes mSelectData because that list was last handed to the adapter.
            ICompanion companion = mSelectData.get(position);
            ((BaseActivity)_mActivity).start(FriendDetailFragment.newInstance(companion));
        });

        mIvClose.setOnClickListener(view -> {
            // Setting empty text also fires onTextChanged below, whose empty branch clears the
            // results and hides the icon in the same way.
            mEtSearch.setText("");
            mSelectData.clear();
            mAdapter.setNewData(mSelectData);
            mIvClose.setVisibility(View.INVISIBLE);
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果输入框大于0，打开清空图标
                if (s.length() > 0) {
                    mIvClose.setVisibility(View.VISIBLE);
                    //每次搜索之前清空数据
                    mSelectData.clear();
                    //循环遍历所有好友数据，查找联系人
                    for (ICompanion companion : mCompanionList) {
                        // The two type checks are independent, so a companion of any other type is
                        // never matched. For example, typing "138" matches a friend whose mobile
                        // is "13812345678".
                        if (companion.getFriendType() == ICompanion.TYPE_FRIEND_DEVICE) {
                            Friend friend = (Friend) companion;
                            // CharSequence contains is a case-sensitive substring test, and a
                            // match in any one of the three fields is enough.
                            if (friend.getMobile().contains(s)
                                    || friend.getFriendNick().contains(s)
                                    || friend.getNickname().contains(s)) {
                                mSelectData.add(companion);
                            }
                        }

                        // Love devices are matched on phone, nick name and mark rather than the
                        // friend fields.
                        if (companion.getFriendType() == ICompanion.TYPE_LOVE_DEVICE) {
                            LoveDevice loveDevice = (LoveDevice) companion;
                            if (loveDevice.getPhone().contains(s)
                                    || loveDevice.getNickName().contains(s)
                                    || loveDevice.getMark().contains(s)) {
                                mSelectData.add(companion);
                            }
                        }
                    }

                    mAdapter.setNewData(mSelectData);
                } else {
                    // Empty input hides the clear icon and shows an empty list rather than every
                    // companion.
                    mIvClose.setVisibility(View.INVISIBLE);
                    //如果输入框中无内容清空adapter数据
                    mSelectData.clear();
                    mAdapter.setNewData(mSelectData);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 获取本地好友数据后保存到内存，用于搜索
     *
     * @param friends 好友数据
     */
    @Override
    public void getLocalFriendSuccess(List<ICompanion> friends) {
        // Clearing first makes a repeated callback replace the cached list instead of appending
        // duplicates.
        mCompanionList.clear();
        //将数据库查询的好友List拷贝到全局的变量mCompanionList，用于显示搜索结果
        for (ICompanion companion : friends) {
            // Logs each Friend or LoveDevice at error level before caching. The cache itself holds
            // every entry, whatever its type.
            if (companion.getFriendType() == ICompanion.TYPE_FRIEND_DEVICE){
                Logger.e(((Friend)companion).toString());
            }
            if (companion.getFriendType() == ICompanion.TYPE_LOVE_DEVICE) {
                Logger.e(((LoveDevice)companion).toString());
            }
        }
        mCompanionList.addAll(friends);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Closes the keyboard before the default back handling runs.
        if (isSHowKeyboard())
            showKeyboard(false);
        return super.onBackPressedSupport();
    }


}
