/*
 * Stand-in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar library, not served).
 * A plain SeekBar over a float range (0.5 .. 2.0, step 0.1) with a selectable upper limit
 * (setEnableMax) that reports the user's changes through OnSeekChangeListener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private static final float MIN = 0.5f;
    private static final float MAX = 2.0f;
    private static final float STEP = 0.1f;

    private OnSeekChangeListener listener;
    private float enableMax = MAX;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(Math.round((MAX - MIN) / STEP));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && getProgressFloat() > enableMax) {
                    setProgress(enableMax);
                    return;
                }
                if (listener != null && fromUser) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = Math.round(getProgressFloat());
                    params.progressFloat = getProgressFloat();
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** upper limit the user can select */
    public void setEnableMax(float max) {
        enableMax = Math.max(MIN, Math.min(MAX, max));
        if (getProgressFloat() > enableMax) setProgress(enableMax);
    }

    public void setProgress(float value) {
        float v = Math.max(MIN, Math.min(MAX, value));
        super.setProgress(Math.round((v - MIN) / STEP));
    }

    public float getProgressFloat() {
        return Math.round((MIN + getProgress() * STEP) * 10f) / 10f;
    }
}
