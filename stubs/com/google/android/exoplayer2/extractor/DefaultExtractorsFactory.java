// Stand-in for ExoPlayer 2.9 (not served): nothing is extracted.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
