/*
 * Indeterminate progress dialog in the SDK's untitled dialog style; because it is not cancelable,
 * the back key cannot dismiss it, only code can.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.naver.glink.android.sdk.R;

/**
 * A progress spinner without a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.notitle_defaultdialog_msg);
        setIndeterminate(true);
        setCancelable(false);
    }
}
