// Stand-in for ExoPlayer's MediaSource: the type VideoView.setVideoURI takes.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
