// Stand-in for ExoPlayer's TimestampAdjuster: holds the first sample time; the engine is not rebuilt.
package com.google.android.exoplayer2.util;

public class TimestampAdjuster {
    public final long firstSampleTimestampUs;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }
}
