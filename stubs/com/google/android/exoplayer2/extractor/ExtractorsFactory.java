// Stand-in for ExoPlayer's ExtractorsFactory: makes the extractors a media source would use.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
