/*
 * Callback reporting back/forward availability and the current page index through separate
 * methods.
 */
package cn.draromex.browser.callback;

import cn.draromex.browser.model.bean.NavigationStateBean;

public interface NavigationCallback {
    /*
     * 返回canBack/canForward标记
     * */
    void onNavigationState(NavigationStateBean stateBean);

    /*
     * 返回当前page索引
     */
    void onIndex(int index);
}
