/*
 * Holds a chat's unique id and a mark string as a plain mutable pair; toString prints both fields
 * in quotes for logging.
 */
package com.draronex.app.antiloster.model.bean;

public class ChangeMark {
    private String uniqueId;
    private String mark;

    /**
     * Both values are stored as given, with no null or empty checks.
     */
    public ChangeMark(String uniqueId, String mark) {
        this.uniqueId = uniqueId;
        this.mark = mark;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "ChangMark{" +
                "uniqueId='" + uniqueId + '\'' +
                ", mark='" + mark + '\'' +
                '}';
    }
}
