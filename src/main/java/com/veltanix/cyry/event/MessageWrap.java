/*
 * Holds one final message string; instances come only from getInstance, because the constructor is
 * private.
 */
package com.veltanix.cyry.event;

public class MessageWrap {

    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}
