// Stand-in for ExoPlayer's DefaultTsPayloadReaderFactory: the engine is not rebuilt, only the type.
package com.google.android.exoplayer2.extractor.ts;

public class DefaultTsPayloadReaderFactory {
}
