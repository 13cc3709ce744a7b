/*
 * Runs SDK requests against the local server with a RequestListener that records its callbacks in
 * calls. It checks the error kind a reply carries and how the progress dialog and cancel behave.
 * run drives one request to its end by idling the main looper until the "finally" marker appears.
 */
package com.naver.glink.android.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.TestSupport;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest extends TestSupport {

    /**
     * Shared by run and the cancel test: replies in arrival order, plus the string "finally" from
     * each onFinally.
     */
    private final List<Object> calls = new ArrayList<Object>();

    /**
     * Runs the request to its end: the reply (or the error reply), then "finally".
     */
    private <T extends Response> T run(Request<T> request, boolean showProgress) {
        // Cleared per run so index 0 is this request's reply, success or failure alike.
        calls.clear();
        request.execute(activity, new RequestListener<T>(showProgress) {
            @Override
            public void onSuccess(T response) {
                calls.add(response);
            }

            @Override
            public void onFailure(T response, VolleyError error) {
                calls.add(response);
            }

            @Override
            public void onFinally(T response, VolleyError error) {
                calls.add("finally");
            }
        });
        TestSupport.waitFor(() -> calls.contains("finally"));
        // Unchecked cast: both onSuccess and onFailure store a T before onFinally adds the marker.
        return (T) calls.get(0);
    }

    @Test
    public void errorRepliesReachOnFailureWithTheirKind() {
        // A rejected request yields a general error; after signing in as terms1 the member article
        // request yields the agree-terms kind.
        assertTrue(run(Requests.otherMemberArticleRequest("W", "-1", "lastArticleId", "99"), false)
                .getError().isGeneralError());
        TestSupport.signIn("terms1");
        assertTrue(run(GRequests.memberArticleRequest("W", "-1", "lastArticleId", "-1"), false)
                .getError().isAgreeTermsError());
    }

    @Test
    public void progressShowsWhileRunningAndCancelStopsCallbacks() {
        Request<Responses.ArticleResponse> request = Requests.articleRequest(3);
        request.execute(activity, new RequestListener<Responses.ArticleResponse>(true) {
            @Override
            public void onSuccess(Responses.ArticleResponse response) {
                calls.add(response);
            }
        });
        // A listener built with true shows a LoadingDialog as soon as execute runs, and cancel
        // must hide it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog && progress.isShowing());
        request.cancel();
        assertFalse(progress.isShowing());

        assertEquals("Patch notes talk #3", run(Requests.articleRequest(3), true).article.subject);
        // The cancelled request's reply would have come during that run.
        assertEquals(2, calls.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
