package com.skt.m;

/**
 * Both methods ignore their arguments and return without any effect.
 */
public class Device {
    public static void invokeWapBrowser(String url) {
    }

    public static void setKeyToneEnabled(boolean enabled) {
    }
}
