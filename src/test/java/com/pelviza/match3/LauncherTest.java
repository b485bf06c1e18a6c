/*
 * Exercises the launcher's platform side while the game runs: banner visibility following the
 * game's screens, interstitial and rewarded-video ads, opening a link, and the activity lifecycle.
 * The ad objects are private fields, read and swapped by reflection. The ad classes on the test
 * classpath report a load a moment later on the main looper, so every ad check polls with waitFor
 * instead of asserting at once.
 */
package com.pelviza.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Rule
    public final Driver d = new Driver();

    /**
     * Reads the private field by its name, so renaming that field breaks these tests when they
     * run, not when they compile.
     */
    InterstitialAd inter()
    {
        return ReflectionHelpers.getField(d.launcher, "inter");
    }

    RewardedVideoAd rewarded()
    {
        return ReflectionHelpers.getField(d.launcher, "adMobRew");
    }

    @Test
    public void theGameShowsAndHidesTheBannerOnTheUiThread()
    {
        d.start();
        d.tap("bMenu0");
        // The visibility change is polled, with the main looper idled between checks, rather than
        // asserted straight after the tap.
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.GONE);
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.VISIBLE);
    }

    @Test
    public void interstitialShowsWhenLoadedElseReloadsAndShowsARewardedVideo()
    {
        d.start();
        assertTrue(inter().isLoaded() && rewarded().isLoaded());
        // The first call finds the interstitial loaded since start, shows it and grants no reward;
        // the second finds it unloaded, so a rewarded video plays through and the interstitial
        // loads again.
        d.launcher.ShowAdsInter();
        d.waitFor(() -> inter().shown);
        assertFalse(inter().isLoaded());
        assertFalse(d.launcher.isRewarded);

        d.launcher.ShowAdsInter();
        d.waitFor(() -> d.launcher.isRewarded);
        d.waitFor(() -> inter().isLoaded());
    }

    @Test
    public void rewardedVideoRewardsThenReloadsOrLoadsWhenNotReady()
    {
        d.start();
        d.launcher.ShowAdsReward();
        d.waitFor(() -> d.launcher.isRewarded);
        d.waitFor(() -> rewarded().isLoaded());

        d.launcher.isRewarded = false;
        // A fresh rewarded ad that never loaded, with the launcher as its listener, sends
        // ShowAdsReward down its not-ready path: it loads the ad but grants nothing.
        ReflectionHelpers.setField(d.launcher, "adMobRew", new RewardedVideoAd());
        rewarded().setRewardedVideoAdListener(d.launcher);
        d.launcher.ShowAdsReward();
        d.waitFor(() -> rewarded().isLoaded());
        assertFalse(d.launcher.isRewarded);
    }

    @Test
    public void openUrlStartsAViewIntent()
    {
        d.start();
        d.launcher.openURL("https://studio.example/match3");
        Intent intent = shadowOf(d.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://studio.example/match3"), intent.getData());
    }

    @Test(timeout = 30000)
    public void lifecycleCarriesTheBannerAndBackFinishes()
    {
        d.start();
        d.controller.pause();
        assertTrue(d.launcher.adMob.paused);
        d.controller.resume();
        assertFalse(d.launcher.adMob.paused);
        d.frames(2);
        d.launcher.onBackPressed();
        assertTrue(d.launcher.isFinishing());
        // Destroy must reach the banner; the rule's after() then finds the launcher destroyed and
        // skips its own teardown.
        d.controller.pause().stop().destroy();
        assertTrue(d.launcher.adMob.destroyed);
    }
}
