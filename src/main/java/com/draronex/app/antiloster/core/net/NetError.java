package com.draronex.app.antiloster.core.net;

/**
 * A request that failed: no reply, an HTTP error, or a reply that could not be read.
 */
public class NetError extends Exception {

    /**
     * The message is short (for example "HTTP 404"); the cause keeps the original error.
     */
    public NetError(String message, Throwable cause) {
        super(message, cause);
    }
}
