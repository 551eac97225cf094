// Stand-in for ExoMedia's OnErrorListener: told when a video fails to open.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
