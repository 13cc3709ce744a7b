/*
 * Robolectric tests of the SDK's open, back and close paths, each starting from TestSupport's
 * server, signed-in user1 and host activity. They open the profile tab with Glink.start, push
 * write fragments through FragmentStackHelper, then send back keys, clicks or direct pops. They
 * check the named back stack entries, the current tab and whether the root dialog or in-content
 * root view is gone.
 */
package com.naver.glink.android.sdk;

import static com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper.BACK_STACK_TAG;
import static com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper.ROOT_FRAGMENT_TAG;
import static com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper.WRITE_BACK_STACK_TAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.KeyEvent;

import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.Tabs;
import com.naver.glink.android.sdk.ui.tabs.TabsController;
import com.naver.glink.android.sdk.ui.write.WriteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GlinkTest extends TestSupport {

    @After
    public void tearDown() {
        // Write mode is set through a static call, so resetting it keeps one test's write mode out
        // of the next.
        FragmentStackHelper.setWriteMode(false);
    }

    /**
     * In dialog mode the root is a fragment under ROOT_FRAGMENT_TAG in the activity's manager;
     * null means it closed or, in view mode, was never added.
     */
    private RootFragment root() {
        return (RootFragment) activity.getFragmentManager().findFragmentByTag(ROOT_FRAGMENT_TAG);
    }

    /**
     * Sends down then up, since the root layout acts only on the up. The always-true waitFor idles
     * the main looper once so queued fragment transactions run.
     */
    private static void pressBack(KeyEvent.Callback target) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (target instanceof Activity) {
            ((Activity) target).dispatchKeyEvent(down);
            ((Activity) target).dispatchKeyEvent(up);
        } else {
            ((android.app.Dialog) target).dispatchKeyEvent(down);
            ((android.app.Dialog) target).dispatchKeyEvent(up);
        }
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void startShowsProfileInRootDialogAndBackButtonClosesIt() {
        // Dialog mode: the profile opens in a showing root dialog with PROFILE current, and the
        // profile's second visible text must read "23".
        TestSupport.startProfile(activity);
        assertTrue(root().getDialog().isShowing());
        assertEquals(Tab.Type.PROFILE, Tabs.getCurrentTabType());
        assertEquals("23", TestSupport.texts(TestSupport.profile(activity).getView()).get(1));

        TestSupport.profile(activity).getView().findViewById(R.id.back).performClick();
        // The close runs on the looper, so the test waits for the root to vanish before checking
        // that no tab is current.
        TestSupport.waitFor(() -> root() == null);
        assertNull(Tabs.getCurrentTabType());
    }

    @Test
    public void viewModeAddsRootToContentAndCloseButtonRemovesIt() {
        // View mode adds glink_root to the activity's content instead of a root fragment, so
        // root() stays null; the close button removes the view and the profile fragment.
        SdkConfig.setViewMode(true);
        TestSupport.startProfile(activity);
        assertNull(root());
        assertNotNull(activity.findViewById(R.id.glink_root));

        activity.findViewById(R.id.close).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(activity.findViewById(R.id.glink_root));
        assertNull(activity.getFragmentManager().findFragmentByTag(
                com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment.class.getName()));
    }

    @Test
    public void backKeyPopsPushedWriteFragmentAndEndsWriteMode() {
        // Each mode gives two entries after the push, BACK_STACK_TAG then WRITE_BACK_STACK_TAG.
        // The back key goes to the activity in view mode and to the root dialog in dialog mode.
        for (boolean viewMode : new boolean[]{true, false}) {
            SdkConfig.setViewMode(viewMode);
            TestSupport.startProfile(activity);
            FragmentManager manager = SdkConfig.getFragmentManager(activity);
            FragmentStackHelper.pushWriteFragment(activity, new WriteFragment());
            FragmentStackHelper.setWriteMode(true);
            // Idles the looper so the push commits before the stack is read.
            TestSupport.waitFor(() -> true);
            assertEquals(Arrays.asList(BACK_STACK_TAG, WRITE_BACK_STACK_TAG), FragmentStackHelper.getBackStackNames(manager));

            pressBack(viewMode ? activity : root().getDialog());
            assertEquals(Collections.singletonList(BACK_STACK_TAG), FragmentStackHelper.getBackStackNames(manager));
            assertNull(manager.findFragmentByTag(WriteFragment.class.getName()));
            assertFalse(FragmentStackHelper.isWriteMode());

            // With a tab, back pops only the write stack: the profile stays.
            pressBack(viewMode ? activity : root().getDialog());
            assertNotNull(TestSupport.profile(activity));
            // Closing ends each round so the next mode starts without a leftover profile.
            SdkConfig.close(activity);
            TestSupport.waitFor(() -> true);
            assertNull(TestSupport.profile(activity));
        }
    }

    @Test
    public void popTopFragmentPopsWriteThenClosesGlink() {
        // Two write pushes and one popTopFragment leave only BACK_STACK_TAG, so one call clears
        // both write entries. The next call, with only the tab entry left, closes the SDK.
        TestSupport.startProfile(activity);
        FragmentManager manager = SdkConfig.getFragmentManager(activity);
        FragmentStackHelper.pushWriteFragment(activity, new WriteFragment());
        FragmentStackHelper.pushWriteFragment(activity, new WriteFragment());
        TestSupport.waitFor(() -> true);

        FragmentStackHelper.popTopFragment(activity, manager);
        TestSupport.waitFor(() -> true);
        assertEquals(Collections.singletonList(BACK_STACK_TAG), FragmentStackHelper.getBackStackNames(manager));

        FragmentStackHelper.popTopFragment(activity, manager);
        TestSupport.waitFor(() -> root() == null);
    }

    @Test
    public void popRootFragmentPopsAtOnceAndClosesGlink() {
        TestSupport.startProfile(activity);
        FragmentManager manager = SdkConfig.getFragmentManager(activity);
        // popRootFragment empties the stack and clears the current tab before the looper runs;
        // only the root's removal needs waiting.
        FragmentStackHelper.popRootFragment(manager);
        assertTrue(FragmentStackHelper.getBackStackNames(manager).isEmpty());
        assertNull(TabsController.getCurrentTab());
        TestSupport.waitFor(() -> root() == null);

        // Without a tab, pushWriteFragment does nothing and back closes.
        TestSupport.startProfile(activity);
        // Releasing the tab makes pushWriteFragment a no-op, so only BACK_STACK_TAG remains and
        // back closes the SDK.
        TabsController.release(SdkConfig.getFragmentManager(activity));
        FragmentStackHelper.pushWriteFragment(activity, new WriteFragment());
        TestSupport.waitFor(() -> true);
        assertEquals(Collections.singletonList(BACK_STACK_TAG),
                FragmentStackHelper.getBackStackNames(SdkConfig.getFragmentManager(activity)));
        pressBack(root().getDialog());
        TestSupport.waitFor(() -> root() == null);
    }
}
