/*
 * Callback pair reporting when playback buffering begins and when it ends.
 */
package com.vellatro.kugotv.exo;

public interface PlayerListener {
    void onBufferingStarted();
    void onBufferingFinished();
}
