package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

/**
 * The SDK's event bus (otto). Events are posted and received on the main thread.
 */
public class EventHub {

    private static final Bus BUS = new Bus();

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
