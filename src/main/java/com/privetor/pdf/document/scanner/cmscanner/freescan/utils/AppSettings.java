package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig;

/**
 * Process-wide settings: the ad configuration loaded by the splash, its server's base URL, the
 * intent extra keys the screens share, and the selections the editor lists keep between binds.
 */
public class AppSettings {
    public static AdsConfig apiClient;
    public static String currentPath;
    public static String selectedFromKey = "selected_from";
    public static String allImagesLabel = "all_images";
    public static boolean selectionMode = false;
    public static boolean firstRun = false;
    public static int sortMode = 0;
    public static int viewType = 0;
    public static Integer currentSort = 0;
    public static Integer defaultSort = 0;

    public static AdsConfig getApiClient() {
        return apiClient;
    }

    public static AdsConfig apiClient() {
        return apiClient;
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    public static String getSelectedFromKey() {
        return selectedFromKey;
    }

    public static String getAllImagesLabel() {
        return allImagesLabel;
    }

    public static boolean isSelectionMode() {
        return selectionMode;
    }

    public static void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    public static void setFirstRun(boolean value) {
        firstRun = value;
    }

    public static int getSortMode() {
        return sortMode;
    }

    public static void setSortMode(int mode) {
        sortMode = mode;
    }

    public static int getViewType() {
        return viewType;
    }

    public static void setViewType(int type) {
        viewType = type;
    }
}
