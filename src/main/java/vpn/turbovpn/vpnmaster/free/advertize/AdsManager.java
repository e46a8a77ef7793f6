/*
 * Shows Google Mobile Ads banners and interstitials from static state, and every path is gated by
 * the isAdsShow flag. loadAdmob must run first: it stores the context and display that bannerAds
 * and getAdSize read, then creates the interstitial and starts its first load. interstitialAds
 * attaches a listener that requests a new ad after each close and sets isLoadedAds once a load
 * ends, whether it succeeded or failed. interstitialShow rolls a random chance, shows the
 * interstitial only if one is already loaded, then requests a fresh load.
 */
package vpn.turbovpn.vpnmaster.free.advertize;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdsManager {
    public static String banner_id = "";
    public static String inters_id = "";
    public static String app_unit_id = "";
    public static InterstitialAd interstitialAd;
    private static Context context;
    private static Display display;

    public static boolean isLoadedAds = false;
    public static boolean isFirstShow = false;
    public static boolean isAdsShow = false, inAppAds = false;
    public static String adsPackage = "", adsURL = "", vpnServers = "";

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive anchored
     * banner, e.g. 1080 px at density 3.0 gives 360; it needs display and context from loadAdmob.
     */
    private static AdSize getAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Adds a banner to adContainer that stays GONE until onAdLoaded makes it visible, so a load
     * that never succeeds leaves no visible empty slot; any exception while building it is only
     * printed.
     */
    public static void bannerAds(final ViewGroup adContainer) {
        if (!isAdsShow) {
            return;
        }
        try {
            final AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(banner_id);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("D8B31DE3F95B8D38AA2C5B767C655E6C").build();
            mAdView.setAdSize(getAdSize());
            mAdView.setVisibility(View.GONE);
            adContainer.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context and display even when ads are off, so later calls still have them; the
     * interstitial itself is created only when isAdsShow is true.
     */
    public static void loadAdmob(Context applicationContext, Display dis) {
        display = dis;
        context = applicationContext;
        if (!isAdsShow) {
            return;
        }
        interstitialAd = new InterstitialAd(applicationContext);
        interstitialAd.setAdUnitId(inters_id);
        interstitialAds();
    }

    private static void interstitialAds() {
        if (!isAdsShow) {
            return;
        }
        // Cleared before each request; the listener sets it again when that load finishes.
        isLoadedAds = false;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests the next interstitial as soon as one is closed, so a later show can
                    // find one ready.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isLoadedAds = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    isLoadedAds = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only when rand ends as 1. A chance of 0 or 1 always qualifies; for chance 3, nextInt
     * yields 0, 1 or 2 with 0 promoted to 1, so it qualifies two times in three. A negative chance
     * makes nextInt throw before the try block.
     */
    public static void interstitialShow(int chance) {
        int rand = 0;
        if (chance == 0) rand = 1;
        else rand = (new Random().nextInt(chance));
        if (rand == 0) rand = 1;
        try {
            if (rand == 1 && isAdsShow) {
                // An interstitial that has not finished loading is skipped rather than waited for.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                interstitialAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
