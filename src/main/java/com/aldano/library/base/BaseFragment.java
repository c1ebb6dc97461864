package com.aldano.library.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The loading dialog is the host BaseActivity's; both calls do
 * nothing once the fragment is detached.
 */
public class BaseFragment extends Fragment {

    public void showLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoadingDialog();
        }
    }
}
