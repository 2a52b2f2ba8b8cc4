/*
 * Stand-in for the Pushwoosh push SDK (com.pushwoosh:pushwoosh), not served here. It keeps the called
 * members only: registering does nothing, the hardware id is a fixed device id, tags are dropped.
 */
package com.pushwoosh;

import com.pushwoosh.tags.TagsBundle;

public class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications() {
    }

    public void unregisterForPushNotifications() {
    }

    public String getHwid() {
        return "device-0001";
    }

    public void sendTags(TagsBundle tags) {
    }
}
