package com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.h_2;
import androidx.lifecycle.m;
import androidx.lifecycle.w;
import androidx.lifecycle.x;

import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.o;

import java.util.Objects;

/**
 * Shows an app open ad each time the observed lifecycle starts, using the activity that most
 * recently started or resumed.
 */
public class
AppOpenManager implements Application.ActivityLifecycleCallbacks, m {

    /**
     * Static, so the showing flag is shared by every instance.
     */
    private static boolean isShowingAd = false;
    private com.google.android.gms.ads.y.a.a_2 loadCallback;
    private com.google.android.gms.ads.y.a appOpenAd = null;
    private final Application application;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        // Also observes x.j().b(), whose ON_START event calls onStart.
        this.application.registerActivityLifecycleCallbacks(this);
        x.j().b().a(this);

    }

/**
     * Creates and returns ad request.
     */
    private f_2 createAdRequest() {
        return new f_2.a().d();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // A loaded ad that is still held blocks a new request, so at most one ad is kept.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new com.google.android.gms.ads.y.a.a_2() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            @Override
            public void b(com.google.android.gms.ads.y.a ad) {
                super.b(ad);
                // Called when an app open ad has loaded.
                appOpenAd = ad;
            }

            @Override
            public void a(o loadAdError) {
                super.a(loadAdError);
            }
        };
        f_2 request = createAdRequest();
        // The ad unit id comes from AppSettings; a null client or null ad units throws
        // NullPointerException here.
        com.google.android.gms.ads.y.a.a(
                application, Objects.requireNonNull(Objects.requireNonNull(AppSettings.getApiClient()).getAdUnits()).getAppOpenAdUnitId(), request,
                1, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Only presence is checked; a held ad is never dropped because of its age.
        return appOpenAd != null;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");


            // After a() the held ad is cleared and a new one requested, so each loaded ad is shown
            // at most once. c() sets the flag that blocks a second show.
            com.google.android.gms.ads.m fullScreenContentCallback =
                    new com.google.android.gms.ads.m() {
                        @Override
                        public void a() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void b(com.google.android.gms.ads.a adError) {
                        }

                        @Override
                        public void c() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.b(fullScreenContentCallback);
            appOpenAd.c(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // With nothing to show, loading starts so an ad may be ready on the next start.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity follows the latest started or resumed activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that is not the current one.
        currentActivity = null;
    }

    @w(h_2.a.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }
}
