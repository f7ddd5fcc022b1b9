package com.draronex.app.antiloster.model.data.entity;

/**
 * Result of the version check: upgrade 0 none, 1 optional, 2 forced.
 */
public class VersionEntity {

    /**
     * Set only from the server's reply. None of the fields has a setter.
     */
    private int upgrade;
    private String updateContent;
    private String appUrl;

    public int getUpgrade() {
        return upgrade;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
