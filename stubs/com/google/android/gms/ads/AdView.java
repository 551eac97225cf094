// Stand-in for Google's ad banner view: the ad service is not rebuilt; the app only declares the type.
package com.google.android.gms.ads;

public class AdView {
}
