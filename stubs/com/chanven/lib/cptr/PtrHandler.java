/*
 * Stand-in for the pull-to-refresh library's refresh handler (com.chanven.lib.cptr.PtrHandler).
 */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull may start a refresh now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** A refresh began; the handler ends it with frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
