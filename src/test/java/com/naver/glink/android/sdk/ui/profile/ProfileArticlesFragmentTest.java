/*
 * Tests the profile's article list across its three types: written articles, written comments and
 * liked articles. The list adapter holds a header row at position 0, followed by articles or an
 * empty-state row. Helpers count only Article items and read articles past the header. They also
 * scroll to the last row to load the next page, and they read the page field by reflection to see
 * that paging has ended. The tests cover page sizes and ends, header counts, empty texts, another
 * member's profile, reloads on refresh and events, recreation, and opening an article from a row.
 */
package com.naver.glink.android.sdk.ui.profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.TestSupport;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.ArticleActivity;
import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.tabs.TabsController;
import com.naver.glink.android.sdk.ui.write.WriteIntervalService;
import com.naver.glink.android.sdk.util.EventHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileArticlesFragmentTest extends TestSupport {

    private static int articles(ProfileArticlesFragment fragment) {
        int count = 0;
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            // Counts only Article items, because the adapter also holds non-article rows such as
            // the header and the empty text.
            count += fragment.getListAdapter().getItem(i) instanceof Article ? 1 : 0;
        }
        return count;
    }

    private static Article article(ProfileArticlesFragment fragment, int index) {
        // Adds one to skip the header row at position 0.
        return (Article) fragment.getListAdapter().getItem(index + 1);
    }

    /**
     * Scrolls to the last row until the count of articles is reached.
     */
    private static void scrollUntil(ProfileArticlesFragment fragment, int expected) {
        ListView list = fragment.getListView();
        // Each pass selects the last row to trigger the next page and waits until the count grows
        // past its value before the scroll.
        while (articles(fragment) < expected) {
            int before = articles(fragment);
            list.setSelection(list.getCount() - 1);
            TestSupport.waitFor(() -> articles(fragment) > before);
        }
        assertEquals(expected, articles(fragment));
    }

    /**
     * The type's end rule has ended paging.
     */
    private static void assertLastPage(ProfileArticlesFragment fragment) {
        // page holds NO_ID once the last page has loaded, and it is read by reflection.
        assertEquals(ProfileArticlesFragment.NO_ID, (int) ReflectionHelpers.getField(fragment, "page"));
    }

    private static void select(ProfileArticlesFragment fragment, int button) {
        // Scrolling to the top makes the header row child 0 before its button is found and
        // clicked.
        fragment.getListView().setSelection(0);
        TestSupport.waitFor(() -> true);
        fragment.getListView().getChildAt(0).findViewById(button).performClick();
        // Waits for the newly chosen type's first page to arrive.
        TestSupport.waitFor(() -> articles(fragment) > 0);
    }

    private static String header(ProfileArticlesFragment fragment, int id) {
        return ((TextView) fragment.getListView().getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void writesPageByLastArticleIdUntilAShortPage() {
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        // The first page holds ten articles, newest first: id 23 heads the list, and the header
        // shows the total 23.
        assertEquals(10, articles(fragment));
        assertEquals(23, article(fragment, 0).articleId);
        assertEquals("23", header(fragment, R.id.article_count));
        assertTrue(fragment.getListView().getChildAt(0).findViewById(R.id.article_count_btn).isSelected());
        // Position 4 is the fourth article (ids 23, 22, 21, 20), so child 0 becomes article 20's
        // row, whose thumbnail loads asynchronously.
        fragment.getListView().setSelection(4);
        TestSupport.waitFor(() -> {
            // Each poll advances the looper by 100 ms so the image load can complete.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Article 20 has a thumbnail.
            return ((ImageView) fragment.getListView().getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null;
        });
        // At ten per page, 23 articles take three pages; the third holds three, is short, and ends
        // paging with id 1 last.
        scrollUntil(fragment, 23);
        assertLastPage(fragment);
        assertEquals(1, article(fragment, 22).articleId);
    }

    @Test
    public void commentsPageByPageAndLikesByDateOrOffset() {
        // Korea mode first, then global, because the likes header count differs between them.
        for (boolean global : new boolean[]{false, true}) {
            SdkConfig.setKoreaMode(!global);
            ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
            select(fragment, R.id.written_comment_count_btn);
            // 15 comments come as a page of ten and a short page of five.
            assertEquals("15", header(fragment, R.id.written_comment_count));
            assertTrue(fragment.getListView().getChildAt(0).findViewById(R.id.written_comment_count_btn).isSelected());
            scrollUntil(fragment, 15);
            assertLastPage(fragment);

            select(fragment, R.id.like_article_count_btn);
            // The likes count header is empty in Korea mode and reads 12 in global mode.
            assertEquals(global ? "12" : "", header(fragment, R.id.like_article_count));
            // Likes are ordered by liked date-time, newest first, down to the oldest at index 11.
            assertEquals("2026-12-12 09:30:00", article(fragment, 0).likedItDateTime);
            scrollUntil(fragment, 12);
            assertLastPage(fragment);
            assertEquals("2026-12-01 09:30:00", article(fragment, 11).likedItDateTime);
            // Closes the SDK so the next mode starts a fresh profile.
            SdkConfig.close(activity);
        }
    }

    @Test
    public void emptyTypeShowsItsText() {
        // A member with nothing written or liked leaves the adapter with two rows: the header and
        // the empty text.
        TestSupport.signIn("user5");
        Glink.start(activity);
        TestSupport.waitFor(() -> TestSupport.profile(activity).getListAdapter() != null
                && TestSupport.profile(activity).getListAdapter().getCount() == 2);
        ProfileArticlesFragment fragment = TestSupport.profile(activity);
        assertTrue(TestSupport.texts(fragment.getListView()).contains(activity.getString(R.string.error_no_article_wirte)));

        // Switching to likes replaces that text with the no-liked-articles message.
        fragment.getListView().getChildAt(0).findViewById(R.id.like_article_count_btn).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(fragment.getListView())
                .contains(activity.getString(R.string.error_no_article_like)));
    }

    @Test
    public void otherMembersProfileHidesLikes() {
        TestSupport.startProfile(activity);
        // Pushes member 2's profile on top of the signed-in one, and profile(activity) then
        // returns the top one.
        FragmentStackHelper.addFragment(activity, ProfileArticlesFragment.newInstance("2", 0, 0, 0, false, "W"),
                SdkConfig.getFragmentManager(activity));
        TestSupport.waitFor(() -> TestSupport.profile(activity).getListAdapter() != null
                && articles(TestSupport.profile(activity)) == 10);
        ProfileArticlesFragment fragment = TestSupport.profile(activity);
        // Member 2's newest article is 40, and the likes button is GONE on another member's
        // profile.
        assertEquals(40, article(fragment, 0).articleId);
        assertEquals(View.GONE, fragment.getListView().getChildAt(0).findViewById(R.id.like_article_count_btn).getVisibility());
    }

    @Test
    public void refreshAndEventsReloadWhileProfileTabIsCurrent() {
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        scrollUntil(fragment, 20);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A reload goes back to the first page of ten.
        TestSupport.waitFor(() -> articles(fragment) == 10);

        scrollUntil(fragment, 20);
        // An article-changed event reloads as well, and so does a write-changed event below.
        EventHub.post(new ArticleActivity.ArticleChangedEvent());
        TestSupport.waitFor(() -> articles(fragment) == 10);

        scrollUntil(fragment, 20);
        EventHub.post(new WriteIntervalService.OnWriteChanged());
        TestSupport.waitFor(() -> articles(fragment) == 10);

        scrollUntil(fragment, 20);
        // After the tabs are released, the profile tab is no longer current, so the next event
        // must leave all twenty articles in place.
        TabsController.release(SdkConfig.getFragmentManager(activity));
        EventHub.post(new WriteIntervalService.OnWriteChanged());
        TestSupport.waitFor(() -> true);
        assertEquals(20, articles(fragment));
    }

    @Test
    public void recreatedProfileLoadsAgain() {
        // A separate host activity is used so recreate rebuilds that host and the profile must
        // load its first page again.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        TestSupport.startProfile(host.get());
        host.recreate();
        TestSupport.waitFor(() -> articles(TestSupport.profile(host.get())) == 10);
    }

    @Test
    public void tappingRowOpensThatArticle() {
        ProfileArticlesFragment fragment = TestSupport.startProfile(activity);
        ListView list = fragment.getListView();
        // Position 2 is the second article, id 22, once the header is skipped.
        list.performItemClick(list.getChildAt(2), 2, 0);

        // The click started ArticleActivity; building it from the recorded intent shows that it
        // loads article 22.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> TestSupport.texts(article.findViewById(android.R.id.content)).contains("Body of article 22."));
        assertEquals("Guild recruiting #22", ((TextView) article.findViewById(R.id.subject)).getText().toString());
    }
}
