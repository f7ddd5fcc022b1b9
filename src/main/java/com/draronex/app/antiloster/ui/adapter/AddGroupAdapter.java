/*
 * Shows love-device and friend entries as checkable rows grouped under letter headers, and records
 * which rows are checked. Rows are kept in a private list that setNewData replaces wholesale. The
 * checked state lives in a map keyed by row position: getView writes it through each checkbox
 * listener and reads it back when a row is bound, so recycled views show the right state. A header
 * letter appears only on the first row of each run of equal sort letters, found through the
 * SectionIndexer methods.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGroupAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<ICompanion> mCompanionList; //数据源
    private LayoutInflater mInflater;
    /**
     * Keys are row positions, and a key is present only while that row is checked; every stored
     * value is true.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>();

    public AddGroupAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        mCompanionList = new ArrayList<>();
    }

    public void setNewData(List<ICompanion> companionList) {
        mCompanionList.clear();
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not shown until the next call.
        mCompanionList.addAll(companionList);
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getSelectList() {
        return selectMap;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_group, null);
            holder = new ViewHolder();
            holder.mIvHeader = convertView.findViewById(R.id.iv_friend_header);
            holder.mTvNickName = convertView.findViewById(R.id.tv_friend_nickname);
            holder.mTvLetter = convertView.findViewById(R.id.tv_letter);
            holder.mLlContent = convertView.findViewById(R.id.ll_content);
            holder.mCbxFriend = convertView.findViewById(R.id.cbx_select_friend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ICompanion iCompanion = mCompanionList.get(position);
        showCompanionData(iCompanion, holder, position);

        // The listener is replaced before setChecked below, so a recycled checkbox reports changes
        // for this row's position rather than the row it showed before.
        holder.mCbxFriend.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectMap.put(position, true);
            } else {
                selectMap.remove(position);
            }
        });

        // setChecked fires the new listener, which puts or removes the same key again, leaving the
        // map unchanged.
        if (selectMap != null && selectMap.containsKey(position)) {
            holder.mCbxFriend.setChecked(true);
        } else {
            holder.mCbxFriend.setChecked(false);
        }
        return convertView;
    }

    private void showCompanionData(ICompanion companion, ViewHolder holder, int index) {
        int friendType = companion.getFriendType();
        switch (friendType) {
            case ICompanion.TYPE_LOVE_DEVICE:
                // The type code decides the cast, so an entry must be the class its type names or
                // a ClassCastException follows.
                LoveDevice loveDevice = (LoveDevice) companion;
                Utils.showPhoto(holder.mIvHeader, loveDevice.getHeadIcon());
                holder.mTvNickName.setText(Utils.getName(loveDevice.getMark(), loveDevice.getNickName(), loveDevice.getPhone()));
                break;
            case ICompanion.TYPE_FRIEND_DEVICE:
                Friend friend = (Friend) companion;
                Utils.showPhoto(mContext, holder.mIvHeader, friend.getAvatar());
                holder.mTvNickName.setText(Utils.getName(friend.getFriendNick(), friend.getNickname(), friend.getMobile()));
                break;
        }


        // A header shows only on the first row of a letter run. With sort letters "*", "A", "A",
        // "B", row 2 has section 'A' (65), whose first row is 1, so its header is hidden while
        // rows 0, 1 and 3 show one.
        int section = getSectionForPosition(index);
        if (index == getPositionForSection(section)) {
            holder.mTvLetter.setVisibility(View.VISIBLE);
            // The "*" sort letter marks love-device entries, so a localized label is shown in
            // place of the symbol.
            if ("*".equals(companion.getSortLetter())) {
                holder.mTvLetter.setText(mContext.getString(R.string.tx_love_letter));
            } else {
                holder.mTvLetter.setText(companion.getSortLetter());
            }
        } else {
            holder.mTvLetter.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        private CircleImageView mIvHeader;
        private TextView mTvNickName;
        private TextView mTvLetter;
        private LinearLayout mLlContent;
        private CheckBox mCbxFriend;
    }

    /**
     * 获取字母索引的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top, comparing the upper-cased first character of each sort letter with
        // the section code, and returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mCompanionList.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取字母转换后的相应数字
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the first sort letter, e.g. "B" gives 66; an empty sort
        // letter throws here.
        return mCompanionList.get(position).getSortLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private String getAlpha(String str) {
        // Keeps the upper-cased first character of the trimmed string only if it is A to Z;
        // anything else, such as a digit, becomes "#". An empty or blank string throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

}
