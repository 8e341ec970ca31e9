// Stand-in for Facebook Audience Network's Ad (the ad SDK is not served). Config is the load/show
// configuration its ads build; a load reports "no fill" to the listener later, on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public interface Ad {
    final class Config<L extends AdListener> {
        private L listener;

        public Config<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public Config<L> build() {
            return this;
        }

        /**
         * Every load here ends in onError with NO_FILL, posted to the main looper.
         */
        void reportNoFill(Ad ad) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onError(ad, AdError.NO_FILL);
            });
        }
    }
}
