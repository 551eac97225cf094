// Stand-in for ExoPlayer's Format: the width, bitrate and label of one track.
package com.google.android.exoplayer2;

public class Format {
    public final int width, bitrate;
    public final String label;

    public Format(int width, int bitrate, String label) {
        this.width = width;
        this.bitrate = bitrate;
        this.label = label;
    }
}
