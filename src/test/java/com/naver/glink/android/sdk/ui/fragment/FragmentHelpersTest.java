/*
 * Exercises the fragment package's static helpers: ProgressDialogHelper's shared and keyed
 * dialogs, InputHelper's focus and keyboard lookup, and WindowTouchHelper's interception, dimming
 * and touch forwarding. Several tests run in both layouts. In view mode glink_root sits in the
 * activity's content; in dialog mode it sits in the root DialogFragment's window, reached through
 * rootWindow. tearDown clears the static SdkState.touchOffset that one test sets and injectTouch
 * reads.
 */
package com.naver.glink.android.sdk.ui.fragment;

import static android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.dismissAll;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.dismissKeyedDialog;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.incrementProgress;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.isDialogShowing;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.showDialog;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.showDialogWithOptions;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.showKeyedDialog;
import static com.naver.glink.android.sdk.ui.fragment.WindowTouchHelper.dispatchTouch;
import static com.naver.glink.android.sdk.ui.fragment.WindowTouchHelper.injectTouch;
import static com.naver.glink.android.sdk.ui.fragment.WindowTouchHelper.setDimmed;
import static com.naver.glink.android.sdk.ui.fragment.WindowTouchHelper.setRootInterceptable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.SdkState;
import com.naver.glink.android.sdk.TestSupport;
import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelpersTest extends TestSupport {

    @After
    public void tearDown() {
        SdkState.touchOffset = null;
    }

    /**
     * Valid only in dialog mode once the SDK has started; otherwise the tag lookup finds no
     * fragment.
     */
    private Window rootWindow() {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(FragmentStackHelper
                .ROOT_FRAGMENT_TAG)).getDialog().getWindow();
    }

    /**
     * A single-pointer down at (x, y) at time zero, with a touchscreen source.
     */
    private static MotionEvent down(float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    @Test
    public void showDialogReplacesPreviousOne() {
        // showDialog keeps one shared dialog, and each call dismisses the previous one. A message
        // gives a ProgressDialog with that text, an empty one a LoadingDialog.
        // showDialogWithOptions with true gives a horizontal bar that incrementProgress adds to, 3
        // + 4 = 7.
        showDialog(activity, "Wait");
        ProgressDialog message = (ProgressDialog) getLatestDialog();
        assertTrue(isDialogShowing());
        assertEquals("Wait", shadowOf(message).getMessage().toString());
        showDialog(activity, "");
        assertFalse(message.isShowing());
        assertTrue(getLatestDialog() instanceof LoadingDialog);
        showDialogWithOptions(activity, "", true);
        ProgressDialog bar = (ProgressDialog) getLatestDialog();
        assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(bar).getProgressStyle());
        incrementProgress(3);
        incrementProgress(4);
        assertEquals(7, bar.getProgress());
    }

    @Test
    public void keyedDialogsAreOnePerKeyAndApart() {
        // Keyed dialogs are kept apart from the shared one: showing key a twice keeps one dialog,
        // isDialogShowing stays false, and dismissing a leaves b up. dismissAll closes both kinds.
        showKeyedDialog(activity, "a");
        Dialog first = getLatestDialog();
        showKeyedDialog(activity, "a");
        assertSame(first, getLatestDialog());
        assertFalse(isDialogShowing());
        showKeyedDialog(activity, "b");
        Dialog second = getLatestDialog();
        dismissKeyedDialog("a");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        showDialog(activity, "x");
        dismissAll();
        assertFalse(second.isShowing() || isDialogShowing());
    }

    @Test
    public void viewModeFindsFocusedEditAndHidesIt() {
        // In view mode the edit sits in the activity's own glink_contents; hideCurrentKeyboard
        // must clear its focus and hide the soft input.
        SdkConfig.setViewMode(true);
        activity.setContentView(R.layout.glink_root);
        EditText edit = new EditText(activity);
        ((ViewGroup) activity.findViewById(R.id.glink_contents)).addView(edit);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit); // Robolectric's getCurrentFocus
        InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
        // Showing the keyboard first lets the last assert prove hideCurrentKeyboard hid it.
        inputMethodManager.showSoftInput(edit, 0);
        assertSame(edit, InputHelper.findFocusedEditText(activity));
        InputHelper.hideCurrentKeyboard(activity);
        assertFalse(edit.isFocused());
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
    }

    @Test
    public void dialogModeFindsEditInRootDialog() {
        // In dialog mode the lookup must search the root dialog's window, where the edit was
        // added.
        TestSupport.startProfile(activity);
        EditText edit = new EditText(activity);
        ((ViewGroup) rootWindow().findViewById(R.id.glink_root)).addView(edit);
        edit.requestFocus();
        assertSame(edit, InputHelper.findFocusedEditText(activity));
    }

    @Test
    public void rootInterceptable() {
        // With interception off, a touch at (1, 1) falls through with false, while a touch on the
        // close button is still taken. With interception on, every touch is taken.
        SdkConfig.setViewMode(true);
        TestSupport.startProfile(activity);
        ViewGroup root = activity.findViewById(R.id.glink_root);
        View close = activity.findViewById(R.id.close);
        // Maps the close button's bounds into the root's coordinates the same way isOnTouchTarget
        // does.
        Rect rect = new Rect();
        close.getDrawingRect(rect);
        root.offsetDescendantRectToMyCoords(close, rect);
        setRootInterceptable(activity, null, false);
        assertFalse(root.dispatchTouchEvent(down(1, 1)));
        assertTrue(root.dispatchTouchEvent(down(rect.centerX(), rect.centerY())));
        setRootInterceptable(activity, null, true);
        assertTrue(root.dispatchTouchEvent(down(1, 1)));
        // In dialog mode the helper instead switches the passed view's enabled and clickable flags
        // together.
        SdkConfig.setViewMode(false);
        setRootInterceptable(activity, root, false);
        assertFalse(root.isEnabled() || root.isClickable());
        setRootInterceptable(activity, root, true);
        assertTrue(root.isEnabled() && root.isClickable());
    }

    @Test
    public void dimmedIsInverted() {
        // Dimming is inverted. In view mode, true gives the root background colour 0 and false the
        // dim colour the test expects. In dialog mode, false sets FLAG_DIM_BEHIND on the root
        // window and true clears it.
        SdkConfig.setViewMode(true);
        activity.setContentView(R.layout.glink_root);
        View root = activity.findViewById(R.id.glink_root);
        setDimmed(activity, true);
        assertEquals(0, ((ColorDrawable) root.getBackground()).getColor());
        setDimmed(activity, false);
        assertEquals(0x99000000, ((ColorDrawable) root.getBackground()).getColor());
        SdkConfig.setViewMode(false);
        TestSupport.startProfile(activity);
        setDimmed(activity, false);
        assertNotEquals(0, rootWindow().getAttributes().flags & FLAG_DIM_BEHIND);
        setDimmed(activity, true);
        assertEquals(0, rootWindow().getAttributes().flags & FLAG_DIM_BEHIND);
    }

    @Test
    public void touchReachesViewsAndInjectShiftsOnlyForPositiveX() {
        // Records x then y for each down and returns true; using & rather than && makes both adds
        // run.
        List<Float> touched = new ArrayList<Float>();
        activity.findViewById(android.R.id.content).setOnTouchListener((view, touch) ->
                touch.getAction() != MotionEvent.ACTION_DOWN || touched.add(touch.getX()) & touched.add(touch.getY()));
        MotionEvent event = down(10, 100);
        // Injects one event three times: no offset, (5, 7) and (0, 7). Only a positive x offset
        // shifts the point, so (0, 7) leaves even y unchanged; dispatchTouch then delivers it
        // unshifted.
        for (Point offset : new Point[]{null, new Point(5, 7), new Point(0, 7)}) {
            SdkState.touchOffset = offset;
            injectTouch(activity, event);
        }
        // Idles the main looper so any posted delivery of the injected touches happens before
        // dispatchTouch.
        TestSupport.waitFor(() -> true);
        dispatchTouch(activity, event);
        // The first recorded pair is the baseline that the shifted pair is compared against.
        float x = touched.get(0);
        float y = touched.get(1);
        assertEquals(Arrays.asList(x, y, x + 5, y + 7, x, y, x, y), touched);
        // The caller's event still reports x = 10 after every delivery, so no offset was left on
        // it.
        assertEquals(10, event.getX(), 0);
    }
}
