package com.draronex.app.antiloster.model.data.entity;

/**
 * Share link of a love device: url is relative to the share host.
 */
public class ShareEntity {

    /**
     * Filled only from the JSON reply. No constructor or setter sets it.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
