/*
 * Shows incoming friend requests, one row per Friend. Each row has the friend's avatar, a name
 * that Utils.showNickName picks from the friend nick, nickname and mobile, and a fixed request
 * caption. The adapter keeps its own list, which setNewData fills, and getAdapterData returns that
 * same list.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
    private Context mContext;
    private List<Friend> mData;
    private LayoutInflater mInflater;

    public NewFriendAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public void setNewData(List<Friend> data) {
        // A null or empty list is ignored, so the last non-empty set of requests stays on screen.
        // This method cannot empty the list.
        if (data != null && data.size() != 0) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<Friend> getAdapterData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and reused through the ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_query_friend, null);
            viewHolder = new ViewHolder();
            viewHolder.mIvFriendHeader = (CircleImageView) convertView.findViewById(R.id.iv_friend_header);
            viewHolder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_friend_name);
            viewHolder.mTvFriendMark = (TextView) convertView.findViewById(R.id.tv_friend_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        showItemData(viewHolder, mData.get(position));
        return convertView;
    }

    private void showItemData(ViewHolder viewHolder, Friend friend) {
        Utils.showPhoto(mContext, viewHolder.mIvFriendHeader, friend.getAvatar());
        Utils.showNickName(friend.getFriendNick(), friend.getNickname(), friend.getMobile(), viewHolder.mTvNickName);
        // The caption is the same resource string for every row and does not depend on the friend.
        viewHolder.mTvFriendMark.setText(mContext.getResources().getString(R.string.tx_request_add_friend));
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        private CircleImageView mIvFriendHeader;
        private TextView mTvNickName;
        private TextView mTvFriendMark;
    }
}
