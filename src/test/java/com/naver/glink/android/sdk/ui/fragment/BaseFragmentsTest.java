/*
 * Checks the base fragment's error handling and helpers, with ProfileArticlesFragment and
 * WriteFragment as concrete screens. Each error test signs in as an account the local server
 * answers with one error, opens the profile, and reads the error view through errorView. It then
 * clicks its one visible button. The last two cover runWhenResumed's queue and playVideo's
 * hand-off to VideoPlayActivity.
 */
package com.naver.glink.android.sdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.TestSupport;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest extends TestSupport {

    /**
     * The error view's message and which of retry, login and logout show.
     */
    private static List<Object> errorView(ProfileArticlesFragment fragment) {
        // Order is shown, message, retry, login, logout, so each test compares one five-element
        // list; isShown also needs every ancestor visible.
        View view = fragment.getView().findViewById(R.id.fragment_error_view);
        return Arrays.asList(view.isShown(), ((TextView) view.findViewById(R.id.message)).getText().toString(),
                view.findViewById(R.id.retry).isShown(), view.findViewById(R.id.btn_login).isShown(),
                view.findViewById(R.id.btn_logout).isShown());
    }

    @Test
    public void loginErrorSignsInThenRetries() {
        // With no account the load fails with a login error that offers only the login button.
        TestSupport.signIn(null);
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        assertEquals(Arrays.asList(true, "Please log in.", false, true, false), errorView(fragment));

        // Setting loginAccount before the click lets sign-in succeed at once, checked before any
        // waiting. The list then reloads by itself to the eleven rows the test expects, and the
        // error view hides.
        OAuthLogin.loginAccount = "user1";
        fragment.getView().findViewById(R.id.btn_login).performClick();
        assertTrue(LoginHelper.getInstance().isLogin(activity));
        TestSupport.waitFor(() -> fragment.getListAdapter().getCount() == 11);
        assertFalse(fragment.getView().findViewById(R.id.fragment_error_view).isShown());
    }

    @Test
    public void closedMemberSignsOutAndCloses() {
        // A closed member gets only logout; clicking it signs out and closes the SDK, so the root
        // fragment goes away.
        TestSupport.signIn("closed1");
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        assertEquals(Arrays.asList(true, "This member has been closed.", false, false, true), errorView(fragment));

        fragment.getView().findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag(FragmentStackHelper.ROOT_FRAGMENT_TAG) == null);
        assertFalse(LoginHelper.getInstance().isLogin(activity));
    }

    @Test
    public void otherErrorsShowRetryWhichReloads() {
        // A non-member gets only retry. Retry after signing in as user1 reloads; retry after the
        // server stops shows the network error.
        TestSupport.signIn("newbie");
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        assertEquals(Arrays.asList(true, "Please join the community first.", true, false, false), errorView(fragment));

        TestSupport.signIn("user1");
        fragment.getView().findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> fragment.getListAdapter().getCount() == 11);

        server.stop();
        fragment.getView().findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> fragment.getView().findViewById(R.id.fragment_error_view).isShown());
        assertEquals(activity.getString(R.string.network_error), errorView(fragment).get(1));
    }

    @Test
    public void runWhenResumedQueuesUntilResume() {
        final List<String> ran = new ArrayList<String>();
        // An unadded fragment keeps runnables queued in order; adding it runs them, and once
        // resumed a new one runs straight away.
        WriteFragment fragment = new WriteFragment();
        fragment.runWhenResumed(() -> ran.add("first"));
        fragment.runWhenResumed(() -> ran.add("second"));
        assertTrue(ran.isEmpty());

        // commitNow adds the fragment synchronously, so the queue has drained by the next line.
        activity.getFragmentManager().beginTransaction().add(fragment, "write").commitNow();
        assertEquals(Arrays.asList("first", "second"), ran);
        fragment.runWhenResumed(() -> ran.add("third"));
        assertEquals(3, ran.size());
    }

    @Test
    public void playVideoPlaysTheUrl() {
        WriteFragment fragment = new WriteFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "write").commitNow();
        // playVideo starts VideoPlayActivity; the test builds it from the recorded intent and
        // checks its content VideoView holds the URL and started.
        fragment.playVideo("http://127.0.0.1/video.mp4");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://127.0.0.1/video.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
