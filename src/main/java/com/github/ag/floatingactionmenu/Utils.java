/*
 * Converts dp to whole pixels by display density: 8 dp at density 2.75 gives 22.
 */
package com.github.ag.floatingactionmenu;

import android.content.Context;

/** Unit conversion for the floating action menu. */
final class Utils {
    private Utils() {
    }

    static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
