// Stand-in for the ad library's AdListener: told when the stand-in AdView's blank ad arrives.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
