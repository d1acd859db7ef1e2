/*
 * Callback reporting the queue index of a removed or selected component.
 */
package cn.draromex.browser.callback;

public interface IndexCallback  {
    /**
     * 移除组件，同时返回被移除的组件在队列中的 index
     */
    void onRemove(int index);

    /**
     * 选中某个组件时，返回被选中的组件在队列中的 index
     */
    void onSelect(int index);
}
