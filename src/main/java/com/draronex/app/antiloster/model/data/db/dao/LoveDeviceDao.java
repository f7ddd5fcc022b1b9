/*
 * Declares the database operations on LoveDevice records: whole-entity inserts, deletes and
 * updates, a single-column phone update, and reads filtered by owning mobile number and device.
 */
package com.draronex.app.antiloster.model.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.draronex.app.antiloster.model.data.entity.LoveDevice;

import java.util.List;

@Dao
public interface LoveDeviceDao {

    @Insert
    void insertLove(LoveDevice... loveDevice);

    @Insert
    void insertLove(List<LoveDevice> loveDevices);

    @Delete
    void deleteLove(LoveDevice... loveDevice);

    @Update
    void updateLove(LoveDevice... loveDevice);

    /**
     * Changes only phone on rows matching both owner and device; all other columns keep their
     * values.
     */
    @Query("update lovedevice set phone=:phone where owen_mobile=:owenMobile and deviceId=:deviceId")
    void updatePhone(String phone,String owenMobile, String deviceId);

    @Query("SELECT * FROM lovedevice where owen_mobile = :owenMobile")
    List<LoveDevice> getAllLoveList(String owenMobile);

    @Query("SELECT * FROM lovedevice WHERE owen_mobile = :owenMobile and deviceId = :deviceId")
    LoveDevice getLoveDevice(String owenMobile,String deviceId);
}
