/*
 * Stand-in for the GDT ad SDK's GDTAD (the app name and package the SDK reports; the own ad SDK
 * fills them in through reflection), which no registry serves.
 */
package com.qq.e.ads.cfg;

public class GDTAD {

    public static String APP_NAME;
    public static String PKG_NAME;
}
