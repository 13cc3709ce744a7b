/*
 * Tests the nickname presenter by acting as its view: each view callback appends what it gets to
 * one of three lists, and the tests compare those lists with what should have been shown. The
 * tests drive checkNickname bursts, requestJoin, updateMember and the input filters. The checks
 * rely on a burst of checkNickname calls leading to one delayed request. So check types the names
 * back to back, advances the main looper by a second, and expects one queued request and one shown
 * result. The lists belong to the test instance, so a test that checks more than once clears shown
 * first.
 */
package com.naver.glink.android.sdk.ui.profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.TestSupport;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NicknamePresenterTest extends TestSupport implements NicknamePresenter.NicknameView {

    /**
     * Each entry is {messageCode or null, message, isAvailable, colorResId}, the same shape the
     * tests build and compare with assertArrayEquals.
     */
    private final List<Object[]> shown = new ArrayList<Object[]>();
    private final List<Response> saved = new ArrayList<Response>();
    private final List<Response> failed = new ArrayList<Response>();
    /**
     * Built with this test as its view, so every presenter callback ends up in the lists above.
     */
    private final NicknamePresenter presenter = new NicknamePresenter(this);

    public void showChecking() {
    }

    public void onSaved(Response response) {
        saved.add(response);
    }

    public void onSaveFailed(Response response, VolleyError volleyError) {
        failed.add(response);
    }

    public void showAvailability(Responses.AvailableResponse response, String message, boolean isAvailable, int colorResId) {
        // Only the response's message code is kept, so a rule message shown with no server
        // response records null in the first slot.
        shown.add(new Object[]{response == null ? null : response.messageCode, message, isAvailable, colorResId});
    }

    /**
     * Requests added to the queue so far (plus one: add takes a number too).
     */
    private int requestsSent() {
        return Request.getQueue(activity).getSequenceNumber();
    }

    /**
     * Types the names in a burst and returns the one result shown a second later.
     */
    private Object[] check(String... names) {
        shown.clear();
        int sent = requestsSent();
        for (String name : names) {
            presenter.checkNickname(name, false, true, null, activity);
        }
        // Advancing the main looper one second lets the delayed check run once, for the burst's
        // last name only.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reply comes back asynchronously, so this waits until showAvailability has been
        // called.
        TestSupport.waitFor(() -> !shown.isEmpty());
        // Volley's getSequenceNumber increments on every call, including this second read, so sent
        // + 2 means exactly one request was queued for the whole burst.
        assertEquals(sent + 2, requestsSent());
        // A single shown entry proves the earlier names in the burst were never reported.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void burstSendsOnlyTheLastNameAndShowsItsMessage() {
        // The last name decides each case: Newname gets 200, the available message, true and
        // blue2, while Bob and admin1 before it are dropped.
        assertArrayEquals(new Object[]{200, activity.getString(R.string.available_nickname_message), true, R.color.blue2},
                check("Bob", "admin1", "Newname"));
        assertArrayEquals(new Object[]{401, activity.getString(R.string.already_exist_nickname_message), false, R.color.red1},
                check("Newname", "Bob"));
        assertArrayEquals(new Object[]{402, activity.getString(R.string.exist_prohibit_word_nickname_message), false,
                R.color.red1}, check("Bob", "admin1"));
        // a! ends this burst and gets 400 with the not-available message in red.
        assertArrayEquals(new Object[]{400, activity.getString(R.string.not_available_nickname_message), false,
                R.color.red1}, check("Newname", "a!"));
    }

    @Test
    public void emptyOrUnchangedNameShowsTheRuleAndDropsThePendingCheck() {
        Responses.MemberResponse member = new Responses.MemberResponse();
        member.nickname = "Alice";
        // Runs once per mode, because the rule message text differs between Korea and global mode.
        for (boolean korea : new boolean[]{true, false}) {
            SdkConfig.setKoreaMode(korea);
            shown.clear();
            int sent = requestsSent();
            presenter.checkNickname("Bob", false, true, null, activity);
            // The empty name drops the pending Bob check and shows the rule message instead.
            presenter.checkNickname("", false, true, null, activity);
            // Alice equals the member's current nickname, so this shows the rule again and queues
            // nothing.
            presenter.checkNickname("Alice", true, true, member, activity);
            // With its third argument false, this call adds nothing to shown and queues no
            // request, as the asserts below require.
            presenter.checkNickname("Carl", false, false, null, activity);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // sent + 1 is only this read's own sequence number, so no request at all went out.
            assertEquals(sent + 1, requestsSent());
            Object[] rule = {null, activity.getString(korea ? R.string.nickname_rule_message
                    : R.string.nickname_rule_global_message), false, R.color.gray4};
            assertArrayEquals(new Object[]{rule, rule}, shown.toArray());
        }
    }

    /**
     * Runs the text through a real EditText carrying the presenter's filters and returns what the
     * filters let in.
     */
    private String typed(String text) {
        EditText edit = new EditText(activity);
        edit.setFilters(NicknamePresenter.createNicknameFilters());
        edit.setText(text);
        return edit.getText().toString();
    }

    @Test
    public void filtersCountBytesInKoreaAndCharactersInGlobal() {
        // In Korea mode a Hangul syllable counts double an ASCII letter: 10 syllables or 20
        // letters fill the limit, and the 11th or 21st is cut.
        assertEquals("가".repeat(10), typed("가".repeat(11)));
        assertEquals("a".repeat(20), typed("a".repeat(21)));
        SdkConfig.setKoreaMode(false);
        // Global mode counts characters, so twenty syllables now fit.
        assertEquals("가".repeat(20), typed("가".repeat(21)));
    }

    @Test
    public void joinSavesANewMemberOrReportsARefusal() {
        // Parsed from JSON so that the member carries a NEED_JOIN error, which is the member state
        // passed to requestJoin for a join.
        Responses.MemberResponse needJoin = new Gson().fromJson(
                "{\"error\":{\"code\":\"NEED_JOIN\",\"message\":\"m\"}}", Responses.MemberResponse.class);
        TestSupport.signIn("newbie");
        presenter.requestJoin("Newbie", needJoin, activity);
        TestSupport.waitFor(() -> !saved.isEmpty());
        // A successful join reaches onSaved with a JoinResponse holding the joined nickname.
        assertEquals("Newbie", ((Responses.JoinResponse) saved.get(0)).nickname);
        TestSupport.signIn("newbie2");
        presenter.requestJoin("admin2", needJoin, activity);
        TestSupport.waitFor(() -> !failed.isEmpty());
        // admin2 is refused through onSaveFailed, so saved still holds only the first join.
        assertEquals(1, saved.size());
    }

    @Test
    public void updateChangesTheNicknameInKoreaAndGlobalMode() {
        Responses.MemberResponse member = new Responses.MemberResponse();
        member.memberId = 1;
        String old = "Alice";
        // 30 bytes: a nickname that only the global endpoint takes.
        for (String name : new String[]{"Alice2", "가".repeat(15)}) {
            // The previous nickname picks the mode: Korea for the first pass, from Alice, and
            // global for the second.
            SdkConfig.setKoreaMode(old.equals("Alice"));
            saved.clear();
            presenter.updateMember(name, member, "hi", null, activity);
            TestSupport.waitFor(() -> !saved.isEmpty());
            // After the update the new name is taken (401) and the old one is free again (200).
            assertEquals(401, check(name)[0]);
            assertEquals(200, check(old)[0]);
            old = name;
        }
    }
}
