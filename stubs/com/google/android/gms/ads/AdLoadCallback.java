// Plain stand-in for the Mobile Ads SDK's AdLoadCallback: the stand-in's ads always load.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }
}
