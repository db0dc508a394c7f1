/*
 * Maps a component type code string to the activity that opens it and to its icon drawable. The
 * two maps cover different sets of codes, and each falls back to a default for any code it does
 * not list.
 */
package kr.co.fensaza.tourmaker.util;

import androidx.annotation.DrawableRes;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.TourContentActivity;
import kr.co.fensaza.tourmaker.activity.TourFileActivity;
import kr.co.fensaza.tourmaker.activity.TourLinkActivity;
import kr.co.fensaza.tourmaker.activity.TourQuizActivity;
import kr.co.fensaza.tourmaker.activity.TourSurveyActivity;
import kr.co.fensaza.tourmaker.activity.TourTextActivity;
import kr.co.fensaza.tourmaker.activity.TourYoutubeActivity;

public class ComponentUtil {
    public ComponentUtil() {
    }

    /**
     * type must not be null, because a switch on a null String throws NullPointerException.
     * Unlisted codes, including "001700", open TourYoutubeActivity.
     */
    public static Class getActivityByType(String type) {
        switch (type) {
            case "001100":
                return TourFileActivity.class;
            case "001200":
                return TourContentActivity.class;
            case "001300":
                return TourSurveyActivity.class;
            case "001400":
                return TourQuizActivity.class;
            case "001500":
                return TourLinkActivity.class;
            case "001600":
                return TourTextActivity.class;
            default:
                return TourYoutubeActivity.class;
        }
    }

    @DrawableRes
    public static int getComponentIconRes(String type) {
        // Code "001100" has its own activity above but is not listed here, so it gets the default
        // icon, the same one as any unknown code.
        switch (type) {
            case "001200":
                return R.drawable.group_25;
            case "001700":
                return R.drawable.shape_1105;
            case "001500":
                return R.drawable.shape_2_copy_6;
            case "001400":
                return R.drawable.shape_1075;
            case "001300":
                return R.drawable.list;
            case "001600":
                return R.drawable.shape_1076;
            default:
                return R.drawable.shape_1709;
        }
    }
}
