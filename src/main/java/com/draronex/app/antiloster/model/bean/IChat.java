/*
 * Integer codes for chat kinds and message kinds, and a getter telling which chat kind an
 * implementer is.
 */
package com.draronex.app.antiloster.model.bean;

public interface IChat {
    int CHAT_TYPE_LOVE = 1;
    int CHAT_TYPE_FRIEND = 2;
    int CHAT_TYPE_GROUP = 3;

    int MSG_TYPE_TEXT = 1;      // 文本消息
    int MSG_TYPE_VOICE = 2;     // 语音消息
    int MSG_TYPE_IMG = 3;       // 图片消息

    int getChatType();
}
