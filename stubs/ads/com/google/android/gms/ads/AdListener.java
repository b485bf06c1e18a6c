// Stand-in for the Google Mobile Ads SDK, which no package registry serves: only the members
// that AndroidLauncher calls or overrides. No network; see AdView and InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
