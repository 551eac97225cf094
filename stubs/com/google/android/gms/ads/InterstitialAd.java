// Stand-in for Google's interstitial ad: the ad service is not rebuilt; the app only declares the type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
