/*
 * Drives a nickname entry screen by supplying the input length filter and rule text, delaying
 * availability checks, and submitting either a join or a member update, with outcomes reported
 * through the NicknameView callbacks. Availability checks share one field,
 * pendingAvailabilityRequest, which marks the only request whose delayed send and result may still
 * reach the view. Each call to checkNickname on a live activity cancels and replaces that field.
 * Requests come from Requests in Korea mode and from GRequests otherwise, chosen per call from
 * SdkConfig.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ByteLengthFilter;
import com.naver.glink.android.sdk.util.SessionProvider;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;

import java.util.HashMap;
import java.util.Map;

public class NicknamePresenter {

    /**
     * Maps the server messageCode of an availability result to a string resource. Codes not listed
     * fall back to the not-available message in checkNickname.
     */
    private static final Map<Integer, Integer> NICKNAME_MESSAGES = new HashMap<Integer, Integer>();

    static {
        NICKNAME_MESSAGES.put(200, R.string.available_nickname_message);
        NICKNAME_MESSAGES.put(400, R.string.not_available_nickname_message);
        NICKNAME_MESSAGES.put(401, R.string.already_exist_nickname_message);
        NICKNAME_MESSAGES.put(402,
                R.string.exist_prohibit_word_nickname_message);
    }

    private NicknameView view;
    /**
     * Newest scheduled availability request. It is compared by identity, so a delayed send or a
     * result belonging to an older request is ignored.
     */
    private Request<Responses.AvailableResponse> pendingAvailabilityRequest;

    /**
     * Caps bytes in Korea mode through ByteLengthFilter, and chars through LengthFilter otherwise.
     */
    static final int NICKNAME_MAX_LENGTH = 20;

    private Handler handler;

    public NicknamePresenter(NicknameView view) {
        // The no-argument Handler binds to the constructing thread's Looper, so delayed checks run
        // on that thread and the presenter must be built on a thread that has one.
        handler = new Handler();
        this.view = view;
    }

    /**
     * 닉네임 작성 기준 정보를 반환한다.
     */
    public static String getNicknameRuleMessage(Context context) {
        return context.getString(SdkConfig.isKoreaMode() ? R.string.nickname_rule_message
                : R.string.nickname_rule_global_message);
    }

    /**
     * 닉네임 입력 길이 필터를 반환한다.
     */
    public static InputFilter[] createNicknameFilters() {
        InputFilter filters[];
        // The filter depends on the mode at call time. Filters created before a mode change keep
        // the old rule.
        if (SdkConfig.isKoreaMode()) {
            filters = new InputFilter[]{new ByteLengthFilter(NICKNAME_MAX_LENGTH) };
        } else {
            filters = new InputFilter[]{new InputFilter.LengthFilter(NICKNAME_MAX_LENGTH)};
        }

        return filters;
    }

    public void requestJoin(final String nickname, final Responses.MemberResponse memberResponse,
                            Activity activity) {
        // A join is sent only when the member lookup failed with a need-join or agree-terms error.
        // getError() must be non-null here because it is dereferenced. In every other case the
        // method returns without any view callback.
        if (memberResponse != null && activity != null &&
                (memberResponse.getError().isNeedJoinError() ||
                        memberResponse.getError().isAgreeTermsError())) {// 가입요청

            // The account id comes from the activity's current session. The third argument is
            // always true.
            String accountId = SessionProvider.get(activity).accountId;
            Request<Responses.JoinResponse> joinRequest =
                    Requests.joinRequest(nickname, accountId, true);
            joinRequest.execute(activity, new RequestListener(true) {

                public void onJoined(Responses.JoinResponse joinResponse) {
                    view.onSaved(joinResponse);
                }

                public void onJoinFailed(Responses.JoinResponse response, VolleyError volleyError) {
                    // Only general errors reach the view. Other failures and a null response end
                    // silently, leaving the view with no callback.
                    if (response != null && response.getError().isGeneralError()) {
                        view.onSaveFailed(response, volleyError);
                    }
                }

                @Override
                public void onFailure(Response response, VolleyError volleyError) {
                    // The casts assume the join request always delivers a JoinResponse to this
                    // listener.
                    onJoinFailed((Responses.JoinResponse) response, volleyError);
                }

                @Override
                public void onSuccess(Response response) {
                    onJoined((Responses.JoinResponse) response);
                }
            });
        }
    }

    public void updateMember(String nickname, Responses.MemberResponse memberResponse,
                             final String profileMessage, String profileImageUrl, Activity activity) {
        // This is the opposite condition of requestJoin. It needs a member lookup with no error,
        // so a given MemberResponse can trigger at most one of the two.
        if (memberResponse != null && activity != null && memberResponse.getError() == null)
        {
            Request<Response> membersRequest = SdkConfig.isKoreaMode()?
                    Requests.membersRequest(memberResponse.memberId, nickname, profileMessage,
                            profileImageUrl)
                    : GRequests.membersRequest(memberResponse.memberId, nickname, profileMessage,
                            profileImageUrl);

            membersRequest.execute(activity, new RequestListener<Response>(true) {
                @Override
                public void onFailure(Response response, VolleyError volleyError) {
                    // A failure with a null response or without an error message is dropped, and
                    // the view gets no callback.
                    if (response != null && response.hasErrorMessage()) {
                        view.onSaveFailed(response, volleyError);
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    view.onSaved(response);
                }
            });
        }
    }

    public void checkNickname(String nickname, boolean editMode, boolean runCheck,
                              Responses.MemberResponse memberResponse,
                              final Activity activity) {
        // For a finishing activity nothing happens, and an earlier pending request is not
        // cancelled.
        if (activity != null && !activity.isFinishing()) {

            // Each new keystroke drops the previous check, whether it is still waiting or already
            // in flight.
            if (pendingAvailabilityRequest != null) {// 예약 중지
                pendingAvailabilityRequest.cancel();
                pendingAvailabilityRequest = null;
            }

            // With empty input, no request is made. The view shows the rule text in gray with
            // isAvailable false and a null response.
            if (TextUtils.isEmpty(nickname)) {// 0글자
                if (view != null) {
                    view.showAvailability(null, getNicknameRuleMessage(activity),
                            false, R.color.gray4);
                }
            } else if (editMode && memberResponse != null &&
                    TextUtils.equals(memberResponse.nickname, nickname)) {// 살아있고 수정 모드
                // Re-entering the member's current nickname in edit mode is treated like empty
                // input, so the name is not checked against itself.
                if (view != null) {
                    view.showAvailability(null, getNicknameRuleMessage(activity),
                            false, R.color.gray4);
                }
            } else {

                // When runCheck is false, nothing is shown and no check is scheduled, but any
                // pending check is still dropped above.
                if (runCheck) {
                    if (view != null) {
                        view.showChecking();
                    }

                    final Request<Responses.AvailableResponse> currentRequest;

                    if (SdkConfig.isKoreaMode()) {
                        currentRequest = Requests.nicknameAvailableRequest(nickname);
                    } else {
                        currentRequest = GRequests.nicknameAvailableRequest(nickname);
                    }

                    // The field is set before posting so that a later call can replace it. For
                    // example, typing "ab" and then "abc" within 1000 ms leaves "abc" as pending.
                    // When the "ab" runnable fires it fails the identity check at the next step,
                    // and only "abc" is sent.
                    pendingAvailabilityRequest = currentRequest;

                    // 전송 예약
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This test skips the send when a newer call replaced or cleared the
                            // pending request during the one-second delay.
                            if (currentRequest == pendingAvailabilityRequest) {
                                currentRequest.execute(activity,
                                        new RequestListener() {

                                            public void onAvailabilityResult(Responses.AvailableResponse available) {
                                                // A second identity check drops a response that
                                                // arrives after a newer check has started. The field
                                                // is then cleared so that a later result is not
                                                // treated as current.
                                                if (currentRequest == pendingAvailabilityRequest) {// 최신 결과 확인
                                                    // 최신 결과 수신
                                                    // 예약 취소
                                                    pendingAvailabilityRequest = null;

                                                    // 메시지 조회
                                                    Integer messageCodeResId =
                                                            NICKNAME_MESSAGES.get(available.messageCode);
                                                    // An unmapped code, such as one outside 200 and
                                                    // 400–402, shows the not-available text.
                                                    if (messageCodeResId == null) {// 메시지가 없음
                                                        messageCodeResId =
                                                                R.string.not_available_nickname_message;
                                                    }
                                                    String message = activity
                                                            .getString(messageCodeResId);

                                                    if (view != null) {
                                                        // The message comes from messageCode while the color
                                                        // comes from the available flag. For example, code
                                                        // 200 with available true shows the available text
                                                        // in blue2.
                                                        view.showAvailability(available, message, available.available,
                                                                available.available ? R.color.blue2 : R.color.red1);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onSuccess(Response response) {
                                                onAvailabilityResult((Responses.AvailableResponse) response);
                                            }
                                        });
                            }
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Callbacks the presenter invokes. showChecking precedes a scheduled check, and
     * showAvailability carries either the rule text with a null response or a server result.
     */
    public interface NicknameView {

        void showChecking();

        void onSaved(Response response);

        void onSaveFailed(Response response, VolleyError volleyError);

        void showAvailability(Responses.AvailableResponse response, String message, boolean isAvailable, int colorResId);
    }

}
