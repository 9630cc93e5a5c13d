// Stand-in for ExoPlayer 2.9 (not served): keeps the prepared media source and reports its state; nothing is decoded.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private ExtractorMediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        playbackState = STATE_READY;
    }

    /** The source last prepared, kept after release. */
    public ExtractorMediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void release() {
        playWhenReady = false;
        playbackState = STATE_IDLE;
    }
}
