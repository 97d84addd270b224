package com.garvezo.sensor.box.helper;

import android.app.Activity;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the banner and interstitial ads to a user who is not pro, and buys the pro item that
 * removes them. Every answer of the store on the pro item reaches the listeners.
 */
public class MonetizationManager {

    private static final String PRO_SKU = "sensor_purchased";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /** The manager of the screen in front, whose interstitial actionFillShowInterstitial shows. */
    private static MonetizationManager current;

    private final Activity activity;
    private final AdView adView;
    private final InAppBillingService billing = new InAppBillingService();
    private final List<MonetizationListener> listeners = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private boolean pro;
    private boolean storeReady;
    private boolean purchasePending;

    public interface MonetizationListener {
        void onUserPremiumStatusUpdate(boolean isPremium, int purchaseState);

        void onUserGotReward(RewardItem rewardItem);
    }

    public MonetizationManager(Activity activity, AdView adView, boolean isPro) {
        this.activity = activity;
        this.adView = adView;
        current = this;
        showAds(isPro);
        billing.queryOwned(PRO_SKU, new InAppBillingService.Callback() {
            @Override
            public void onResult(boolean owned, int responseCode) {
                storeReady = true;
                onStoreAnswer(owned, responseCode);
            }
        });
    }

    public void addMonetizationListener(MonetizationListener listener) {
        listeners.add(listener);
    }

    /** Shows the loaded interstitial of the screen in front, or asks for one to be loaded. */
    public static void actionFillShowInterstitial() {
        InterstitialAd ad = current == null ? null : current.interstitialAd;
        if (ad == null) {
            return;
        }
        if (ad.isLoaded()) {
            ad.show();
        } else if (!ad.isLoading()) {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Starts the store's purchase flow. False when the store has not answered yet or another
     * purchase is pending.
     */
    public boolean purchase(String sku, String payload) {
        if (!storeReady || purchasePending) {
            return false;
        }
        purchasePending = true;
        billing.purchase(sku, payload, new InAppBillingService.Callback() {
            @Override
            public void onResult(boolean owned, int responseCode) {
                purchasePending = false;
                onStoreAnswer(owned, responseCode);
            }
        });
        return true;
    }

    /** Ends any pending purchase, so that a new one can start. */
    public void flagEndAsync() {
        purchasePending = false;
    }

    public void onResume() {
        current = this;
        adView.resume();
    }

    public void onPause() {
        adView.pause();
    }

    public void onDestroy() {
        if (current == this) {
            current = null;
        }
        adView.destroy();
    }

    private void onStoreAnswer(boolean isPremium, int state) {
        if (isPremium != pro) {
            showAds(isPremium);
        }
        for (MonetizationListener listener : listeners) {
            listener.onUserPremiumStatusUpdate(isPremium, state);
        }
    }

    private void showAds(boolean isPro) {
        pro = isPro;
        if (isPro) {
            adView.setVisibility(View.GONE);
            interstitialAd = null;
            return;
        }
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
