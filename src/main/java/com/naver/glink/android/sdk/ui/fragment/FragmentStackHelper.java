/*
 * Static helpers over a FragmentManager back stack made of named entries. The SDK's main content
 * is pushed under BACK_STACK_TAG, and in tab mode compose screens are pushed under
 * WRITE_BACK_STACK_TAG. addFragment installs a listener that closes the SDK once the main entry
 * leaves the stack, and popBackStackTo closes the SDK instead of popping when asked for the main
 * entry. Tab mode means TabsController has a current tab. Write mode is a static flag set from
 * outside and read by handleBack.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.tabs.TabsController;
import com.naver.glink.android.sdk.ui.write.WriteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 프래그먼트 백스택 관련 헬퍼.
 * 탭 모드에서는 글쓰기 프래그먼트를 별도의 백스택 이름으로 관리한다.
 */
public class FragmentStackHelper {

    public static final String ROOT_FRAGMENT_TAG = "glink.root.fragment";
    public static final String BACK_STACK_TAG = "glink.back_stack";
    public static final String WRITE_BACK_STACK_TAG = "glink.write.back_stack";

    /**
     * Static state shared by all callers; only setWriteMode changes it.
     */
    private static boolean writeMode = false;

    /**
     * 백키 처리. 탭이 없으면 Glink 를 닫고, 탭이 있으면 글쓰기 백스택을 꺼낸다.
     */
    public static void handleBack(Activity activity) {
        // Without tabs the back key closes the SDK outright.
        if (hasNoTab()) { // 논탭
            SdkConfig.close(activity);
        } else { // 탭
            if (isWriteMode()) { // 글쓰기
                // Both tab branches pop the write entry. Only in write mode is the close also
                // reported through SdkConfig.onWriteClosed.
                popBackStackTo(activity, SdkConfig.getFragmentManager(activity), WRITE_BACK_STACK_TAG);
                SdkConfig.onWriteClosed(activity);
            } else {
                popBackStackTo(activity, SdkConfig.getFragmentManager(activity), WRITE_BACK_STACK_TAG);
            }
        }
    }

    /**
     * 스택에 지정한 프래그먼트를 추가
     */
    public static void addFragment(final Activity activity, Fragment frag, final FragmentManager manager) {
        // A null manager means nothing is added and no listener is installed.
        if (manager != null) {
            // The fragment's tag is its class name, and it goes into the glink container.
            manager.beginTransaction()
                    .add(R.id.glink, frag, frag.getClass().getName())
                    .addToBackStack(BACK_STACK_TAG)
                    .commit();

            // Each call adds its own listener. Each listener removes itself after it closes the
            // SDK.
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                /**
                 * 백스택에서 {@link #BACK_STACK_TAG} 엔트리가 사라지면 Glink 를 닫고 리스너를 해제한다.
                 */
                @Override
                public void onBackStackChanged() {
                    if (!hasBackStackEntry(manager, BACK_STACK_TAG)) {
                        SdkConfig.close(activity);
                        manager.removeOnBackStackChangedListener(this);
                    }
                }
            });
        }
    }

    /**
     * 최상위 백스택 엔트리 제거.
     */
    public static void popTopFragment(Activity activity, FragmentManager fragmentManager) {
        // Does nothing when either argument is null or the stack is empty.
        if (activity == null || fragmentManager == null) return;
        if (fragmentManager.getBackStackEntryCount() == 0) return;

        // The top entry sits at the last index. Its name decides what happens, so a top entry
        // named BACK_STACK_TAG closes the SDK instead of popping.
        FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
        popBackStackTo(activity, fragmentManager, topEntry.getName());
    }

    /**
     * 지정한 이름의 백스택 엔트리까지 제거.
     */
    public static void popBackStackTo(Activity activity, FragmentManager fragmentManager, String name) {
        // A request for the main entry closes the SDK instead of going through the manager.
        if (TextUtils.equals(name, BACK_STACK_TAG)) {
            SdkConfig.close(activity);
        } else if (hasBackStackEntry(fragmentManager, name)){
            // An inclusive pop removes the named entry and every entry above it. A name not on the
            // stack is ignored by the check above.
            fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * 탭모드에서만 사용가능.
     * 글쓰기 프래그먼트는 스택으로 별도로 관리된다.
     */
    public static void pushWriteFragment(Activity activity, WriteFragment writeFragment) {
        FragmentManager fragmentManager = SdkConfig.getFragmentManager(activity);
        if (fragmentManager != null) {
            // With no current tab the write fragment is not added, and nothing reports this.
            if (TabsController.getCurrentTab() != null) {
                // 글쓰기 프래그먼트 오픈
                FragmentTransaction tr = fragmentManager.beginTransaction();
                // Added to the inner glink_contents container, so the tab content underneath
                // remains in place.
                tr.add(R.id.glink_contents, writeFragment, WriteFragment.class.getName())
                        .addToBackStack(FragmentStackHelper.WRITE_BACK_STACK_TAG)
                        .commit();
            }
        }
    }

    /**
     * {@link #BACK_STACK_TAG} 백스택을 즉시 제거한다.
     */
    public static void popRootFragment(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Tabs are released before the main entry is popped.
            TabsController.release(fragmentManager);
            List<String> names = getBackStackNames(fragmentManager);
            if (names.contains(BACK_STACK_TAG)) {
                // popBackStackImmediate finishes the pop before returning, whereas popBackStack
                // only queues it.
                fragmentManager.popBackStackImmediate(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public static void setWriteMode(boolean enable) {
        writeMode = enable;
    }

    public static boolean hasNoTab() {
        return TabsController.getCurrentTab() == null;
    }

    public static boolean hasBackStackEntry(FragmentManager fragmentManager, String name) {
        return getBackStackNames(fragmentManager).contains(name);
    }

    /**
     * Returns names in stack order, bottom entry first. A null manager gives an empty immutable
     * list, so hasBackStackEntry returns false for it.
     */
    public static List<String> getBackStackNames(FragmentManager fragmentManager) {
        List<String> names;
        if (fragmentManager == null) {
            names = Collections.emptyList();
        } else {
            names = new ArrayList<String>();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                names.add(entry.getName());
            }
        }
        return names;
    }

    public static boolean isWriteMode() {
        return writeMode;
    }
}
