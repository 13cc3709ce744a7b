package com.naver.glink.android.sdk.api.listener;

import android.util.Log;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Response;

/**
 * Callbacks of a request, on the main thread: onSuccess or onFailure, then onFinally.
 */
public abstract class RequestListener<T extends Response> {

    private final boolean showProgress;

    public RequestListener() {
        this(false);
    }

    /**
     * With showProgress a loading dialog shows while the request runs.
     */
    public RequestListener(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public abstract void onSuccess(T response);

    /**
     * The response is the parsed error reply, or null when the reply had none.
     */
    public void onFailure(T response, VolleyError error) {
        Log.w("RequestListener", "request failed", error);
    }

    public void onFinally(T response, VolleyError error) {
    }
}
