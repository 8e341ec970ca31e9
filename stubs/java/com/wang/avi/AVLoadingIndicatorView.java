// Stand-in for the AVLoadingIndicatorView library (not served): a plain indeterminate progress
// spinner, which is all that ProgressDialog's layout shows.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A platform indeterminate spinner is always shown; the library's attributes for indicator
        // style and colour are not read here.
        setIndeterminate(true);
    }
}
