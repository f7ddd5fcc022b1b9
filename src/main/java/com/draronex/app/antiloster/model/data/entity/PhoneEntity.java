package com.draronex.app.antiloster.model.data.entity;

/**
 * A phone number added to a love device, with its remark.
 */
public class PhoneEntity {

    private String mark;
    private String phone;

    /**
     * Both fields are set only here. The class has no getters or setters.
     */
    public PhoneEntity(String mark, String phone) {
        this.mark = mark;
        this.phone = phone;
    }
}
