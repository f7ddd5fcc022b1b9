/*
 * Device-kind codes, plus the getters a companion must supply for its type and sorting.
 */
package com.draronex.app.antiloster.model.bean;

public interface ICompanion {
    int TYPE_LOVE_DEVICE = 1;
    int TYPE_FRIEND_DEVICE = 2;

    int getFriendType();

    String getSortLetter();
}
