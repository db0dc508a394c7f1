/* Stand-in for com.warkiz.widget.LinearProgressBar (not served): a plain horizontal ProgressBar. */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressBar extends ProgressBar {
    public LinearProgressBar(Context context) {
        this(context, null);
    }

    public LinearProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
