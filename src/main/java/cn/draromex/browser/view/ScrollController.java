/*
 * Contract for scrolling to a ratio, tracking expansion, and setting a move filter.
 */
package cn.draromex.browser.view;

public interface ScrollController {

    void scrollTo(float ratio, boolean animate);

    void setMoveListener(ItemFilter listener);

    boolean isExpanded();

    void setStateY(int stateY);

}
