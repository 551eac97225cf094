// Stand-in for ExoMedia's OnPreparedListener: told when a video has opened.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
