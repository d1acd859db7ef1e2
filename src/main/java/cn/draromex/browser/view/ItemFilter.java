/*
 * Single-method predicate deciding whether a given key object is accepted.
 */
package cn.draromex.browser.view;

public interface ItemFilter {
    boolean accept(Object key);
}
