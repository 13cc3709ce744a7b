/*
 * Base for SDK screens built on the platform Fragment. It finds an optional error panel in the
 * created view and switches it between retry, login and logout layouts depending on a server
 * Response. It also holds back work until the fragment is resumed. onViewCreated must run before
 * any show or hide call has a visible effect, because the panel reference is only set there.
 * Between onResume and onPause the fragment is registered with EventHub, and tasks queued while
 * not resumed run on the next onResume. Keyboard work is passed on to InputHelper using the host
 * activity.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.ui.tabs.TabsController;
import com.naver.glink.android.sdk.util.EventHub;
import com.naver.glink.android.sdk.util.OnViewClickListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 프래그먼트 베이스 클래스. 에러 View 보여주기, 키보드 숨기기 등의 기능을 포함한다.
 */

public abstract class BaseFragment extends Fragment
        implements FragmentCallback {

    /**
     * Error panel looked up by id in the created view. It stays null when the layout has none, and
     * then every show, hide and wiring step is skipped.
     */
    private ViewGroup errorView;
    /**
     * Tasks queued by runWhenResumed while the fragment is not resumed. onResume runs them and
     * then clears the list.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<Runnable>();

    /**
     * 키보드를 숨긴다
     */
    public void hideKeyboard(EditText edit) {
        InputHelper.hideKeyboard(getActivity(), edit);
    }

    /**
     * Picks the panel layout from the response error. A login error shows the login button and a
     * close-member error shows the logout button. Everything else shows the retry button,
     * including a null response or one without an error message. The text always comes from
     * Response.getErrorMessage; if that text is null, the chosen show method falls back to the
     * network error string.
     */
    public void handleResponseError(Response res) {
        if (res != null && res.hasErrorMessage() && res.getError().isLoginError()) {
            showLoginError(Response.getErrorMessage(getActivity(), res));
        } else if (res != null && res.hasErrorMessage() && res.getError().isCloseMemberError()) {
            showLogoutError(Response.getErrorMessage(getActivity(), res));
        } else {
            showRetryError(Response.getErrorMessage(getActivity(), res));
        }
    }

    @Override
    public void reportError(Object err) {
        // The error object is posted to EventHub rather than shown here.
        EventHub.post(err);
    }

    /**
     * Runs the task at once when resumed; otherwise keeps it until the next onResume, so UI work
     * requested while paused is not lost.
     */
    protected void runWhenResumed(Runnable run) {
        if (isResumed()) {
            run.run();
        } else {
            pendingTasks.add(run);
        }
    }

    /**
     * A null message never reaches the login layout. It is replaced by the retry panel with the
     * generic network error text.
     */
    public void showLoginError(String message) {
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else {
            // The message text is set first, then the panel is shown with only the login button
            // among the three actions.
            if (errorView != null) {
                ((TextView)errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.retry).setVisibility(View.GONE);
                errorView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook for subclasses. The retry button and the end of the login flow both call it.
     */
    @Override
    public void onRetry() {
        // do nothing
    }

    public void showErrorResource(@StringRes int messageResource) {
        // Resource ids always go to the retry layout, never to the login or logout layouts.
        showRetryError(getString(messageResource));
    }

    /**
     * Same null fallback as showLoginError, but only the logout button is made visible.
     */
    public void showLogoutError(String message) {
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView)errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.retry).setVisibility(View.GONE);
                errorView.findViewById(R.id.btn_login).setVisibility(View.GONE);
                errorView.findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showRetryError(String message) {
        // The null branch calls this method again with the network error string, so it ends after
        // one extra call.
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView)errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.btn_login).setVisibility(View.GONE);
                errorView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 포커스 된 EditText를 찾아 반환
     */
    public EditText findFocusedEditText() {
        return InputHelper.findFocusedEditText(getActivity());
    }

    /**
     * 비디오 재생
     */
    protected void playVideo(String videoUrl) {
        // The URL is passed to VideoPlayActivity as an extra under this key.
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("com.naver.glink.ARG_VIDEO_URL", videoUrl);
        getActivity().startActivity(intent);
    }

    /**
     * 키보드 내리기
     */
    public void hideCurrentKeyboard() {
        // Works on whichever EditText currently has focus, so the caller does not need a reference
        // to the field.
        InputHelper.hideCurrentKeyboard(getActivity());
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the register call in onResume, so the fragment is registered with EventHub only
        // while resumed.
        EventHub.unregister(this);
        // The keyboard is hidden on every pause before TabsController is told about the pause.
        hideCurrentKeyboard();
        TabsController.onFragmentPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before draining the queue, so tasks that post events run while this fragment
        // is already registered.
        EventHub.register(this);
        // Null entries are skipped, and every task runs in the order it was queued.
        for(Runnable run : pendingTasks) {
            if (run != null) {
                run.run();
            }
        }
        pendingTasks.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel is optional; all button wiring below depends on finding it.
        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);

        if (errorView != null) {
            View retryBtn = errorView.findViewById(R.id.retry);
            // Each of the three buttons gets the SDK theme before its click handler is attached.
            SdkConfig.getTheme().applyTheme(retryBtn);
            retryBtn.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    onRetry();
                }
            });
            View loginBtn = errorView.findViewById(R.id.btn_login);
            SdkConfig.getTheme().applyTheme(loginBtn);
            loginBtn.setOnClickListener(new OnViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    // The login flow starts only when the user is not logged in. Its callback
                    // calls onRetry whatever the loggedIn value is.
                    if (!LoginHelper.getInstance().isLogin(getActivity())) {
                        LoginHelper.getInstance().builder(getActivity(), new Glink.OnLoggedInListener() {
                            @Override
                            public void onLoggedIn(boolean loggedIn) {
                                onRetry();
                            }
                        }).start();
                    }
                }
            });

            View logoutBlockBtn = errorView.findViewById(R.id.btn_logout);
            SdkConfig.getTheme().applyTheme(logoutBlockBtn);
            logoutBlockBtn.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Logs out first, then closes the SDK on the UI thread.
                    LoginHelper.getInstance().logout(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkConfig.close(getActivity());
                        }
                    });
                }
            });
        }
    }
}
