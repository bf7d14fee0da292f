/*
 * Static helpers over the default greenrobot EventBus. Registering and unregistering check the
 * current state first, so repeated calls do nothing. Posts send EventWrap objects, either plainly
 * or as sticky events.
 */
package com.veltanix.cyry.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    private EventBusUtil() {
    }

    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if an object is registered twice, so this check makes a repeated
        // registration harmless.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    public static void post(EventWrap event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(EventWrap event) {
        EventBus.getDefault().postSticky(event);
    }
}
