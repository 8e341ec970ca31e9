/*
 * Coordinates interstitial ads from AdMob and Facebook Audience Network through one shared
 * instance that keeps the loaded ad objects, their loaded flags, a progress dialog and the pending
 * dismiss listener. showAdAtIndex is the entry point: when ads are enabled it either alternates
 * networks through the facebookAdNext flag in AppSettings or tries the networks in an order array,
 * moving to the next entry when one fails. Each network method either shows an ad that was
 * preloaded, or starts a load and shows the ad when it arrives. With isLoading true it only
 * preloads and sets that network's loaded flag. The caller's OnAdFinishedListener is reached
 * through the OnAdDismissedListener held in adDismissedListener, which is cleared after it is
 * called.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

/**
 * Every request shares these fields, so a new request replaces the pending listener and the saved
 * index and order of any earlier one.
 */
public class AdHelper {

    private static AdHelper mInstance;
    /**
     * The current Facebook interstitial; showFacebookAd destroys it and builds a new one whenever
     * no loaded ad is available.
     */
    public InterstitialAd interstitialAd;
    public AlertDialog progressDialog;
    /**
     * The AdMob interstitial kept after a load; it is nulled on a load failure, on dismissal and
     * when it fails to show.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;

    /**
     * Holds only the most recent request's listener. Each show method overwrites it, and each
     * callback nulls it after calling it.
     */
    OnAdDismissedListener adDismissedListener;

    /**
     * Created on the first call; later calls return that same object, so all ad state lives for
     * the whole process.
     */
    public static AdHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdHelper();
        }
        return mInstance;
    }


    public void showProgressDialog(Activity activity) {
        // Returns early while a dialog is on screen, so repeated requests don't stack dialogs; a
        // dialog that exists but is not showing is replaced.
        if (progressDialog != null && progressDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.ly_progessbar_load, null);
        builder.setView(v);

        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);

        // Skips showing on a finishing activity. The transparent window background lets only the
        // inflated progress layout appear.
        if (!progressDialog.isShowing() && !activity.isFinishing()) {
            try {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A preloaded ad is shown at once when isLoading is false. Otherwise a load starts when none
     * is held, and on success the ad is either kept (isLoading true) or shown. A preload request
     * made while an ad is already loaded does nothing.
     */
    public void showAdMob(Activity activity, OnAdFinishedListener onFinished, boolean isShowDialog, final boolean isLoading, OnAdDismissedListener dismissedListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adDismissedListener = dismissedListener;

        if (adMobLoaded && adMobInterstitial != null && !isLoading) {
            showLoadedAdMob(activity, adMobInterstitial, onFinished, dismissedListener);
            return;
        }
        // Only real show requests display the dialog; preloading stays silent.
        if (!isLoading && isShowDialog) {
            showProgressDialog(activity);
        }

        // Throws NullPointerException if the ad config or its ad unit ids are null.
        if (!adMobLoaded || adMobInterstitial == null)
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, Objects.requireNonNull(Objects.requireNonNull(AppSettings.getAdsConfig()).getGoogleAdsIds()).getInterstitialId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    // Stored even when it is shown at once, so that showLoadedAdMob's callbacks
                    // can clear it later.
                    adMobInterstitial = interstitialAd;
                    Log.i("ContentValues", "onAdLoaded");

                    // adMobLoaded becomes true only on a preload; an ad shown straight away leaves
                    // it false.
                    if (isLoading) {
                        adMobLoaded = true;
                    } else {
                        showLoadedAdMob(activity, interstitialAd, onFinished, dismissedListener);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // The loaded flag and the stored ad are reset first, so the next request
                    // starts a fresh load.
                    Log.e("4444444444444", "showad: " + loadAdError.getMessage());

                    adMobInterstitial = null;
                    adMobLoaded = false;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // adIndex and adOrder are read when this callback runs, not when the load
                    // began. Example: with adOrder {0, 1} and adIndex 0, the failure calls
                    // showAdAtIndex with index 1, which tries Facebook; at index 1 the test 1 > 1
                    // fails and the request ends here.
                    if ((adOrder.length - 1) > adIndex && !AppSettings.getAdsConfig().getShouldShowEvenOddAd()) {
                        showAdAtIndex(activity, isShowDialog, adIndex + 1, adOrder, isLoading, onFinished);
                    } else {
                        if (!isLoading) {
                            // The next even/odd request goes to
                            // Facebook.
                            AppSettings.setFacebookAdNext(true);
                        }
                        // On the final failure the caller's completion still runs through the
                        // dismiss listener, unless the activity is finishing.
                        if (!activity.isFinishing()) {
                            if (adDismissedListener != null) {
                                adDismissedListener.onDismissed();
                                adDismissedListener = null;
                            }
                        }
                    }
                }
            });
    }

    /**
     * Works like showAdMob, but the preload path also checks isAdLoaded on the held object. A
     * failure falls back through the same adIndex and adOrder fields.
     */
    public void showFacebookAd(final Activity activity, boolean isShowDialog, final boolean isLoading, OnAdFinishedListener onFinished, OnAdDismissedListener onAdDismissedListener) {
        adDismissedListener = onAdDismissedListener;

        // Shows a preloaded Facebook ad. One that reports it is no longer loaded is dropped and a
        // new one is loaded below.
        if (facebookLoaded && interstitialAd != null && !isLoading) {
            if (interstitialAd.isAdLoaded()) {
                // The flag is set before show, so the next even/odd request goes to AdMob.
                AppSettings.setFacebookAdNext(false);
                interstitialAd.show(interstitialAd.buildShowAdConfig().build());
                return;
            }
            facebookLoaded = false;
        }
        if (!isLoading && isShowDialog) {
            showProgressDialog(activity);
        }

        // A new InterstitialAd is built when none is loaded. Its ad unit id comes from resources,
        // not from the ad config.
        if (!facebookLoaded || interstitialAd == null) {
            // Instantiate an InterstitialAd object, destroying the one it replaces.
            if (interstitialAd != null) interstitialAd.destroy();
            interstitialAd = new InterstitialAd(activity, activity.getString(R.string.facebook_interstitial_ad_id));
            // Set listeners for the Interstitial Ad
            InterstitialAdListener listener = new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    try {
                        // The progress dialog closes once the ad covers the screen.
                        if (!activity.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Clearing the flag makes the next request load a fresh ad; the spent object stays
                // in interstitialAd until it is destroyed on replacement.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    facebookLoaded = false;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    {
                        // The listener of the request that showed the ad checks its own activity;
                        // this ad may have been preloaded by one that has finished since.
                        if (adDismissedListener != null) {
                            adDismissedListener.onDismissed();
                            adDismissedListener = null;
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // Ad error callback
                    Log.e("6666666666666", "showad: " + adError.getErrorMessage());
                    facebookLoaded = false;
                    // The object is nulled here without destroy, so the next request builds a new
                    // one without destroying this one.
                    interstitialAd = null;

                    // Same fallback as the AdMob path. Example: with order {1, 0} and index 0, a
                    // Facebook error moves on to AdMob at index 1.
                    if ((adOrder.length - 1) > adIndex && !AppSettings.getAdsConfig().getShouldShowEvenOddAd()) {
                        showAdAtIndex(activity, isShowDialog, adIndex + 1, adOrder, isLoading, onFinished);
                    } else {
                        if (!isLoading) {
                            // The next even/odd request goes to AdMob.
                            AppSettings.setFacebookAdNext(false);
                        }
                        {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                        if (!activity.isFinishing()) {
                            if (adDismissedListener != null) {
                                adDismissedListener.onDismissed();
                                adDismissedListener = null;
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    try {
                        // A preload only marks the ad ready; a later request with isLoading false
                        // then shows it directly.
                        if (isLoading) {
                            facebookLoaded = true;
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // isAdLoaded is checked again before showing, so nothing is shown if
                            // the ad has stopped reporting itself loaded.
                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                // The next even/odd request goes to AdMob.
                                AppSettings.setFacebookAdNext(false);
                                interstitialAd.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("TAG", "Interstitial ad impression logged!");
                }
            };
            // The load runs asynchronously. Every outcome arrives through the listener above, so
            // this method returns before anything is shown.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    /**
     * These are set only by preload requests; they tell the show methods whether a stored ad can
     * be shown without loading.
     */
    boolean adMobLoaded = false;
    boolean facebookLoaded = false;

    /**
     * Shows an AdMob ad that is already loaded. Afterwards facebookAdNext is true, so the next
     * even/odd request goes to Facebook.
     */
    void showLoadedAdMob(final Activity activity1, com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd, OnAdFinishedListener onFinished, OnAdDismissedListener onAdDismissedListener) {
        mInterstitialAd.show(activity1);

        // Set as soon as show is called, before the outcome of the display is known.
        AppSettings.setFacebookAdNext(true);

        // Dismissal and failure to show both clear the stored ad and its flag, so the next request
        // loads a new one.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                adMobInterstitial = null;
                adMobLoaded = false;
                Log.d("TAG", "The ad was dismissed.");


                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Checks the activity that showed the ad, but calls the listener now in the field,
                // which a later request may have replaced.
                if (!activity1.isFinishing()) {
                    if (adDismissedListener != null) {
                        adDismissedListener.onDismissed();
                        adDismissedListener = null;
                    }
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                adMobInterstitial = null;
                adMobLoaded = false;
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
                // The request ends as a dismissal does: the dialog closes and completion runs.
                onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.

                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    /**
     * Position and order of the current attempt when even/odd mode is off; the load-failure
     * callbacks read them to choose the next network.
     */
    int adIndex = 0;
    /**
     * In the switch below, code 0 is AdMob and 1 is Facebook; any other code ends the request
     * without an ad.
     */
    int[] adOrder = new int[]{0, 1};

    /**
     * With ads disabled, onFinished runs at once. With even/odd ads, only facebookAdNext picks
     * the network, and index and order are ignored. Otherwise order[index] is tried, so index must
     * be a valid position in order.
     */
    public void showAdAtIndex(final Activity activity, boolean isShowDialog, int index, int[] order, boolean isLoading, OnAdFinishedListener onFinished) {


        if (AppSettings.getAdsConfig().getShouldShowAds()) {
            if (AppSettings.getAdsConfig().getShouldShowEvenOddAd()) {
                // True selects Facebook and false selects AdMob. Each network flips the choice
                // toward the other after showing an ad or after its final failure, so
                // even/odd requests alternate.
                if (AppSettings.isFacebookAdNext()) {
                    getInstance().showFacebookAd(activity, isShowDialog, isLoading, onFinished, new OnAdDismissedListener() {
                        @Override
                        public void onDismissed() {
                            if (!activity.isFinishing()) {
                                if (onFinished != null) {
                                    Log.e("sksdhgkjghskjg", "callbackCall1: ");
                                    onFinished.onFinished();
                                }
                            }
                        }
                    });

                } else {
                    getInstance().showAdMob(activity, onFinished, isShowDialog, isLoading, new OnAdDismissedListener() {
                        @Override
                        public void onDismissed() {
                            if (!activity.isFinishing()) {
                                if (onFinished != null) {
                                    Log.e("sksdhgkjghskjg", "callbackCall1: ");
                                    onFinished.onFinished();
                                }
                            }
                        }
                    });

                }
                return;
            }


            // Saved so that the failure callbacks can retry with index + 1 in the same order.
            adIndex = index;
            adOrder = order;
            // order[index] throws ArrayIndexOutOfBoundsException when index lies outside order.
            // Example: order {1, 0} with index 0 tries Facebook first.
            switch (order[index]) {
                case 0:
                    getInstance().showAdMob(activity, onFinished, isShowDialog, isLoading, new OnAdDismissedListener() {
                        @Override
                        public void onDismissed() {
                            if (!activity.isFinishing()) {
                                if (onFinished != null) {
                                    Log.e("sksdhgkjghskjg", "callbackCall1: ");
                                    onFinished.onFinished();
                                }
                            }
                        }
                    });
                    return;
                case 1:
                    Log.e("2222222222222", "showad: ");
                    getInstance().showFacebookAd(activity, isShowDialog, isLoading, onFinished, new OnAdDismissedListener() {
                        @Override
                        public void onDismissed() {
                            if (!activity.isFinishing()) {
                                if (onFinished != null) {
                                    Log.e("sksdhgkjghskjg", "callbackCall1: ");
                                    onFinished.onFinished();
                                }
                            }
                        }
                    });

                    return;
                // An unknown code shows no ad and finishes at once.
                default:
                    if (!activity.isFinishing()) {
                        if (onFinished != null) {
                            Log.e("sksdhgkjghskjg", "callbackCall1: ");
                            onFinished.onFinished();
                        }
                    }
                    return;
            }
        }
        // Reached only when ads are disabled, because every enabled path returns above.
        Log.e("33333333333333", "showad: ");
        if (!activity.isFinishing()) {
            if (onFinished != null) {
                Log.e("sksdhgkjghskjg", "callbackCall1: ");
                onFinished.onFinished();
            }
        }
    }

    /**
     * Each call site in showAdAtIndex calls this only when onFinished is non-null and the activity
     * is not finishing.
     */
    public interface OnAdFinishedListener {
        void onFinished();
    }

    /**
     * The network methods call this on dismissal or on the final failure; showAdAtIndex's
     * implementations forward it to onFinished.
     */
    public interface OnAdDismissedListener {
        void onDismissed();
    }
}
