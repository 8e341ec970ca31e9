// Part of the AdMob stand-in: every load ends in "no fill", reported later on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    static final int ERROR_CODE_NO_FILL = 3;

    public static void post(AdLoadCallback<?> callback) {
        post(() -> callback.onAdFailedToLoad(error()));
    }

    static void post(AdListener listener) {
        post(() -> fail(listener));
    }

    static void post(AdView view) {
        post(() -> fail(view.getAdListener()));
    }

    private static void fail(AdListener listener) {
        if (listener != null) listener.onAdFailedToLoad(error());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static LoadAdError error() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
