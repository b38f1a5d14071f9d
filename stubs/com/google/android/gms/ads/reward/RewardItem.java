/*
 * Stand-in for the Google Mobile Ads service: the reward that a rewarded video grants.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
