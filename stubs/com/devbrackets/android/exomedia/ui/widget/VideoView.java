// Stand-in for ExoMedia's VideoView: the real video engine is not rebuilt here. It draws a dark
// background and no picture; preparing only opens the stream once and reports the outcome.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class VideoView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private int loads;
    private boolean playing;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    // Opens the URI on a background thread; the listener set at the time the result arrives is
    // told on the main thread. A newer setVideoURI makes the older result void.
    public void setVideoURI(final Uri uri, MediaSource mediaSource) {
        // This stub ignores mediaSource and only opens the URI, whereas ExoMedia's VideoView plays
        // from the given source.
        playing = false;
        final int load = ++loads;
        Thread thread = new Thread(() -> {
            Exception failure = null;
            try {
                open(uri).close();
            } catch (Exception e) {
                failure = e;
            }
            final Exception result = failure;
            mainHandler.post(() -> {
                if (load != loads)
                    return;
                if (result == null) {
                    if (preparedListener != null)
                        preparedListener.onPrepared();
                } else if (errorListener != null) {
                    errorListener.onError(result);
                }
            });
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file"))
            return new FileInputStream(uri.getPath());
        if (scheme.equals("http") || scheme.equals("https"))
            return new URL(uri.toString()).openStream();
        throw new IOException("Unsupported scheme: " + scheme);
    }

    public void start() {
        playing = true;
    }

    /**
     * Always false in this stub, while ExoMedia reports whether its player can select tracks.
     */
    public boolean trackSelectionAvailable() {
        return false;
    }

    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return Collections.emptyMap();
    }

    // No tracks, no picture: there is nothing to clear, scale or measure.
    public void clearSelectedTracks(ExoMedia.RendererType type) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }
}
