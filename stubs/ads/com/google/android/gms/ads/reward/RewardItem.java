// Stand-in for the Google Mobile Ads SDK: the reward a completed video hands its listener.
package com.google.android.gms.ads.reward;

public interface RewardItem
{
}
