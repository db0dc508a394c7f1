/*
 * Drives the activity's requested screen orientation from the orientation sensor, user actions and
 * configuration reports. onOrientationChanged turns sensor degrees into a landscape flag and calls
 * applyOrientationChange only when that flag flips. applyOrientationChange then pins or frees
 * rotation based on the system auto-rotate setting and currentOrientation. rotate and the
 * constructor set the user-fixed and first-landscape states. setOrientation records config changes
 * without overwriting those states.
 */
package fensaza.player.event;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationControl extends OrientationEventListener {

    /**
     * LANDSCAPE and PORTRAIT follow reported configs, USERFIXED_* are set by rotate, and
     * FIRST_LANDSCAPE lasts from the constructor until the first portrait handling.
     */
    public enum CustomOrientation {
        LANDSCAPE,
        PORTRAIT,
        USERFIXED_LANDSCAPE,
        USERFIXED_PORTRAIT,
        FIRST_LANDSCAPE,
        ;
        public static CustomOrientation[] allValues() {
            return new CustomOrientation[]
                    {
                            LANDSCAPE,
                            PORTRAIT,
                            USERFIXED_LANDSCAPE,
                            USERFIXED_PORTRAIT,
                            FIRST_LANDSCAPE,
                    };
        }
    }

    /**
     * When a callback reports locked, a landscape reading does not release a user-fixed landscape
     * back to the sensor.
     */
    public interface ICallback {
        boolean isLocked();
    }

    public Activity activity;
    public ICallback callback;
    public CustomOrientation currentOrientation;

    /**
     * check auto-rotation enabled
     * @return true when the system auto-rotation setting is on, or when it cannot be read
     */
    public final boolean isAutoRotateEnabled() {
        // Starts at 1 so that a missing setting counts as auto-rotate on.
        int sensor = 1;
        try {
            sensor = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return sensor == 1;
    }
    /**
     * Apply current orientation state to screen.
     * @param landscape             Current screen state.
     */
    public final void applyOrientationChange(boolean landscape) {
        if (isAutoRotateEnabled()) {
            if (landscape) {
                // With a null callback this counts as unlocked.
                if ((callback == null || !callback.isLocked()) && currentOrientation == CustomOrientation.USERFIXED_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
            else {
                // The first portrait reading turns a forced first landscape into an ordinary
                // user-fixed landscape, so that reading does not release the lock.
                if (currentOrientation == CustomOrientation.FIRST_LANDSCAPE) currentOrientation = CustomOrientation.USERFIXED_LANDSCAPE;
                // With auto-rotate on, a portrait reading frees the sensor only from a user-fixed
                // portrait.
                if (currentOrientation == CustomOrientation.USERFIXED_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
        else {
            // With auto-rotate off, the screen is pinned to one axis. A null currentOrientation,
            // which holds until setOrientation or rotate runs, falls to the landscape branch.
            if (currentOrientation == CustomOrientation.PORTRAIT
                    || currentOrientation == CustomOrientation.USERFIXED_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else {
                if (currentOrientation == CustomOrientation.FIRST_LANDSCAPE) currentOrientation = CustomOrientation.USERFIXED_LANDSCAPE;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    public boolean landscape;          // Current screen state.

    public CustomOrientation getCurrentOrientation() {
        return currentOrientation;
    }

    /**
     * Gets orientation changes from hardware.
     * @param rotation          Rotation degrees.
     */
    @Override
    public void onOrientationChanged(int rotation) {
        // Readings 45–134 and 225–314 set landscape false, and all others set it true. For
        // example, 90 gives false and 180 gives true. OrientationEventListener's unknown value -1
        // also gives true.
        if (rotation < 315 && rotation >= 45 && (rotation < 135 || rotation >= 225)) {
            // Acting only when the flag flips avoids re-requesting the orientation on every sensor
            // reading.
            if (landscape) {
                landscape = false;
                applyOrientationChange(false);
            }
        }
        else {
            if (!landscape) {
                landscape = true;
                applyOrientationChange(true);
            }
        }
    }

    public OrientationControl(Activity activity, boolean isFirstLandscape, ICallback callback) {
        super(activity, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
        this.callback = callback;

        // currentOrientation is left null unless a forced first landscape applies while the screen
        // is in portrait.
        if (isFirstLandscape && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = CustomOrientation.FIRST_LANDSCAPE;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Adjust orientation from user action.
     */
    public void rotate() {
        // Toggles between the user-fixed states: null, either portrait state and FIRST_LANDSCAPE
        // all go to USERFIXED_LANDSCAPE.
        if (currentOrientation == CustomOrientation.LANDSCAPE || currentOrientation == CustomOrientation.USERFIXED_LANDSCAPE) {
            currentOrientation = CustomOrientation.USERFIXED_PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else {
            currentOrientation = CustomOrientation.USERFIXED_LANDSCAPE;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void setLocked(boolean y) {
        // Changes only the requested orientation, and currentOrientation is left as it was.
        if (y) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Set current orientation to object.
     * @param config        Current config.
     */
    public void setOrientation(int config) {
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            // User-fixed states and FIRST_LANDSCAPE survive config reports, so a portrait report
            // leaves FIRST_LANDSCAPE in place.
            if (currentOrientation != CustomOrientation.USERFIXED_LANDSCAPE && currentOrientation != CustomOrientation.FIRST_LANDSCAPE)
                currentOrientation = CustomOrientation.LANDSCAPE;
        }
        else {
            if (currentOrientation != CustomOrientation.USERFIXED_PORTRAIT && currentOrientation != CustomOrientation.FIRST_LANDSCAPE)
                currentOrientation = CustomOrientation.PORTRAIT;
        }
    }
};
