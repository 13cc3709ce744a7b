/*
 * Hosts the SDK outside view mode as a full-screen translucent dialog. onCreateDialog builds the
 * dialog and sends the back key to FragmentStackHelper; onCreateView inflates the shared root
 * layout and hands it to setUpRoot. Glink.start also calls setUpRoot in view mode, so both modes
 * wire the root's touch views and close button the same way.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.fragment.WindowTouchHelper;

/**
 * The SDK's root outside view mode: a dialog over the host activity holding the root layout, whose
 * child fragment manager holds the SDK's fragments.
 */
public class RootFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Other keys keep their default handling.
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The listener returns true for both key-down and key-up but acts only on
                    // key-up. So one press steps back exactly once, and the dialog never closes
                    // itself on back.
                    FragmentStackHelper.handleBack(getActivity());
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.glink_root, container, false);
        setUpRoot(getActivity(), root);
        return root;
    }

    /**
     * Dims the host activity behind the dialog, or clears the dim.
     */
    public void setDimBackground(boolean dim) {
        // Call only while the root dialog exists; getDialog() is null before the dialog is
        // created.
        Window window = getDialog().getWindow();
        if (dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the activity behind by 0.6, on a scale from 0 (no dim) to 1 (black).
            window.setDimAmount(0.6F);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Registers the root layout's touch targets and its close button, in either mode.
     */
    public static void setUpRoot(final Activity activity, ViewGroup root) {
        WindowTouchHelper.registerInterceptViews(root, root);
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close pops the root back stack entry and removes the root in either mode;
                // outside view mode it also dismisses this dialog.
                SdkConfig.close(activity);
            }
        });
    }
}
