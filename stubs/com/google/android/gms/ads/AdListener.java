/* Stand-in for Google's AdListener (not served by any reachable registry): the callbacks the app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
