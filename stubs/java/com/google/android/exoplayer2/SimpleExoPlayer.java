package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer (the library is not served at that version). It
 * renders nothing: it keeps the media source it was prepared with, playWhenReady, the playback
 * state and a position, and tells its listeners of every state change. Preparing makes it ready at
 * once (a progressive source starts loading, see ExtractorMediaSource); stop and release make it idle.
 */
public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int currentWindowIndex;
    private long currentPosition;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes the source and becomes ready. resetPosition starts from the beginning; resetState has
     * nothing more to reset here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            currentPosition = 0;
        }
        if (mediaSource instanceof ExtractorMediaSource) {
            ((ExtractorMediaSource) mediaSource).startLoading();
        }
        setPlaybackState(STATE_READY);
    }

    /** The source of the last prepare, or null before it and after stop(true). */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        currentPosition = positionMs;
    }

    public void seekToDefaultPosition(int windowIndex) {
        currentWindowIndex = windowIndex;
        currentPosition = 0;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    public void stop() {
        stop(false);
    }

    /** Becomes idle; reset also drops the media source and the position. */
    public void stop(boolean reset) {
        if (reset) {
            mediaSource = null;
            currentPosition = 0;
        }
        setPlaybackState(STATE_IDLE);
    }

    /** Becomes idle and forgets its listeners, without telling them. */
    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
