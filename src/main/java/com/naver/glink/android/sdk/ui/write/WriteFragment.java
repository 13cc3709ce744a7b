package com.naver.glink.android.sdk.ui.write;

import com.naver.glink.android.sdk.ui.fragment.BaseFragment;

/**
 * The write screen, pushed by FragmentStackHelper.pushWriteFragment.
 */
public class WriteFragment extends BaseFragment {
}
