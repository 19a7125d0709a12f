// Stand-in for the ad network's listener, not its SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
