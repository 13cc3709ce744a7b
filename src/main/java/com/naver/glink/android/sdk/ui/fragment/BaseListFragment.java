/*
 * List-screen counterpart of BaseFragment, built on the platform ListFragment. It shows the same
 * error panel, with retry, login and logout layouts chosen from a Response. It also fills the
 * list's empty view with an image and message. The panel is found in onViewCreated, so show and
 * hide calls do nothing before that or when the layout lacks the panel. EventHub registration
 * follows onResume and onPause, and tasks queued by runWhenResumed while paused run on the next
 * onResume.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.tabs.TabsController;
import com.naver.glink.android.sdk.util.EventHub;
import com.naver.glink.android.sdk.util.OnViewClickListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link ListFragment} 에 상속되는 프래그먼트 베이스 클래스. 에러 View, 빈 화면 보여주기 등의 기능을 포함한다.
 */

public abstract class BaseListFragment extends ListFragment implements FragmentCallback {

    /**
     * Null when the created view has no panel with this id; all panel methods then become no-ops.
     */
    private ViewGroup errorView;
    /**
     * Holds tasks queued while paused until onResume runs and clears them.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<Runnable>();

    /**
     * 키보드를 숨긴다
     */
    public void hideKeyboard(EditText edit) {
        InputHelper.hideKeyboard(getActivity(), edit);
    }

    /**
     * Login errors select the login button and close-member errors select the logout button. Any
     * other case, including a null response, selects retry. A null message from
     * Response.getErrorMessage becomes the network error text inside each show method.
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
        // Errors go out through EventHub instead of being shown by this fragment.
        EventHub.post(err);
    }

    /**
     * Runs the task immediately when resumed; otherwise it waits for the next onResume.
     */
    protected void runWhenResumed(Runnable run) {
        if (isResumed()) {
            run.run();
        } else {
            pendingTasks.add(run);
        }
    }

    /**
     * A null message replaces the login layout with the retry panel and the network error text.
     */
    public void showLoginError(String message) {
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView) errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.retry).setVisibility(View.GONE);
                errorView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                errorView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Override point for subclasses. The retry button and the end of the login flow call it.
     */
    @Override
    public void onRetry() {
        // do nothing
    }

    public void showErrorResource(@StringRes int messageResource) {
        // Resource messages always use the retry layout.
        showRetryError(getString(messageResource));
    }

    /**
     * Needs the list to have an empty view containing empty_image and empty_message. It only sets
     * their content; showing the empty view is left to ListFragment.
     */
    protected void showEmptyView(int imageResource, @StringRes int messageResource) {
        ImageView emptyImage = (ImageView)getListView().getEmptyView().findViewById(R.id.empty_image);
        emptyImage.setImageResource(imageResource);
        TextView emptyMessage = (TextView)getListView().getEmptyView().findViewById(R.id.empty_message);
        emptyMessage.setText(getString(messageResource));
    }

    /**
     * Same null fallback as the other show methods; only the logout button is left visible.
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

    /**
     * Like the login and logout variants, a null message falls back to the generic network error
     * text.
     */
    public void showRetryError(String message) {
        if (message == null) {
            // The recursive call receives a non-null string, so it ends after one level.
            showRetryError(getString(R.string.network_error));
        } else if (errorView != null) {
            ((TextView)errorView.findViewById(R.id.message)).setText(message);
            errorView.setVisibility(View.VISIBLE);
            errorView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
            errorView.findViewById(R.id.btn_login).setVisibility(View.GONE);
            errorView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public void onRelease() {
    }

    /**
     * Hides the whole panel, whichever layout it was showing.
     */
    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 포커스 된 EditText를 찾아 반환
     */
    public EditText findFocusedEditText() {
        return InputHelper.findFocusedEditText(getActivity());
    }

    public void hideCurrentKeyboard() {
        // Finds the focused field through InputHelper and hides the keyboard for it.
        InputHelper.hideCurrentKeyboard(getActivity());
    }

    /**
     * Container inside the list's empty view, for subclasses that change it directly. It relies on
     * the same empty view as showEmptyView.
     */
    protected View getEmptyContentsLayout() {
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from EventHub before hiding the keyboard and telling TabsController about
        // the pause.
        EventHub.unregister(this);
        hideCurrentKeyboard();
        TabsController.onFragmentPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the queued tasks run.
        EventHub.register(this);
        // Tasks run in the order they were queued, and the list is then emptied.
        for(Runnable run : pendingTasks) {
            run.run();
        }
        pendingTasks.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel is optional; without it no button is themed or wired.
        errorView = (ViewGroup)view.findViewById(R.id.fragment_error_view);

        if (errorView != null) {
            View retryBtn = errorView.findViewById(R.id.retry);
            SdkConfig.getTheme().applyTheme(retryBtn);
            // The retry button uses a plain View.OnClickListener, while login and logout use
            // OnViewClickListener.
            retryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
            View loginBtn = errorView.findViewById(R.id.btn_login);
            SdkConfig.getTheme().applyTheme(loginBtn);
            loginBtn.setOnClickListener(new OnViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Starts login only when the user is not logged in. When it finishes, onRetry
                    // runs whatever the result is.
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
                    // Logs out, then closes the SDK on the UI thread.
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
