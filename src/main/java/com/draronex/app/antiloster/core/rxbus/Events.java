package com.draronex.app.antiloster.core.rxbus;

/**
 * An event of the bus: a tag that says what happened and its content.
 */
public class Events<T> {

    /**
     * Public fields and getters give the same values.
     */
    public String tag;
    public T content;

    public Events(String tag, T content) {
        this.tag = tag;
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public T getContent() {
        return content;
    }
}
