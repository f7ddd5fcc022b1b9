/*
 * Shows search results that mix two kinds of companion, friends and devices, both handled through
 * ICompanion. getView switches on getFriendType, casts to Friend or LoveDevice, and fills the same
 * row layout. Each row gets an avatar, a name picked by Utils.showNickName, and a caption made of
 * the phone label, " : " and the number. setNewData replaces the whole list.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QueryFriendAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ICompanion> mData;

    public QueryFriendAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * An empty list clears the results. A null argument throws from addAll.
     */
    public void setNewData(List<ICompanion> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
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
        // A new row is inflated for each position, and convertView is not reused.
        convertView = mInflater.inflate(R.layout.item_query_friend, null);
        CircleImageView ivFriendHeader = (CircleImageView) convertView.findViewById(R.id.iv_friend_header);
        TextView tvNickName = (TextView) convertView.findViewById(R.id.tv_friend_name);
        TextView tvFriendMark = (TextView) convertView.findViewById(R.id.tv_friend_mark);
        ICompanion iCompanion = mData.get(position);
        // The builder is created fresh for each row, so the number is always appended to a clean
        // prefix. For example, number 123 gives the phone label followed by " : 123".
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getResources().getString(R.string.tx_phone_num)).append(" : ");
        // A type that matches neither case leaves the name and caption as the layout defines them.
        switch (iCompanion.getFriendType()) {
            case ICompanion.TYPE_FRIEND_DEVICE: // 好友
                // The cast depends on getFriendType matching the object's real class. A mismatch
                // throws ClassCastException.
                Friend friend = (Friend) iCompanion;
                Utils.showPhoto(mContext, ivFriendHeader, friend.getAvatar());
                Utils.showNickName(friend.getFriendNick(), friend.getNickname(), friend.getMobile(), tvNickName);
                tvFriendMark.setText(builder.append(friend.getMobile()).toString());
                break;
            case ICompanion.TYPE_LOVE_DEVICE: // 设备
                LoveDevice loveDevice = (LoveDevice) iCompanion;
                // Device avatars use the showPhoto overload that takes no context, while friends
                // use the one that does.
                Utils.showPhoto(ivFriendHeader, loveDevice.getHeadIcon());
                Utils.showNickName(loveDevice.getMark(), loveDevice.getNickName(), loveDevice.getPhone(), tvNickName);
                tvFriendMark.setText(builder.append(loveDevice.getPhone()).toString());
                break;
        }
        return convertView;
    }
}
