package org.welrerio.msp.media;

/**
 * Stand-in for the phone's vibrator, a device this project does not rebuild.
 * on accepts both arguments and ignores them, so nothing vibrates.
 */
public class Vibrator {
    /**
     * 진동을 켠다. 현재는 아무 동작도 하지 않는다.
     *
     * @param time int
     * @param val int
     */
    public static void on(final int time, final int val) {
    }
}
