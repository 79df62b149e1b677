// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): the two called methods, doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
