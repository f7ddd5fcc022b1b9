/*
 * Lists group chat rooms in the item_friend row layout. Each row shows the room subject and a
 * combined header image built from up to nine member pictures. Rooms are removed or renamed by
 * matching the room id against getRoom. getData hands out the live list these methods change.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private Context mContext;
    private List<RoomEntity> mData;
    private LayoutInflater mInflater;

    public GroupAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so deleteOnceData and the other mutators change that same
     * list.
     */
    public GroupAdapter(Context context, List<RoomEntity> groups) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = groups;
    }

    public void setNewData(List<RoomEntity> roomEntities) {
        mData.clear();
        mData.addAll(roomEntities);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first room whose id matches; uniqueId must be non-null. The list is
     * refreshed even when nothing matched.
     */
    public void deleteOnceData(String uniqueId) {
        Iterator<RoomEntity> iterator = mData.iterator();
        while (iterator.hasNext()) {
           RoomEntity entity = iterator.next();
           if (uniqueId.equals(entity.getRoom())) {
               iterator.remove();
               break;
           }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the new mark as the subject of the first matching room, changing that entity in place
     * before the refresh.
     */
    public void setOnceDataName(ChangeMark changeMark) {
        for (RoomEntity entity : mData) {
            if (changeMark.getUniqueId().equals(entity.getRoom())) {
                entity.setSubject(changeMark.getMark());
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller's edits show on the next refresh.
     */
    public List<RoomEntity> getData() {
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
        // A new row is inflated on every call; convertView is not reused.
        View itemView = mInflater.inflate(R.layout.item_friend, null);
        CircleImageView ivFriendHeader = itemView.findViewById(R.id.iv_friend_header);
        TextView tvFriendNickname = itemView.findViewById(R.id.tv_friend_nickname);

        RoomEntity roomEntity = mData.get(position);
        tvFriendNickname.setText(roomEntity.getSubject());
        showGroupHeader(roomEntity, ivFriendHeader);

        return itemView;
    }

    @SuppressLint("StringFormatMatches")
    private void showGroupHeader(RoomEntity roomEntity, CircleImageView imageView) {
        // At most nine pictures go into one group header.
        int maxIndex = 9;
        List<UserEntity> members = roomEntity.getMembers();
        List<LoveDevice> devices = roomEntity.getMtkMembers();

        List<String> headers = new ArrayList<>();
        // Members and devices must both be non-null lists, or these loops throw.
        for (UserEntity entity : members) {
            // Member avatars are formatted into full addresses with the url_header string and
            // FILE_BASE_URL. Device head icons are added unchanged.
            String header = mContext.getString(R.string.url_header, ApiConstant.FILE_BASE_URL, entity.getAvatar());
            headers.add(header);
        }
        for (LoveDevice device : devices) {
            String header = device.getHeadIcon();
            headers.add(header);
        }
        // Members always come before devices, e.g. 4 members and 7 devices make 11 entries; the
        // first 9 are cut: all 4 members, then 5 devices.
        int count = headers.size() > maxIndex ? maxIndex : headers.size();
        String[] strings = headers.subList(0, count).toArray(new String[count]);
        Utils.showGroupHeader(mContext, strings, imageView);
    }
}
