/*
 * Finds the EditText that holds focus and hides the soft keyboard for it. Focus is read first from
 * the activity window. If that is not an EditText and the SDK is not in view mode, the window of
 * the root dialog fragment is checked instead. The search result goes straight into the hide step,
 * which ignores null, so finding no focused field is harmless.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.SdkConfig;

/**
 * 키보드를 닫고 포커스된 EditText 를 찾는 등 키보드에 대한 헬퍼
 */
public class InputHelper {

    public static EditText findFocusedEditText(Activity activity) {
        EditText focusedEdit = null;

        // A null activity yields null without any lookup.
        if (activity == null) return null;

        View focused = activity.getCurrentFocus();
        if (focused instanceof EditText) {
            focusedEdit = (EditText)focused;
        } else {
            if (!SdkConfig.isViewMode()) {
                // The cast expects the fragment under ROOT_FRAGMENT_TAG to be a DialogFragment.
                DialogFragment fragment = (DialogFragment)activity.getFragmentManager().findFragmentByTag(FragmentStackHelper.ROOT_FRAGMENT_TAG);

                // 루트 프래그먼트 다이얼로그 윈도우의 포커스를 확인한다.
                if (fragment != null && fragment.getDialog() != null) {
                    Window window = fragment.getDialog().getWindow();
                    View dialogFocused = window.getCurrentFocus();
                    if (dialogFocused instanceof EditText) {
                        focusedEdit = (EditText) dialogFocused;
                    }
                }
            }
        }
        return focusedEdit;
    }


    /**
     * Hides the keyboard for the field's window and then clears the field's focus. A null activity
     * or field does nothing.
     */
    public static void hideKeyboard(Activity activity, EditText target) {
        if (activity != null && target != null) {
            InputMethodManager imm = (InputMethodManager)activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            target.clearFocus();
        }
    }

    public static void hideCurrentKeyboard(Activity activity) {
        if (activity != null) {
            // May be null when nothing editable has focus; hideKeyboard then skips.
            EditText edit = findFocusedEditText(activity);
            hideKeyboard(activity, edit);
        }
    }
}
