package com.skt.m;

/**
 * Stand-in for the phone's WAP browser and key tones, which this project does not rebuild.
 * Both methods ignore their arguments and return without any effect.
 */
public class Device {
    public static void invokeWapBrowser(String url) {
    }

    public static void setKeyToneEnabled(boolean enabled) {
    }
}
