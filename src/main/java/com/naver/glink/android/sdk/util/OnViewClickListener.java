package com.naver.glink.android.sdk.util;

import android.view.View;

/**
 * Click listener whose callback is {@link #onViewClick(View)}.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
