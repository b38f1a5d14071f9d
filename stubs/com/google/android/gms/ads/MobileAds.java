/*
 * Stand-in for the Google Mobile Ads service (no served version fits the calls; no ad server here).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "Initialized for " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
