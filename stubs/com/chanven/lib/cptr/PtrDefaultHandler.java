/*
 * Stand-in for the pull-to-refresh library's default handler (com.chanven.lib.cptr.PtrDefaultHandler):
 * a pull may refresh when the content is scrolled to its top.
 */
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
