/*
 * Parcelable holder for a single avatar URL string, which is written to and read from a Parcel as
 * that one string.
 */
package com.draronex.app.antiloster.model.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AvaterEntity  implements Parcelable {

    private String avatarUrl;


    /**
     * This is the only constructor and it reads from a Parcel, so code outside this package and
     * its subclasses gets instances through CREATOR.
     */
    protected AvaterEntity(Parcel in) {
        avatarUrl = in.readString();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String AvatarUrl) {
        this.avatarUrl = AvatarUrl;
    }

    public static final Creator<AvaterEntity> CREATOR = new Creator<AvaterEntity>() {
        @Override
        public AvaterEntity createFromParcel(Parcel in) {
            return new AvaterEntity(in);
        }

        @Override
        public AvaterEntity[] newArray(int size) {
            return new AvaterEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
    }
}
