// Stand-in for ExoPlayer's TsExtractor: holds its settings; the engine is not rebuilt.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

public class TsExtractor implements Extractor {
    /**
     * ExoPlayer keeps these private; this stub exposes them as public fields.
     */
    public final int mode;
    public final TimestampAdjuster timestampAdjuster;
    public final DefaultTsPayloadReaderFactory payloadReaderFactory;

    public TsExtractor(int mode, TimestampAdjuster timestampAdjuster, DefaultTsPayloadReaderFactory payloadReaderFactory) {
        this.mode = mode;
        this.timestampAdjuster = timestampAdjuster;
        this.payloadReaderFactory = payloadReaderFactory;
    }
}
