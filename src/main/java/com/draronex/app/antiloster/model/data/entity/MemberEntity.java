/*
 * Holds a user's members as two lists, one of UserEntity and one of LoveDevice. The setters store
 * the given list objects without copying them. Both lists are null until they are set, so callers
 * should check before iterating.
 */
package com.draronex.app.antiloster.model.data.entity;

import java.util.List;

/**
 * 获取用户的成员实体
 */

public class MemberEntity {

    private List<UserEntity> wisdomPhoneInfoList;
    private List<LoveDevice> mtkPhoneInfoList;

    public List<UserEntity> getWisdomPhoneInfoList() {
        return wisdomPhoneInfoList;
    }

    public void setWisdomPhoneInfoList(List<UserEntity> wisdomPhoneInfoList) {
        this.wisdomPhoneInfoList = wisdomPhoneInfoList;
    }

    public List<LoveDevice> getMtkPhoneInfoList() {
        return mtkPhoneInfoList;
    }

    public void setMtkPhoneInfoList(List<LoveDevice> mtkPhoneInfoList) {
        this.mtkPhoneInfoList = mtkPhoneInfoList;
    }

    @Override
    public String toString() {
        return "MemberEntity{" +
                "wisdomPhoneInfoList=" + wisdomPhoneInfoList +
                ", mtkPhoneInfoList=" + mtkPhoneInfoList +
                '}';
    }
}
