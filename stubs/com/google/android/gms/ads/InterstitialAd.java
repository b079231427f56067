// Stand-in for the ad SDK's InterstitialAd: no registry here serves that SDK, and ads are not
// rebuilt. There is no ad network, so no ad ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
