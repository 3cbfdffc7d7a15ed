// Stand-in for Google Play services ads: the listener an ad reports to. The stand-in serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
