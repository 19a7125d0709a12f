package com.obromex.mobile.animalsoundsgame;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loaded and shows it no more often than its intervals allow: the first
 * interval counts from when the helper was made, the second from when the last ad closed.
 */
public class AdHelper {

    private final InterstitialAd interstitialAd;
    private long firstTimeInterval;
    private long secondTimeInterval;
    private long intervalStart = SystemClock.elapsedRealtime();
    private boolean adShown;

    public AdHelper(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public AdHelper setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return this;
    }

    /** Starts the next interval and loads the next ad each time one closes. */
    public AdHelper setAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adShown = true;
                intervalStart = SystemClock.elapsedRealtime();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        return this;
    }

    public AdHelper setFirstTimeInterval(long firstTimeInterval) {
        this.firstTimeInterval = firstTimeInterval;
        return this;
    }

    public AdHelper setSecondTimeInterval(long secondTimeInterval) {
        this.secondTimeInterval = secondTimeInterval;
        return this;
    }

    public void tryToShowAd() {
        long interval = adShown ? secondTimeInterval : firstTimeInterval;
        if (interstitialAd.isLoaded() && SystemClock.elapsedRealtime() - intervalStart >= interval) {
            interstitialAd.show();
        }
    }
}
