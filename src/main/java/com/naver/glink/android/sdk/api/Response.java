package com.naver.glink.android.sdk.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * A reply of the community API server. An error reply carries {@link #getError()}.
 */
public class Response {

    private Error error;

    public Error getError() {
        return error;
    }

    public boolean hasErrorMessage() {
        return error != null && !TextUtils.isEmpty(error.message);
    }

    /**
     * The reply's error message, or null when there is none.
     */
    public static String getErrorMessage(Context context, Response response) {
        return response != null && response.hasErrorMessage() ? response.error.message : null;
    }

    public static class Error {
        public String code;
        public String message;

        /** The request needs a signed-in member. */
        public boolean isLoginError() {
            return "LOGIN".equals(code);
        }

        /** The signed-in member is closed. */
        public boolean isCloseMemberError() {
            return "CLOSE_MEMBER".equals(code);
        }

        /** The signed-in account has not joined. */
        public boolean isNeedJoinError() {
            return "NEED_JOIN".equals(code);
        }

        /** The signed-in member has to agree to the terms. */
        public boolean isAgreeTermsError() {
            return "AGREE_TERMS".equals(code);
        }

        public boolean isGeneralError() {
            return "GENERAL".equals(code);
        }
    }
}
