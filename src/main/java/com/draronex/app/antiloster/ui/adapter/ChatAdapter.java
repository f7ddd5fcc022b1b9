/*
 * Backs a swipeable conversation list. Each row shows an avatar chosen by chat type, the chat's
 * mark as its name, the last content, a formatted time and an unread badge, and it exposes delete
 * and open actions through OnItemClickListener. Conversations are matched by unique id, and the
 * update methods remove an entry, move it to the top, reset its unread count or rename it, then
 * refresh the list. Every getView call inflates a new row rather than reusing convertView, so the
 * listeners bound in it always refer to that row's chat and position.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private List<Chat> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;


    public ChatAdapter(Context context, List<Chat> data) {
        this.mContext = context;
        // This constructor keeps the caller's list itself, so edits made through the adapter also
        // change that list.
        this.mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    public ChatAdapter(Context context) {
        this.mContext = context;
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    public List<Chat> getData() {
        return mData;
    }

    public void setNewData(List<Chat> chatList) {
        mData.clear();
        mData.addAll(chatList);
        notifyDataSetChanged();
    }

    public void deleteOnceData(int index) {
        // Out-of-range indexes are ignored, and the view is not refreshed.
        if (index < 0 || index >= mData.size()) {
            return;
        }

        mData.remove(index);
        notifyDataSetChanged();
    }

    public void deleteOnceData(String uniqueId) {
        Iterator<Chat> it = mData.iterator();
        while (it.hasNext()) {
            Chat chat = it.next();
            // Only the first chat with this id is removed; the list is refreshed even when none
            // matched.
            if (uniqueId.equals(chat.getUniqueId())) {
                it.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnceData(Chat newChat) {
        if (newChat == null) {
            return;
        }

        // An existing entry with the same id is removed before the new one goes in at index 0, so
        // an updated conversation moves to the top without appearing twice.
        Iterator<Chat> it = mData.iterator();
        while (it.hasNext()) {
            Chat chat = it.next();
            if (newChat.getUniqueId().equals(chat.getUniqueId())) {
                it.remove();
                break;
            }
        }

        mData.add(0, newChat);
        notifyDataSetChanged();
    }

    public void setOnceDataCount(String uniqueId) {
        for (Chat chat : mData) {
            if (uniqueId.equals(chat.getUniqueId())) {
                // Resetting the count hides the unread badge on the next draw.
                chat.setCount(0);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnceDataName(ChangeMark changeMark) {
        for (Chat chat : mData) {
            if (changeMark.getUniqueId().equals(chat.getUniqueId())) {
                // Only the first matching chat is renamed; the mark is the text the row shows as
                // its name.
                chat.setMark(changeMark.getMark());
                break;
            }
        }

        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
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

        // A fresh row is inflated on every call, which keeps each SwipeMenuLayout and its click
        // lambdas bound to exactly this position and chat.
        View rootView = mInflater.inflate(R.layout.item_chat, null);
        SwipeMenuLayout swipeMenuLayout = rootView.findViewById(R.id.swipe_layout);

        LinearLayout mLlContent = rootView.findViewById(R.id.ll_content);
        TextView mBtnDelete = rootView.findViewById(R.id.btn_delete);

        CircleImageView mHeaderPhoto = rootView.findViewById(R.id.iv_chat_avatar);
        TextView mNickname = rootView.findViewById(R.id.tv_chat_name);
        TextView mMsgData = rootView.findViewById(R.id.tv_new_msg);
        TextView mMsgTime = rootView.findViewById(R.id.tv_msg_time);
        TextView mMsgNum = rootView.findViewById(R.id.tv_msg_number);

        Chat chat = mData.get(position);

        switch (chat.getType()) {
            // Type 0 sets no avatar, so the layout's default image stays.
            case 0:
                break;
            case IChat.CHAT_TYPE_LOVE:
                Utils.showPhoto(mHeaderPhoto, chat.getAvatar());
                break;
            case IChat.CHAT_TYPE_FRIEND:
                Utils.showPhoto(mContext, mHeaderPhoto, chat.getAvatar());
                break;
            case IChat.CHAT_TYPE_GROUP:
                // Group avatar is built from at most nine member pictures
                String[] groupPic = chat.getAvatar().split(";");
                List<String> tempList = new ArrayList<>();
                // For example, an avatar of eleven ';'-separated parts keeps the first nine, and
                // with nine or fewer parts all are kept.
                for (int i = 0; i < groupPic.length && i < 9; i++) {
                    tempList.add(groupPic[i]);
                }
                groupPic = tempList.toArray(new String[tempList.size()]);
                Utils.showGroupHeader(mContext, groupPic, mHeaderPhoto);
                break;
        }

        mNickname.setText(chat.getMark());
        mMsgData.setText(chat.getContent());
        // The stored time is converted to a long and then formatted by the date helper.
        mMsgTime.setText(Kits.Date.getYmdhm(Long.valueOf(chat.getTime())));
        // Counts from 1 to 99 are shown as they are, and anything above 99 shows "99+" (150 gives
        // "99+"). Zero or negative counts hide the badge with INVISIBLE, which keeps its space in
        // the row.
        if (chat.getCount() > 0 && chat.getCount() <= 99) {
            mMsgNum.setText(String.valueOf(chat.getCount()));
            mMsgNum.setVisibility(View.VISIBLE);
        } else if (chat.getCount() > 99) {
            mMsgNum.setText("99+");
            mMsgNum.setVisibility(View.VISIBLE);
        } else {
            mMsgNum.setText("");
            mMsgNum.setVisibility(View.INVISIBLE);
        }

        // The delete button reports the chat and its position, then closes the swipe menu; with no
        // listener set, the tap does nothing and the menu stays open.
        mBtnDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.deleteItem(chat, position);
                swipeMenuLayout.quickClose();
            }
        });

        mLlContent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(chat);
            }
        });
        return rootView;
    }


    /**
     * Callbacks for a row's delete button and for a tap on its content; deleteItem only reports
     * the tap, and the adapter removes nothing on its own.
     */
    public interface OnItemClickListener {
        void deleteItem(Chat chat, int position);

        void onItemClick(Chat chat);
    }

}
