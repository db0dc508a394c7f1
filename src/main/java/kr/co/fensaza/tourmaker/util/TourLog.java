package kr.co.fensaza.tourmaker.util;

import android.util.Log;

/**
 * TourMaker 로그
 */
public final class TourLog {
    public static final String TAG = "TourMaker";

    private TourLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
