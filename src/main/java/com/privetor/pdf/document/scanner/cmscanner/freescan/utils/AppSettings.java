/*
 * Static fields read and written from anywhere in the app, most with static getters and setters.
 * Values live only as long as the process; nothing here saves them, so a restarted process starts
 * again from these initial values.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig;

/**
 * Process-wide settings: the ad configuration loaded by the splash, its server's base URL, the
 * intent extra keys the screens share, and the selections the editor lists keep between binds.
 */
public class AppSettings {
    public static AdsConfig adsConfig;
    public static String adsConfigBaseUrl;
    /**
     * Key names for intent extras; sender and receiver must read the same field so the keys match.
     */
    public static String selectedFromKey = "selected_from";
    public static String allImagesKey = "all_images";
    /** Where the next request goes when the config alternates networks: true Facebook, false AdMob. */
    public static boolean facebookAdNext = false;
    /** Set after a rename, so the home list reloads its records instead of dropping the one passed. */
    public static boolean reloadFileList = false;
    /**
     * All four positions start at 0, the first item. The color and filter positions are boxed
     * Integers with no accessors here, so they are read and written directly.
     */
    public static int selectedAdjustPosition = 0;
    public static int selectedMenuPosition = 0;
    public static Integer selectedColorPosition = 0;
    public static Integer selectedFilterPosition = 0;

    public static AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public static String getAdsConfigBaseUrl() {
        return adsConfigBaseUrl;
    }

    public static String getSelectedFromKey() {
        return selectedFromKey;
    }

    public static String getAllImagesKey() {
        return allImagesKey;
    }

    public static boolean isFacebookAdNext() {
        return facebookAdNext;
    }

    public static void setFacebookAdNext(boolean next) {
        facebookAdNext = next;
    }

    public static boolean isReloadFileList() {
        return reloadFileList;
    }

    public static void setReloadFileList(boolean value) {
        reloadFileList = value;
    }

    public static int getSelectedAdjustPosition() {
        return selectedAdjustPosition;
    }

    public static void setSelectedAdjustPosition(int position) {
        selectedAdjustPosition = position;
    }

    public static int getSelectedMenuPosition() {
        return selectedMenuPosition;
    }

    public static void setSelectedMenuPosition(int position) {
        selectedMenuPosition = position;
    }
}
