/*
 * Stand-in for the GDT ad SDK's ADSize (the size of an express ad; -1 = full width, -2 = auto
 * height), which no registry serves.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
