package com.aldano.library.widget.refresh;

import android.view.View;

public interface PtrHandler {

    /** Asked before a pull starts; false keeps the pull from starting. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** Called once the header is released past its height; end it with refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
