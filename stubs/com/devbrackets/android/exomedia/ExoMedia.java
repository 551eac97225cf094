// Stand-in for ExoMedia's ExoMedia: only the renderer types the app names.
package com.devbrackets.android.exomedia;

public final class ExoMedia {
    public enum RendererType { VIDEO, AUDIO, METADATA, CLOSED_CAPTION }
}
