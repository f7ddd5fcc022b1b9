/*
 * Shows the messages of a one-to-one chat, using two row layouts: received messages on the left,
 * sent ones on the right. getItemViewType picks the layout per message, so the ListView only
 * recycles a row into one of the same side. getView caches views in a ViewHolder kept as the row's
 * tag, hides every optional part, then shows the one that suits the message type. Voice and image
 * taps go to the registered listener. updateDataByPos later reads the same tag to mark a voice
 * message as read directly in its visible row.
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
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendChatDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendChatEntity> mData;
    private LayoutInflater mInflater;
    private OnItemByImgClickListener mListener;

    public FriendChatDetailAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void setNewData(List<FriendChatEntity> chatEntities) {
        // Returns early when Kits.Empty.check flags the list, so an empty result keeps the
        // messages already shown.
        if (Kits.Empty.check(chatEntities)) return;
        mData.clear();
        mData.addAll(chatEntities);
        notifyDataSetChanged();
    }

    public void addOnceData(FriendChatEntity entity) {
        // A null entity is dropped without a refresh.
        if (entity == null) return;
        mData.add(entity);
        notifyDataSetChanged();
    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position,
     * e.g. first visible 10 and position 12 give child 2. No notifyDataSetChanged is called: the
     * row is edited directly and the stored entity is marked read, so later getView calls keep the
     * dot hidden. Off-screen positions are left untouched and stay unread.
     */
    public void updateDataByPos(int position, ListView listView, FriendChatEntity entity) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有在可看见的区域才更新
        //更新索引为position位置view中的内容
        //listview想更新某个item，只需要更新adapter中相应位置的数据，而且要求这个自定义的adapter必须要有更新数据源的方法
        if (position >= visiblePosition && position <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(position - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Only an unread voice message changes; a read one needs neither the view nor the list
            // updated.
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
     * These values double as view type ids, so they must stay within 0 to getViewTypeCount() minus
     * one.
     */
    public interface IMsgViewType {
        //自己发送的消息
        int SEND_MSG = 1;
        //其他人发送的消息
        int RECEIVER_MSG = 0;
    }

    public interface OnItemByImgClickListener {
        void imgClick(String imgUrl);

        void playVoice(int position, int viewType, ImageView ivAudio, FriendChatEntity entity);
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
        FriendChatEntity entity = mData.get(position);
        // Received maps to 0 and sent to 1, the same split getView uses when it picks a layout.
        if (entity.isReceiver()) {
            return IMsgViewType.RECEIVER_MSG;
        } else {
            return IMsgViewType.SEND_MSG;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendChatEntity entity = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // The layout choice must match getItemViewType; that match is what makes a recycled
            // convertView always the right side.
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
        Utils.showPhoto(mContext, holder.userPhoto, entity.getAvatar());
        // A recycled row may still show the parts of another message type, so every optional part
        // is hidden first and only the matching one is shown.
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
                holder.tvDuration.setText(entity.getVoiceLength());
                if (entity.isReadVoice()) {
                    holder.ivIsRead.setVisibility(View.INVISIBLE);
                } else {
                    holder.ivIsRead.setVisibility(View.VISIBLE);
                }
                // A final copy is needed because holder is assigned in two branches, and the
                // anonymous listener may only capture effectively final locals.
                final ViewHolder finalHolder = holder;
                holder.llVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Passes the row's position, view type and audio image view along with
                            // the entity, so the listener acts on this exact row.
                            mListener.playVoice(position, getItemViewType(position), finalHolder.ivAudio, entity);
                        }
                    }
                });
                break;
            case IChat.MSG_TYPE_IMG:
                holder.ivPicture.setVisibility(View.VISIBLE);
                // The message text holds the image address here, shown with ic_photo as the
                // placeholder and also passed to imgClick on tap.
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
        if (!TextUtils.isEmpty(entity.getTime())) {
            // The time string must parse as a long in milliseconds or Long.valueOf throws; an
            // empty time clears the text left from the recycled row.
            holder.tvSendTime.setText(Kits.Date.getYmdhm(Long.valueOf(entity.getTime())));
        } else {
            holder.tvSendTime.setText("");
        }
        // The name line shows the entity's mark; it is set on every row, and the layout decides
        // where it sits.
        holder.tvUserName.setText(entity.getMark());
        // Content is set for every type, but it is visible only for text messages because of the
        // resets above.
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
}
