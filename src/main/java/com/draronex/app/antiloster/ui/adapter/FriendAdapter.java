/*
 * Backs a ListView of companions that mixes bound devices and friends, with a letter header on the
 * first row of each sort letter, and supports SectionIndexer lookups. setNewData and setOnceData
 * change mCompanionList and refresh the list. getView reads that same list to bind a row by
 * companion type. It then asks getSectionForPosition and getPositionForSection whether the row
 * starts its letter group. A click on the row content hands the companion at that position to the
 * registered listener.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ICompanion> mCompanionList;
    private OnItemClickListener mOnItemClickListener;

    public FriendAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mCompanionList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so setNewData and setOnceData change that same list object;
     * a null list gives a count of zero.
     */
    public FriendAdapter(Context context, List<ICompanion> friends) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mCompanionList = friends;
    }

    /**
     * Replaces the contents in place rather than swapping the list, so the list object held here
     * stays the same.
     */
    public void setNewData(List<ICompanion> companions) {
        mCompanionList.clear();
        mCompanionList.addAll(companions);
        notifyDataSetChanged();
    }

    /**
     * A null companion is ignored and no refresh is triggered.
     */
    public void setOnceData(ICompanion companion) {
        if (companion != null) {
            mCompanionList.add(companion);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void itemClick(ICompanion companion);
    }

    @Override
    public int getCount() {
        return mCompanionList == null ? 0 : mCompanionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCompanionList == null ? null : mCompanionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused. Because of this, no
        // visibility or click state can carry over from another position.
        View itemView = mInflater.inflate(R.layout.item_friend, null);
        CircleImageView ivFriendHeader = itemView.findViewById(R.id.iv_friend_header);
        TextView tvFriendNickname = itemView.findViewById(R.id.tv_friend_nickname);
        ImageView ivIsLove = itemView.findViewById(R.id.iv_is_love);
        TextView tvLetter = itemView.findViewById(R.id.tv_letter);
        LinearLayout llContent = itemView.findViewById(R.id.ll_content);

        ICompanion iCompanion = mCompanionList.get(position);
        // 1: bound device, 2: friend
        switch (iCompanion.getFriendType()) {
            case ICompanion.TYPE_LOVE_DEVICE:
                // The cast relies on getFriendType matching the concrete class; a type matching
                // neither case leaves photo, nickname and icon as inflated.
                LoveDevice loveDevice = (LoveDevice) iCompanion;
                ivFriendHeader.setTag(loveDevice.getHeadIcon());
                // The tag was set just above, so this check only fails when the head icon is null,
                // and then the photo is left as it is; the nickname is set either way.
                if (ivFriendHeader.getTag() != null && ivFriendHeader.getTag().equals(loveDevice.getHeadIcon())) {
                    Utils.showPhoto(ivFriendHeader, loveDevice.getHeadIcon());
                }
                Utils.showNickName(loveDevice.getMark(), loveDevice.getNickName(), loveDevice.getPhone(), tvFriendNickname);
                // The is_love icon shows only for bound devices; friends get INVISIBLE so the icon
                // keeps its space and nicknames stay aligned.
                ivIsLove.setVisibility(View.VISIBLE);
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                Friend friend = (Friend) iCompanion;
                ivFriendHeader.setTag(friend.getAvatar());
                if (ivFriendHeader.getTag() != null && ivFriendHeader.getTag().equals(friend.getAvatar())) {
                    Utils.showPhoto(mContext, ivFriendHeader, friend.getAvatar());
                }
                Utils.showNickName(friend.getFriendNick(), friend.getNickname(), friend.getMobile(), tvFriendNickname);
                ivIsLove.setVisibility(View.INVISIBLE);
                break;
        }

        // Section is the character code of the sort letter, e.g. letters "A","A","B": position 2
        // gives 66, the first row starting with 66 is 2, so its header shows; position 1 gives 65
        // but the first is 0, so it is hidden.
        int section = getSectionForPosition(position);
        //如果当前位置等于该分组第一次出现的位置,则显示索引字母
        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            // Companions sorted under "*" get a string resource as their header instead of the raw
            // star.
            if ("*".equals(iCompanion.getSortLetter())) {
                tvLetter.setText(mContext.getString(R.string.tx_love_letter));
            } else {
                tvLetter.setText(iCompanion.getSortLetter());
            }
        } else {
            tvLetter.setVisibility(View.GONE);
        }

        // The listener reads the list when the click happens, using the position captured for this
        // row.
        llContent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.itemClick(mCompanionList.get(position));
            }
        });

        return itemView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as an int without upper-casing; the sort letter must be
        // non-empty or charAt throws.
        return mCompanionList.get(position).getSortLetter().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each row's header check costs one pass over the list; -1
        // means no companion starts with that character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mCompanionList.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied, so only the two position lookups are usable.
        return null;
    }
}
