/*
 * Loads one native ad into a FrameLayout, trying ad networks in an order the caller gives and
 * moving to the next network when one fails. Code 0 means a Google unified native ad and code 1 a
 * Facebook Audience Network native ad. Each loader inflates its own layout, fills it from the
 * loaded ad and replaces the frame's contents with it. The shared instance holds the last order
 * passed in, which each loader copies when it starts. The Facebook ad lives in a static field,
 * which populateNativeAdView reads.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    /**
     * Created on the first getInstance call.
     */
    private static NativeAdManager instance;
    /**
     * Holds the Facebook ad most recently requested or loaded; populateNativeAdView reads it here
     * instead of taking it as a parameter.
     */
    public static NativeAd nativeAd;

    /**
     * Default order, Google first and then Facebook. Each loadAdWithFallback call that passes the
     * config check replaces it.
     */
    int[] adOrder = new int[]{0, 1};

    /**
     * Fills an inflated fb_nativeads layout from the static nativeAd and does nothing when there
     * is no ad. Every looked-up id must exist in adView, or the setText calls throw
     * NullPointerException.
     */
    public static void populateNativeAdView(Activity activity, NativeAdLayout adView) {
        if (NativeAdManager.nativeAd != null) {
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Setting the Text.
            nativeAdTitle.setText(NativeAdManager.nativeAd.getAdvertiserName());
            nativeAdBody.setText(NativeAdManager.nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(NativeAdManager.nativeAd.getAdSocialContext());
            sponsoredLabel.setText("Sponsored");
            nativeAdCallToAction.setText(NativeAdManager.nativeAd.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(
                    NativeAdManager.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Create a AdOptionsView
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, NativeAdManager.nativeAd, adView);
            // Index 0 places the options view first in the container.
            adChoicesContainer.addView(adOptionsView, 0);

            // Register the icon, media and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdCallToAction);
            // Registers the whole layout, naming the media and icon views. Only the three listed
            // views are made clickable for the ad.
            NativeAdManager.nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);
        }
    }

    /**
     * Lazily creates the shared instance, then returns the same one on every later call.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Loads only when an ad config exists and its isShowAds() is true; otherwise the frame is
     * left untouched. adIndex must lie within adOrder. A code other than 0 or 1 loads nothing and
     * does not move on. Example: with order {1, 0}, a Facebook failure at index 0 tries Google at
     * index 1; if that fails too, loading stops.
     */
    public void loadAdWithFallback(Activity activity, FrameLayout frameLayout, int adIndex, int[] adOrder) {
        if (AppSettings.getAdsConfig() != null && AppSettings.getAdsConfig().isShowAds()) {
            // Stored in the field; each load's failure listener keeps the order it was started with.
            this.adOrder = adOrder;
            int network = adOrder[adIndex];

            // Each loader gets the same index, so its failure listener knows which position to
            // advance from.
            switch (network) {
                case 0:
                    loadGoogleAd(activity, frameLayout, adIndex);
                    break;
                case 1:
                    loadFacebookAd(activity, frameLayout, adIndex);
                    break;
            }
        }
    }

    public void loadFacebookAd(Activity activity, FrameLayout frameLayout, int adIndex) {
        // Copied into a final local so the anonymous listener below can use it.
        final int[] order = adOrder;
        // The static field is replaced as soon as the request starts, before the ad has loaded.
        NativeAdManager.nativeAd = new NativeAd(activity, activity.getString(R.string.facebook_native_ad_id));

        // Create listeners for the Native Ad
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("TAG", "Native ad finished downloading all assets.");
            }

            // On failure the frame is cleared first, so an ad from an earlier load does not stay
            // visible; then the next position is tried if one exists.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                frameLayout.removeAllViews();
                // Example: with an order of length 2 and adIndex 0, 1 > 0 holds, so index 1 is
                // tried. At adIndex 1, 1 > 1 is false and loading stops.
                if (order.length - 1 > adIndex) {
                    NativeAdManager.this.loadAdWithFallback(activity, frameLayout, adIndex + 1, order);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed. A later load may have replaced the
                // shared ad since, so this one is bound.
                NativeAdManager.nativeAd = (NativeAd) ad;
                // Inflated with no parent, so layout_ attributes on the root are dropped and the
                // frame's default parameters apply once it is added.
                NativeAdLayout adView = (NativeAdLayout) (activity.getLayoutInflater().inflate(R.layout.fb_nativeads, null));
                NativeAdManager.populateNativeAdView(activity, adView);

                // Removing the old views first leaves exactly one ad view in the frame.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                Log.d("TAG", "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("TAG", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("TAG", "Native ad impression logged!");
            }
        };

        // Request an ad
        NativeAdManager.nativeAd.loadAd(
                NativeAdManager.nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    public void loadGoogleAd(Activity activity, FrameLayout frameLayout, int adIndex) {
        // Copied into a final local so the failure listener keeps the order this load started
        // with.
        final int[] order = adOrder;
        // Requires AppSettings.getAdsConfig() and its ad units to be non-null, or this line throws
        // NullPointerException.
        AdLoader.Builder builder = new AdLoader.Builder(activity, AppSettings.getAdsConfig().getGoogleAdsIds().getNativeId());

        // On success this listener, not onAdLoaded below, inflates google_native_layout, fills it,
        // and swaps it into the frame.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.google_native_layout, null);
                NativeAdManager.this.populateUnifiedAdView(unifiedNativeAd, adView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video ads in the native ad start with sound on.
        videoOptionsBuilder.setStartMuted(false);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);

        builder.withNativeAdOptions(adOptionsBuilder.build());

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            // Unlike the Facebook path, a Google failure does not clear the frame, so whatever it
            // held stays until the next network's ad arrives.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Fall back to the next ad network in the order, if any.
                if (order.length - 1 > adIndex) {
                    NativeAdManager.this.loadAdWithFallback(activity, frameLayout, adIndex + 1, order);
                }
            }

            // Only calls the superclass; the display is handled by the unified-ad listener above.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        };

        builder.withAdListener(adListener);
        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        // Sends a default, empty AdRequest; the result arrives through the listeners registered on
        // the builder.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view from google_native_layout with the unified ad view, then fills
     * those views from the ad. The ids must exist and have the cast types (TextView, Button,
     * ImageView, RatingBar), or a NullPointerException or ClassCastException follows.
     */
    public void populateUnifiedAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the MediaView.
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView((Button) adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is set without a null check.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // The remaining assets may be missing, so each is checked before it is displayed.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            // The icon uses GONE and frees its space, while the other missing assets use INVISIBLE
            // and keep theirs.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        // The star rating arrives as a Double and is narrowed to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Bind the populated view to this native ad.
        adView.setNativeAd(nativeAd);
    }
}
