package com.draronex.app.antiloster.model.net;

import com.draronex.app.antiloster.core.net.rx.BaseSubscriberListener;

/**
 * Listener of the encrypted API requests.
 */
public abstract class ApiSubscriberListener<T> extends BaseSubscriberListener<T> {
}
