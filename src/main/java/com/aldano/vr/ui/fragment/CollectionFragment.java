/*
 * Base for collection screens, requiring delete, edit-state toggling and edit-visibility hooks for
 * the host.
 */
package com.aldano.vr.ui.fragment;

import com.aldano.library.base.BaseFragment;

public abstract class CollectionFragment extends BaseFragment {
    public abstract void doDeleteAction();
    public abstract void changeEditState(boolean mRightEdit);
    public abstract void doEditVisible();

}
