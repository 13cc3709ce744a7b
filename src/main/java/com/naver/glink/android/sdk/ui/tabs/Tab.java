package com.naver.glink.android.sdk.ui.tabs;

/**
 * A tab of the SDK.
 */
public class Tab {

    public enum Type {
        PROFILE
    }

    public final Type type;

    public Tab(Type type) {
        this.type = type;
    }
}
