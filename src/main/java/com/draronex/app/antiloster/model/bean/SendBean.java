/*
 * Bundles a count, a stored Chat row and an IChat source into one mutable holder so they travel
 * together as a single object; nothing here checks or links the three values.
 */
package com.draronex.app.antiloster.model.bean;

import com.draronex.app.antiloster.model.data.entity.Chat;

public class SendBean {
    private int numCount;
    private Chat chat;
    private IChat iChat;

    /**
     * Keeps the references it is given, so later changes to the Chat or IChat objects show through
     * this holder.
     */
    public SendBean(int numCount, Chat chat, IChat iChat) {
        this.numCount = numCount;
        this.chat = chat;
        this.iChat = iChat;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public IChat getiChat() {
        return iChat;
    }

    public void setiChat(IChat iChat) {
        this.iChat = iChat;
    }

    @Override
    public String toString() {
        return "SendBean{" +
                "numCount=" + numCount +
                ", chat=" + chat +
                ", iChat=" + iChat +
                '}';
    }
}
