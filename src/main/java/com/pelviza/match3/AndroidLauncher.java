/*
 * Hosts the libGDX game Match3 inside an Android activity and lays mobile ads over it: a
 * bottom-centred banner, an interstitial and a rewarded video. onCreate builds a RelativeLayout
 * holding the game view. It then creates the banner, which also builds the shared AdRequest, then
 * the interstitial loaded with that same request, and then the rewarded ad. The public ad methods
 * only post a message code to handler, which does the ad work on the thread that built the
 * activity. Rewarded-video callbacks set isRewarded and reload the ad after it closes.
 */
package com.pelviza.match3;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AndroidLauncher extends AndroidApplication implements View.OnClickListener, Functions, RewardedVideoAdListener
{
    int W;
    int H;
    RelativeLayout.LayoutParams adParams;
    RelativeLayout layout;
    protected View gameView;
    AdRequest request;
    AdView adMob;
    private InterstitialAd inter;
    private RewardedVideoAd adMobRew;
    /**
     * Message codes for handler; each public ad method sends one with sendEmptyMessage, and the
     * switch cases match these values.
     */
    private final int HIDE_ADS = 0;
    private final int SHOW_ADS = 1;
    private final int SHOW_INTER = 2;
    private final int SHOW_ADS_REWARD = 3;
    private final int IS_REWARDED = 4;
    /**
     * Set by onRewarded once the user earns the reward; nothing in this class resets it, so it
     * stays true for the life of the activity.
     */
    boolean isRewarded;


    /**
     * Leaves handling of the address to whatever app resolves the ACTION_VIEW intent.
     */
    public void openURL(String url)
    {
        Uri marketUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(intent);
    }

    /**
     * A Handler built with no Looper binds to the thread running this field initialiser, so ad
     * views are touched there even when the game calls from its render thread.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HIDE_ADS:
                    adMob.setVisibility(View.GONE);
                    break;
                case SHOW_ADS:
                    adMob.setVisibility(View.VISIBLE);
                    break;
                // Shows a ready interstitial; otherwise it starts a fresh load with the shared
                // request and, if a rewarded video is already loaded, shows that instead.
                case SHOW_INTER:
                {
                    if (inter.isLoaded())
                    {
                        inter.show();
                    }
                    else
                    {
                        inter.loadAd(request);
                        if (adMobRew.isLoaded())
                        {
                            adMobRew.show();
                        }

                    }
                    break;
                }
                case SHOW_ADS_REWARD:
                {
                    // When nothing is loaded, this only starts a load, so the game must ask again
                    // once onRewardedVideoAdLoaded has fired.
                    if (adMobRew.isLoaded())
                    {
                        adMobRew.show();
                    }
                    else
                    {
                        LoadRewardedVideoAd();
                    }
                    break;
                }
                case IS_REWARDED:
                {
                    if (isRewarded)
                    {
                        ReturnTrue();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        // requestWindowFeature must come before setContentView, which is why the content is set
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The game gets this activity, which lets it call the ad methods above.
        View gameView = initializeForView(new Match3(this));
        layout.addView(gameView);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Must run before inter.loadAd because it builds request; in the other order loadAd would
        // receive null.
        AddAdMob();
        inter = new InterstitialAd(this);
        inter.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        inter.loadAd(request);
        InitAdReward();
        setContentView(layout);

    }

    public void AddAdMob()
    {
        adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Places the banner bottom-centre at its natural size.
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        request = new AdRequest.Builder().build();
        adMob = new AdView(this);
        adMob.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adMob.setAdSize(AdSize.BANNER);
        adMob.loadAd(request);
        adMob.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // The banner joins the layout only after a load; removing it first avoids adding a
                // view that already has a parent on later reloads.
                layout.removeView(adMob);
                layout.addView(adMob, adParams);
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
            }
        });
    }

    public void InitAdReward()
    {
        adMobRew = MobileAds.getRewardedVideoAdInstance(this);
        adMobRew.setRewardedVideoAdListener(this);
        LoadRewardedVideoAd();
        // loadAd is asynchronous, so this shows the ad only if one was already loaded.
        if (adMobRew.isLoaded())
        {
            adMobRew.show();
        }
    }

    private void LoadRewardedVideoAd()
    {
        adMobRew.loadAd("ca-app-pub-0000000000000000/1111111111", new AdRequest.Builder().build());
    }
    public void log(String s)
    {
        // Empty tag; the log overloads only convert numbers to text.
        Gdx.app.log("", s);

    }

    public void log(int s)
    {
        Gdx.app.log("", Integer.toString(s));

    }
    public void log(float s)
    {
        Gdx.app.log("", Float.toString(s));

    }
    @Override
    public void onPause()
    {
        // The banner pauses before the activity pauses and resumes after it resumes, bracketing
        // the activity's own lifecycle.
        adMob.pause();
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        adMob.resume();
    }

    @Override
    public void onDestroy()
    {
        // The banner is destroyed before the activity itself goes away.
        adMob.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void ShowAds(boolean show)
    {
        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }

    public void ShowAdsInter()
    {
        handler.sendEmptyMessage(SHOW_INTER);
    }

    public void ShowAdsReward()
    {
        handler.sendEmptyMessage(SHOW_ADS_REWARD);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        isRewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        // Reloads so the next ShowAdsReward finds a video ready.
        LoadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i)
    {
        // The numbers 1 to 4 tag the failed, loaded, opened and started events in the log.
        log(1);
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {

    }

    @Override
    public void onRewardedVideoAdLoaded()
    {
        log(2);
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        log(3);
    }

    @Override
    public void onRewardedVideoStarted()
    {
        log(4);
    }

    public boolean ReturnTrue()
    {
        return true;
    }
}
