/*
 * Lists installed applications from ApplicationInfo entries. Each row shows the app's icon, its
 * label and its package name, looked up through the PackageManager taken from the constructor's
 * context. The list is kept by reference, not copied.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.antiloster.R;

import java.util.List;

public class PkgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ApplicationInfo> mData;
    /**
     * Kept so that the icon and label lookups in getView do not have to fetch it from a context on
     * each bind.
     */
    private PackageManager pm;

    public PkgAdapter(Context context, List<ApplicationInfo> data) {
        this.mData = data;
        this.pm = context.getPackageManager();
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
        if ( convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pkg, null);
            viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_market_icon);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_market_name);
            viewHolder.mTvPkgName = (TextView) convertView.findViewById(R.id.tv_market_pkg_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon and label are loaded again on every bind, including for recycled rows, so each
        // row that scrolls into view queries the PackageManager. When an app has no label,
        // loadLabel falls back to the package name.
        viewHolder.mIvIcon.setImageDrawable(mData.get(position).loadIcon(pm));
        viewHolder.mTvName.setText(mData.get(position).loadLabel(pm).toString());
        viewHolder.mTvPkgName.setText(mData.get(position).packageName);
        return convertView;
    }

    public class ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;
        TextView mTvPkgName;
    }
}
