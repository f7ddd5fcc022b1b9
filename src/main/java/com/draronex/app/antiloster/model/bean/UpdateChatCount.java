/*
 * Pairs a conversation's unique id with an int chat type as a plain mutable value, with no checks
 * on either field.
 */
package com.draronex.app.antiloster.model.bean;

public class UpdateChatCount {

    private String uniqueId;
    /**
     * Any int is accepted; nothing here ties it to the CHAT_TYPE codes in IChat.
     */
    private int chatType;

    public UpdateChatCount(String uniqueId, int chatType) {
        this.uniqueId = uniqueId;
        this.chatType = chatType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Override
    public String toString() {
        return "UpdateChatCount{" +
                "uniqueId='" + uniqueId + '\'' +
                ", chatType=" + chatType +
                '}';
    }
}
