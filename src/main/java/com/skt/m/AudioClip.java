/*
 * Load audio from a resource or bytes, then play, loop, stop or set volume.
 */
package com.skt.m;

public interface AudioClip {
    void open(String res);

    void open(byte[] midi, int offset, int len);

    void play();

    void stop();

    void loop();

    void setLoop(int count);

    void setVolume(int level);

    int getDuration();
}
