/*
 * Plain holder pairing a list of Friend objects with a list of LoveDevice objects; both lists stay
 * null until set, and the getters return the same references the setters stored.
 */
package com.draronex.app.antiloster.model.data.entity;

import java.util.List;

public class Contacts {

    private List<Friend> friendsList;

    private List<LoveDevice> loveList;

    public List<Friend> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<Friend> friendsList) {
        this.friendsList = friendsList;
    }

    public List<LoveDevice> getLoveList() {
        return loveList;
    }

    public void setLoveList(List<LoveDevice> loveList) {
        this.loveList = loveList;
    }

    @Override
    public String toString() {
        return "Contacts{" +
                "friendsList=" + friendsList +
                ", loveList=" + loveList +
                '}';
    }
}
