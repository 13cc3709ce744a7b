/*
 * Keeps progress dialogs in process-wide static state. There is one unkeyed dialog, which each
 * show call replaces, and any number of spinner dialogs stored by string key. Exceptions from
 * creating, showing or dismissing are caught and only logged at DEBUG level, so a failed dialog
 * never throws to the caller. dismissAll closes both kinds.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProgressDialogHelper {

    private static final String TAG = "ProgressDialogHelper";
    /**
     * The single unkeyed dialog; null when none is open.
     */
    private static ProgressDialog dialog;
    /**
     * Holds at most one dialog per key. A key is removed only when its dialog is dismissed.
     */
    private static Map<String, ProgressDialog> keyedDialogs = new HashMap<String, ProgressDialog>();

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Cleared only after a dismiss that succeeds. If dismiss throws, the reference
                // stays.
                dialog = null;
            }
        } catch (Exception ignore) {
            if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "exception: " + ignore);
        }
    }

    /**
     * Adds to the current value and has no effect without a dialog. For example, a progress of 40
     * plus 15 becomes 55.
     */
    public static void incrementProgress(int amount) {
        if (dialog != null) {
            dialog.setProgress(dialog.getProgress() + amount);
        }
    }

    public static void showDialog(Context ctx, CharSequence str) {
        showDialogWithOptions(ctx, str, false);
    }

    public static void showDialogWithOptions(Context ctx, CharSequence str, boolean horizontal) {
        // The previous unkeyed dialog is dismissed first, so at most one exists.
        dismissDialog();
        try {
            // Horizontal style always uses a ProgressDialog with a message. Otherwise a null or
            // empty text selects the LoadingDialog spinner.
            if (horizontal) {
                dialog = new ProgressDialog(ctx, R.style.notitle_defaultdialog_msg);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage(str);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                if (!TextUtils.isEmpty(str)) {
                    dialog = new ProgressDialog(ctx, R.style.notitle_defaultdialog_msg);
                    dialog.setMessage(str);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    dialog = new LoadingDialog(ctx);
                    dialog.show();
                }
            }
        } catch (Exception ignore) {
            if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "exception: " + ignore);
        }
    }

    public static void showKeyedDialog(Context ctx, String key) {
        // A key that already has a dialog is left alone. If show throws, the key is not stored.
        if (keyedDialogs.get(key) == null) {
            ProgressDialog dialog;
            try {
                dialog = new LoadingDialog(ctx);
                dialog.show();
                keyedDialogs.put(key, dialog);
            } catch (Exception ignore) {
                if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "exception: " + ignore);
            }
        }
    }

    public static void dismissKeyedDialog(String key) {
        try {
            ProgressDialog dialog = keyedDialogs.get(key);
            if (dialog != null) {
                dialog.dismiss();
                // The key is removed only after dismiss returns without an exception.
                keyedDialogs.remove(key);
            }
        } catch (Exception ignore) {
            if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "exception: " + ignore);
        }
    }

    public static boolean isDialogShowing() {
        // A dialog that was created but is no longer visible counts as not showing.
        return (dialog != null) && dialog.isShowing();
    }

    public static void dismissAll() {
        dismissDialog();
        Set<String> keys = keyedDialogs.keySet();
        // dismissKeyedDialog 가 맵에서 키를 제거하므로 복사본을 순회한다.
        for (String key : new ArrayList<String>(keys)) {
            dismissKeyedDialog(key);
        }
    }

}
