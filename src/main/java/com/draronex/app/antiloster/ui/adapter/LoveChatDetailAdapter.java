/*
 * Shows a voice-message conversation using two row layouts. A message whose sender id equals the
 * current account id uses the sent layout, and any other message uses the received layout.
 * setNewData loads the history, addData prepends older messages and addOnceData appends a new one.
 * A tap on a row's voice area passes the position, view type, audio icon and message to the
 * registered OnItemClickListener's playVoice. updateDataByPos marks a message as read and hides
 * its unread dot on the visible row, without rebinding the whole list.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示语音聊天记录的adapter
 */
public class LoveChatDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LoveChatEntity> mData;
    /**
     * Used as the display name for every received message, in place of any name carried by the
     * message.
     */
    private String mark;
    private Context mContext;

    // 用户数据
    private UserEntity mUserEntity;
    /**
     * Optional. Taps on the voice area do nothing while this is null.
     */
    private OnItemClickListener mOnItemClickListener;


    public LoveChatDetailAdapter(Context context, UserEntity userEntity, String mark) {
        this.mContext = context;
        this.mData = new ArrayList<>();
        this.mUserEntity = userEntity;
        this.mark = mark;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list leaves the current messages in place, so this method cannot clear the
     * conversation.
     */
    public void setNewData(List<LoveChatEntity> data) {
        if (data != null && data.size() > 0) {
            this.mData.clear();
            this.mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 在末尾新增一条语音信息
     *
     * @param loveChatEntity 新增的语音信息
     */
    public void addOnceData(LoveChatEntity loveChatEntity) {
        if (loveChatEntity != null) {
            mData.add(loveChatEntity);
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }

    /**
     * 把更新的数据插入顶部
     * @param data 更新的数据
     */
    public void addData(List<LoveChatEntity> data) {
        if (data != null && data.size() > 0) {
            // Inserting at index 0 shifts every existing message down by data.size(). For example,
            // with 3 new messages the message at position 4 moves to position 7, so any position
            // held elsewhere must be recomputed.
            mData.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 只更新可见的item，把语音标记为已读
     */
    public void updateDataByPos(int pos, ListView listView, LoveChatEntity loveChatEntity) {
        // pos is an adapter position, and the row view is found by its offset from the first
        // visible row. For example, pos 12 with first visible 10 gives child 2. When pos is
        // outside the visible range, nothing is changed, not even the entity's read flag. The code
        // expects the row's tag to be the ViewHolder that getView sets.
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();

        if ( pos >= firstVisiblePos && pos <= lastVisiblePos ) {
            View view = listView.getChildAt(pos - firstVisiblePos);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // An already-read message needs no change. Otherwise the dot, the entity and the list
            // entry are updated together, so a later bind through showItemData keeps the dot
            // hidden.
            if ( !loveChatEntity.isReadVoice() ) {
                viewHolder.ivIsRead.setVisibility(View.INVISIBLE);
                loveChatEntity.setReadVoice(true);
                mData.set(pos, loveChatEntity);
            }
        }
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

    /**
     * 消息样式的数量：发送消息、接收消息
     */
    @Override
    public int getViewTypeCount() {
        // Matches the two IMsgViewType values, so a recycled convertView always comes from a row
        // with the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact match with the current account id counts as sent. Every other sender,
        // including an unknown one, is drawn as received.
        if (mUserEntity.getAccountId() == mData.get(position).getSender_id()) {
            return IMsgViewType.SEND_MSG;
        } else
            return IMsgViewType.RECEIVER_MSG;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated by type only when new. Because there are two view types, a recycled
        // convertView already has the right layout for this position, and its holder is reused.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case IMsgViewType.RECEIVER_MSG:
                    convertView = mInflater.inflate(R.layout.item_left_love_chat_detail, null);
                    break;
                case IMsgViewType.SEND_MSG:
                    convertView = mInflater.inflate(R.layout.item_right_love_chat_detail, null);
                    break;
            }

            // The same holder fields are filled for both layouts, so both layouts need all of
            // these ids.
            viewHolder = new ViewHolder();
            viewHolder.llVoice = (LinearLayout) convertView.findViewById(R.id.ll_audio);
            viewHolder.ivAudio = (ImageView) convertView.findViewById(R.id.iv_audio);
            viewHolder.userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_chat_photo);
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_voice_size);
            viewHolder.ivIsRead = (ImageView) convertView.findViewById(R.id.iv_is_read);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        showItemData(position, viewHolder, mData.get(position));

        final ViewHolder finalViewHolder = viewHolder;
        // The listener is attached again on every bind. Without this, a recycled row would still
        // report the position of the message it showed before.
        viewHolder.llVoice.setOnClickListener(v -> {
            if (getOnItemClickListener() != null)
                mOnItemClickListener.playVoice(position, getItemViewType(position),
                        finalViewHolder.ivAudio, mData.get(position));
        });
        return convertView;
    }

    private void showItemData(int pos, ViewHolder viewHolder, LoveChatEntity loveChatEntity) {
        // A time is only shown when present. If it is empty, the row's time is cleared so a
        // recycled row does not show the previous message's time.
        viewHolder.tvDuration.setText(loveChatEntity.getSec() + " s");
        if ( !TextUtils.isEmpty(loveChatEntity.getTime()) ) {
            // The time string is parsed as a long and formatted by Kits.Date.getYmdhm. A
            // non-numeric value throws NumberFormatException.
            viewHolder.tvSendTime.setText(Kits.Date.getYmdhm(Long.valueOf(loveChatEntity.getTime())));
        } else {
            viewHolder.tvSendTime.setText("");
        }

        // Visibility is set in both branches, so a recycled row does not keep the previous
        // message's read state.
        if ( loveChatEntity.isReadVoice() )
            viewHolder.ivIsRead.setVisibility(View.INVISIBLE);
        else viewHolder.ivIsRead.setVisibility(View.VISIBLE);

        // A received row shows the conversation mark and the message's own head icon. A sent row
        // shows the current user's nickname and avatar.
        switch (getItemViewType(pos)) {
            case IMsgViewType.RECEIVER_MSG:
                viewHolder.tvUserName.setText(mark);
                Utils.showPhoto(viewHolder.userPhoto, loveChatEntity.getHead_icon());
                break;
            case IMsgViewType.SEND_MSG:
                viewHolder.tvUserName.setText(mUserEntity.getNickname());
                Utils.showPhoto(mContext, viewHolder.userPhoto, mUserEntity.getAvatar());
                break;
        }
    }

    public static class ViewHolder {
        public CircleImageView userPhoto;
        public TextView tvSendTime, tvUserName, tvDuration;
        public ImageView ivAudio, ivIsRead;
        public LinearLayout llVoice;
    }

    // 消息的样式分类：发送消息、接收消息
    public interface IMsgViewType {
        /**
         * These constants are also used as view type indices, so they must stay in the range 0 to
         * getViewTypeCount() - 1.
         */
        int RECEIVER_MSG = 0;
        int SEND_MSG = 1;
    }

    /**
     * 监听回调;
     */
    public interface OnItemClickListener {
        void playVoice(int position, int viewType, ImageView imageView, LoveChatEntity loveChatEntity);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

}
