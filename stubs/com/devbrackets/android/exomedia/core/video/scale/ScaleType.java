// Stand-in for ExoMedia's ScaleType: the scale modes the app asks for.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType { FIT_XY, FIT_CENTER }
