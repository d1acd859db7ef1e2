/*
 * Mutable int box; callers read and write the public value directly.
 */
package cn.draromex.browser.floatdig;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value=value;
    }

    public IntHolder() {
    }
}
