// Stand-in for ExoPlayer 2.9 (not served): no tracks are selected, as nothing is decoded.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
