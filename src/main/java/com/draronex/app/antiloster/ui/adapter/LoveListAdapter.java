/*
 * Lists LoveEntity items as rows that show each item's mark, with an icon shown only when the
 * item's isShowImg flag is set. The list passed to the constructor is kept by reference, so later
 * changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;

import java.util.List;

public class LoveListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LoveEntity> mData;

    /**
     * Leaves both the inflater and the list null. getCount then returns 0, so getView, which needs
     * the inflater, is never reached.
     */
    public LoveListAdapter() {}

    public LoveListAdapter(Context context, List<LoveEntity> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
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
        // The row is inflated once and then reused through the ViewHolder stored as the view's
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_dialog_love_list, null);
            viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.iv_item_love_icon);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.tv_item_love_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because rows are recycled. GONE also removes the
        // icon's space from the row.
        if(mData.get(position).isShowImg()) {
            viewHolder.itemIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemIcon.setVisibility(View.GONE);
        }
        viewHolder.itemName.setText(mData.get(position).getMark());
        return convertView;
    }

    public static class ViewHolder {
        ImageView itemIcon;
        TextView itemName;
    }
}
