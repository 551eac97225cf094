// Stand-in for ExoPlayer's UdpDataSource: holds its settings; the engine is not rebuilt.
package com.google.android.exoplayer2.upstream;

public class UdpDataSource implements DataSource {
    public final Object listener;
    public final int maxPacketSize, socketTimeoutMillis;

    public UdpDataSource(Object listener, int maxPacketSize, int socketTimeoutMillis) {
        this.listener = listener;
        this.maxPacketSize = maxPacketSize;
        this.socketTimeoutMillis = socketTimeoutMillis;
    }
}
