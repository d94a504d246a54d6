/*
 * Each getAudioClip call makes a new AudioClipImpl whatever mediaType is; setVolumeEx maps channel
 * 0 to effects and any other channel to music.
 */
package com.skt.m;

public class AudioSystem {
    public static AudioClip getAudioClip(String mediaType) {
        return new AudioClipImpl();
    }

    public static int getMaxVolume(String mediaType) {
        return 100;
    }

    public static void setVolume(String mediaType, int level) {
    }

    public static void setVolumeEx(int channel, int level) {
        AudioClipImpl.setChannelVolume(channel != 0, level);
    }
}
