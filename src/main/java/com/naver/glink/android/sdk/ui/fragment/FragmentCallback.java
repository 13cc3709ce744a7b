package com.naver.glink.android.sdk.ui.fragment;

/**
 * Calls that the SDK's fragments answer.
 */
public interface FragmentCallback {

    void reportError(Object err);

    void onRetry();

    void onInitialize();

    void onRelease();
}
