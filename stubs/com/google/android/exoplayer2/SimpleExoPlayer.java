// Stand-in for ExoPlayer 2.9 (not served): keeps the prepared media source and whether it plays; nothing is decoded.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class SimpleExoPlayer {
    private ExtractorMediaSource mediaSource;
    private boolean playWhenReady;
    private boolean released;

    SimpleExoPlayer() {
    }

    /**
     * Loads nothing and ignores both reset flags, unlike ExoPlayer's prepare.
     */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
    }

    /** The source last prepared, kept after release. */
    public ExtractorMediaSource getMediaSource() {
        return mediaSource;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A released player plays no more. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady && !released;
    }

    public void release() {
        playWhenReady = false;
        released = true;
    }
}
