// Stand-in for ExoPlayer's DataSource: only the type and its factory; the engine is not rebuilt.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
