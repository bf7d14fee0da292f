/*
 * Generic holder that pairs an EventNameEnum name with a payload of any type.
 */
package com.veltanix.cyry.event;

public class EventWrap<T> {
    public EventNameEnum eventName;
    private T data;

    public void setEventName(EventNameEnum eventName) {
        this.eventName = eventName;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
