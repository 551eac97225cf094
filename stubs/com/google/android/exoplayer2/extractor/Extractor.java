// Stand-in for ExoPlayer's Extractor: the media engine is not rebuilt, this is only the type.
package com.google.android.exoplayer2.extractor;

public interface Extractor {
}
