/*
 * Binds group members to rows, where the last one or two entries of the list are drawn as action
 * buttons instead of members. The caller passes the whole list to setNewData, and those trailing
 * entries must already be in it. When the current user owns the group, the second-to-last entry
 * becomes an add button and the last entry a delete button. Otherwise only the last entry becomes
 * an add button. Member rows show an avatar and a name that Utils.getName picks from the member's
 * mark, nickname and mobile.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/*
  每个组员信息的展示
 */
public class GroupInfoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The adapter owns this list. setNewData copies into it, and getData hands out this same list,
     * so a caller that changes it must call notifyDataSetChanged itself.
     */
    private List<GroupMember> mData;

    private Context mContext;
    // 标记当前用户是否是该组的创建者
    private boolean isOwner = false;

    public GroupInfoAdapter(Context context, boolean isOwner) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = new ArrayList<>();
        this.isOwner = isOwner;
    }

    /**
     * Replaces the contents rather than the reference, so the list from getData stays the one
     * being shown. A null argument throws from addAll.
     */
    public void setNewData(List<GroupMember> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Rows already drawn keep their old layout until the adapter is
     * refreshed, for example by setNewData.
     */
    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public List<GroupMember> getData() {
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
        // A new row is inflated on every call, and convertView is not reused.
        convertView = mInflater.inflate(R.layout.item_group_info, null);
        LinearLayout llMember = (LinearLayout) convertView.findViewById(R.id.ll_member);
        CircleImageView itemMemberIcon = (CircleImageView) convertView.findViewById(R.id.item_member_icon);
        TextView itemMemberName = (TextView) convertView.findViewById(R.id.item_member_name);
        ImageView ivAddMember = (ImageView) convertView.findViewById(R.id.iv_add_member);
        GroupMember member = mData.get(position);
        // isOwner 表示当前用户为创建者：最后两项为删除、添加按钮；否则最后一项为添加按钮
        if (isOwner) {
            // With 5 entries, an owner sees members at positions 0 to 2, add at 3 and delete at 4.
            // A non-owner sees members at 0 to 3 and add at 4.
            if (position == mData.size() - 1) {
                llMember.setVisibility(View.GONE);
                ivAddMember.setVisibility(View.VISIBLE);
                ivAddMember.setImageResource(R.drawable.ic_delete_member);
            } else if (position == mData.size() - 2) {
                llMember.setVisibility(View.GONE);
                ivAddMember.setVisibility(View.VISIBLE);
                ivAddMember.setImageResource(R.drawable.ic_add_member);
            } else {
                llMember.setVisibility(View.VISIBLE);
                ivAddMember.setVisibility(View.GONE);
                Utils.showPhoto(mContext, itemMemberIcon, getHeader(member));
                itemMemberName.setText(Utils.getName(member.getMark(), member.getNickname(), member.getMobile()));
            }
        } else {
            if (position == mData.size() - 1) {
                llMember.setVisibility(View.GONE);
                ivAddMember.setVisibility(View.VISIBLE);
                ivAddMember.setImageResource(R.drawable.ic_add_member);
            } else {
                llMember.setVisibility(View.VISIBLE);
                ivAddMember.setVisibility(View.GONE);
                Utils.showPhoto(mContext, itemMemberIcon, getHeader(member));
                itemMemberName.setText(Utils.getName(member.getMark(), member.getNickname(), member.getMobile()));
            }
        }
        return convertView;
    }


    /**
     * Gives Utils.showPhoto an empty string in place of a missing member or an avatar that
     * Kits.Empty.check reports as empty.
     */
    private String getHeader(GroupMember member) {
        if (member == null) {
            return "";
        }
        if (!Kits.Empty.check(member.getAvatar())) {
            return member.getAvatar();
        }
        return "";
    }
}
