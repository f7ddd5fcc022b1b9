/*
 * Shows the messages of a group chat in two row layouts, received on the left and sent on the
 * right, chosen per message by getItemViewType. getView reuses a ViewHolder stored in the row tag,
 * hides every optional part, then shows the one for the message type. It also shows the sender
 * name only on received messages. updateDataByPos marks a voice message read in its visible row,
 * and updateData copies a new member mark onto that sender's messages. Voice and image taps go to
 * the registered listener.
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
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<GroupChatEntity> mData;
    private LayoutInflater mInflater;
    private OnItemByImgClickListener mListener;

    public GroupChatDetailAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void setNewData(List<GroupChatEntity> chatEntities) {
        // Returns early when Kits.Empty.check flags the list, so the current messages stay.
        if (Kits.Empty.check(chatEntities)) return;
        mData.clear();
        mData.addAll(chatEntities);
        notifyDataSetChanged();
    }

    public void addOnceData(GroupChatEntity entity) {
        // A null entity is dropped and nothing is refreshed.
        if (entity == null) return;
        mData.add(entity);
        notifyDataSetChanged();
    }

    /**
     * The child index is the adapter position minus the first visible position, e.g. first visible
     * 5 and position 7 give child 2. The row is changed directly with no refresh call, and the
     * stored entity is marked read so later binds keep the dot hidden.
     */
    public void updateDataByPos(int position, ListView listView, GroupChatEntity entity) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有在可看见的区域才更新
        //更新索引为position位置view中的内容
        //listview想更新某个item，只需要更新adapter中相应位置的数据，而且要求这个自定义的adapter必须要有更新数据源的方法
        if (position >= visiblePosition && position <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(position - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Messages already read need no change.
            if (!entity.isReadVoice()) {
                holder.ivIsRead.setVisibility(View.INVISIBLE);
                entity.setReadVoice(true);
                mData.set(position, entity);
            }
        }
    }

    public void setOnItemByImgClickListener(OnItemByImgClickListener listener) {
        mListener = listener;
    }

    /**
     * Used as view type ids, so the values must stay between 0 and getViewTypeCount() minus one.
     */
    public interface IMsgViewType {
        //自己发送的消息
        int SEND_MSG = 1;
        //其他人发送的消息
        int RECEIVER_MSG = 0;
    }

    public interface OnItemByImgClickListener {
        void imgClick(String imgUrl);

        void playVoice(int position, int viewType, ImageView ivAudio, GroupChatEntity entity);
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
    public int getViewTypeCount() {
        //item类型的个数为2
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        GroupChatEntity entity = mData.get(position);
        // The same received test chooses the layout in getView, keeping recycled rows on the right
        // side.
        if (entity.isReceiver()) {
            return IMsgViewType.RECEIVER_MSG;
        } else {
            return IMsgViewType.SEND_MSG;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupChatEntity entity = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            if (entity.isReceiver()) {
                convertView = mInflater.inflate(R.layout.item_chat_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_right, null);
            }
            holder = new ViewHolder();

            holder.llVoice = convertView.findViewById(R.id.ll_audio);
            holder.ivPicture = convertView.findViewById(R.id.iv_picture);
            holder.ivAudio = convertView.findViewById(R.id.iv_audio);

            holder.userPhoto = convertView.findViewById(R.id.iv_chat_photo);
            holder.tvSendTime = convertView.findViewById(R.id.tv_send_time);
            holder.tvUserName = convertView.findViewById(R.id.tv_nickname);
            holder.tvContent = convertView.findViewById(R.id.tv_chat_content);
            holder.tvDuration = convertView.findViewById(R.id.tv_voice_size);
            holder.ivIsRead = convertView.findViewById(R.id.iv_is_read);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sender names show only on received messages; both branches are set because a recycled
        // row keeps its last visibility.
        if (entity.isReceiver()) {
            holder.tvUserName.setVisibility(View.VISIBLE);
        } else {
            holder.tvUserName.setVisibility(View.GONE);
        }

        // Clears every optional part left from a recycled row before the message type picks what
        // to show.
        holder.tvContent.setVisibility(View.GONE);
        holder.ivPicture.setVisibility(View.GONE);
        holder.llVoice.setVisibility(View.GONE);
        holder.tvDuration.setVisibility(View.GONE);
        holder.ivIsRead.setVisibility(View.INVISIBLE);

        // 1: text, 2: voice, 3: picture
        switch (entity.getMsgType()) {
            case IChat.MSG_TYPE_TEXT:
                holder.tvContent.setVisibility(View.VISIBLE);
                break;
            case IChat.MSG_TYPE_VOICE:
                holder.llVoice.setVisibility(View.VISIBLE);
                holder.tvDuration.setVisibility(View.VISIBLE);
                if (entity.isReadVoice()) {
                    holder.ivIsRead.setVisibility(View.INVISIBLE);
                } else {
                    holder.ivIsRead.setVisibility(View.VISIBLE);
                }
                holder.tvDuration.setText(entity.getVoiceLength());
                // The copy is effectively final, which the anonymous click listener needs in order
                // to capture it.
                final ViewHolder finalHolder = holder;
                holder.llVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The listener gets this row's position, view type, audio view and
                            // entity.
                            mListener.playVoice(position, getItemViewType(position), finalHolder.ivAudio, entity);
                        }
                    }
                });
                break;
            case IChat.MSG_TYPE_IMG:
                holder.ivPicture.setVisibility(View.VISIBLE);
                // For image messages the message text holds the picture address; ic_photo is the
                // placeholder, and the same value goes to imgClick.
                Utils.showPicture(mContext, holder.ivPicture, entity.getMessage(), R.drawable.ic_photo);
                holder.ivPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.imgClick(entity.getMessage());
                        }
                    }
                });
                break;
        }

        // The row shows the sending member's avatar, not the conversation's.
        Utils.showPhoto(mContext, holder.userPhoto, entity.getMemberAvatar());
        if (!TextUtils.isEmpty(entity.getTime())){
            // The time must be a numeric string; a missing time clears the text left from the
            // recycled row.
            holder.tvSendTime.setText(Kits.Date.getYmdhm(Long.valueOf(entity.getTime())));
        } else {
            holder.tvSendTime.setText("");
        }
        // The sender's mark is set on every row, though it is visible only on received ones.
        holder.tvUserName.setText(entity.getMemberMark());
        holder.tvContent.setText(entity.getMessage());

        return convertView;
    }

    class ViewHolder {
        LinearLayout llVoice;
        ImageView ivPicture;

        CircleImageView userPhoto;
        TextView tvSendTime;
        TextView tvUserName;
        TextView tvContent;

        TextView tvDuration;
        ImageView ivIsRead;

        ImageView ivAudio;

    }

    /**
     * Every message whose sendJid equals the entity's gets the new member mark, so one rename
     * updates all that sender's rows. Each stored message needs a non-null sendJid; the list is
     * refreshed even with no match.
     */
    public void updateData(GroupChatEntity entity) {
        for (GroupChatEntity message : mData) {
            if (message.getSendJid().equals(entity.getSendJid())) {
                message.setMemberMark(entity.getMemberMark());
            }
        }
        notifyDataSetChanged();
    }
}
