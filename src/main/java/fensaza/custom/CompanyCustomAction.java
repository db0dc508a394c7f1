/*
 * Static, app-wide store of per-company and per-course playback rules: speed limits and starting
 * speeds, progress-bar control, courses where speed change is banned, pass-check courses, quiz and
 * progress flags, and alert delays. Callers configure it through setters and the add methods, and
 * player code reads it back. Lookups return -1 when nothing is set. Every field is static and
 * mutable with no synchronization, so all callers share one state.
 */
package fensaza.custom;

import android.content.Context;
import android.text.TextUtils;

import fensaza.SharedPreference.PlayerPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 기업 프로젝트의 경우 모두 해당 클래스에서만 관리한다.
 */
public class CompanyCustomAction {
	public static HashMap<String, Boolean> controlProgressBar = new HashMap<>();					//progressbar 조작 control 할 과목
	public static Map<String, Float> maxRate;                                                      //최대 배속
	public static HashMap<String, Float> startRate;												//처음 실행 배속
	public static List<String> disablePlayRateCourses = new ArrayList<>();							//배속 금지 과목
	public static float playerMinRate = 0.8f;														//과목별 배속의 최소값
	public static float playerMaxRate = 2.0f;														//과목별 배속의 최대값
	public static boolean coursePlayRateDisable = false;											//해당 강좌의 배속이 가능한지에 대한 값

	public static boolean hiddenPassCheckPlayRate = false;											//passCheck 의 배속을 페이지를 넘겨 Player 를 실행할 경우 설정에 값을 가려준다.

	public static float sangsangMaxRate = 1.5f;													//상상플레이어 배속의 최대값
	public static float sangsangMinRate = 0.8f;													//상상플레이어 배속의 최소값

	public static boolean playerSpeedKeep = true;													//player 설정의 speed 값을 모바일에서 지정한다(배속을 유지할 경우 true)

	public static boolean accidentQuizControl = false;												//accident Quiz 를 control 할 지에 대한 flag

    public static boolean autoPlayOver = false;

	public static String ALL_COURSE_CD = "all";
	public static List<String> passCheckCourseCdList;

	public static boolean realTimeProgressImagine = false;											//실시간으로 progress 를 찍어 심사과목에 대하여 이어듣기

	public static String whereShowPrivateInfoAgree = "login";										//개인정보 수집 동의를 어디서 보여줄것인가?


	/**
	 * True only for the listed company codes. companyCd must not be null, because a switch on a
	 * null String throws NullPointerException.
	 */
	public static boolean CheckProgressRestriction(String courseCd, String companyCd) {
		switch (companyCd) {
			case "ds-llemon":
			case "dfs-llemon":
			case "dtd-lemon":
			case "dtd2-llemon":
			case "bp-llemon":
			case "bt-llemon":
			case "cbd-llemon":
			case "hg-llemon":
			case "tfs-llemon":
				return true;

			default: return false;
		}
	}

	// 특정 과목의 배속을 금지하기 위한 method
	public static void addDisablePlayRateCourse(String courseCd) {
		// The list is created if it is null, and duplicate course codes are allowed.
		if (disablePlayRateCourses == null)
			disablePlayRateCourses = new ArrayList<>();

		disablePlayRateCourses.add(courseCd);
	}

	// 특정 과목만 progressBar 를 전체 이동시키기 위한 method
	public static void addControlProgressBar(String courseCd, boolean control) {
		if (controlProgressBar == null)
			controlProgressBar = new HashMap<>();

		controlProgressBar.put(courseCd, control);
	}

	public static void addStartPlayerRate(String courseCd, float rate) {
		if (startRate == null)
			startRate = new HashMap<>();

		startRate.put(courseCd, rate);
	}

	public static float getStartRate(String courseCd) {
		// Returns -1f when no starting rate is stored for the course.
		if (startRate != null && startRate.containsKey(courseCd)) {
			return startRate.get(courseCd);
		} else {
			return -1f;
		}
	}

	public static boolean canMoveProgressBar(String courseCd) {
		// True only when the course is registered with control set to true; a course that is
		// absent or registered with false gives false.
		return controlProgressBar.containsKey(courseCd) && controlProgressBar.get(courseCd);
	}

	public static boolean isControlProgressBarCourse(String courseCd) {
		return controlProgressBar != null && controlProgressBar.containsKey(courseCd);
	}

	public static float getMaxRate(String courseCd) {
		// A course-specific entry wins, then the "all" entry, then -1. For example, with
		// {"all":1.5, "123":2.0}, course "123" gives 2.0 and course "456" gives 1.5.
		if (maxRate != null && maxRate.containsKey(courseCd)) {
			return maxRate.get(courseCd);
		} else if (maxRate != null && maxRate.containsKey(ALL_COURSE_CD)) {
			return maxRate.get(ALL_COURSE_CD);
		} else {
			return -1;
		}
	}

	public static void setCoursePlayRateDisable(boolean disable) {
		coursePlayRateDisable = disable;
	}

	public static boolean isCoursePlayRateDisable() {
		return coursePlayRateDisable;
	}

	public static boolean isEnablePlayRate(String courseCd) {
		// True unless the course was added with addDisablePlayRateCourse.
		return !disablePlayRateCourses.contains(courseCd);
	}

	public static void clearDisablePlayRateCourseList() {
		disablePlayRateCourses.clear();
	}

	public static void setPlayerRate(float min, float max) {
		playerMinRate = min;
		playerMaxRate = max;
	}

	public static void setSangsangRate(float min, float max) {
		sangsangMinRate = min;
		sangsangMaxRate = max;
	}

	public static void setMaxRate(Map<String, Float> maxRate) {
		CompanyCustomAction.maxRate = maxRate;
	}

	public static float getSangsangMaxRate() {
		return sangsangMaxRate;
	}

	public static float getSangsangMinRate() {
		return sangsangMinRate;
	}

	public static float getPlayerMaxRate() {
		return playerMaxRate;
	}

	public static float getPlayerMinRate() {
		return playerMinRate;
	}

	public static boolean isPlayerSpeedKeep() {
		return playerSpeedKeep;
	}

    public static boolean isAutoPlayOver() {
        return autoPlayOver;
    }

    public static void setAutoPlayOver(boolean autoPlayOver) {
        CompanyCustomAction.autoPlayOver = autoPlayOver;
    }

    public static void setPlayerSpeedKeep(boolean playerSpeedKeep) {
		CompanyCustomAction.playerSpeedKeep = playerSpeedKeep;
	}

	public static void setHiddenPassCheckPlayRate(boolean hidden) {
		hiddenPassCheckPlayRate = hidden;
	}

	public static boolean isHiddenPassCheckPlayRate() {
		return hiddenPassCheckPlayRate;
	}

	public static void setPassCheckCourseCdList(List<String> list) {
		passCheckCourseCdList = list;
	}

	public static boolean isPassCheckCourse(String courseCd) {
		return passCheckCourseCdList != null && passCheckCourseCdList.contains(courseCd);
	}

	/**
	 * 돌발 퀴즈에 대한 control flag 설정
     */
	public static void setAccidentQuizCustom(boolean accidentQuizControl) {
		CompanyCustomAction.accidentQuizControl = accidentQuizControl;
	}


	/**
	 * accidentQuizControl 에 대한 flag 체크
	 * return true : 돌발퀴즈가 사라진다.
	 * return false : 정상적으로 돌발퀴즈를 진행할 수 있다.
     */
	public static boolean hadAccidentQuizControl() {
		return accidentQuizControl;
	}

	public static void setRealTimeProgressImagine(boolean realTimeProgressImagine) {
		CompanyCustomAction.realTimeProgressImagine = realTimeProgressImagine;
	}

	public static boolean isRealTimeProgressImagine() {
		return realTimeProgressImagine;
	}

	public static void setWhereShowPrivateInfoAgree(String where) {
		whereShowPrivateInfoAgree = where;
	}

	public static String getWhereShowPrivateInfoAgree() {
		return whereShowPrivateInfoAgree;
	}

	public static boolean isNeedShowMobileDataWarnPopup(Context context) {
		final PlayerPreference preference = new PlayerPreference(context);
		// For packages matched by isExcludedPackage, the warning is shown only once: the first
		// call records it in preferences and returns true, and later calls return false. Every
		// other package always gets true.
		if(isExcludedPackage(context.getPackageName()))
			if(!preference.isShowPopupUseMobiledata()) {
				preference.setShowPopupUseMobiledata();
				return true;
			}
			else	return false;
		else	return true;
	}

	public static boolean isExcludedPackage(String packageName) {
		// Lower-casing makes the substring match case-insensitive; a null or empty name gives
		// false.
		if(!TextUtils.isEmpty(packageName))
			packageName = packageName.toLowerCase();
		else return false;
		return packageName.contains("lgchem");
	}

	/**
	 * Delays are in seconds: 10 * 60 = 600 and 3 * 60 = 180.
	 */
	private static final long ALERT_NO_SCORE = 10 * 60;
	private static final long ALERT_SCORE_IS_SMALL = 3 * 60;
	public static long getAlertSec(String courseCd) {
		// The course code must parse as an integer, or Integer.valueOf throws
		// NumberFormatException. The first group returns 180, the second returns 600, and any
		// other code returns 0.
		switch(Integer.valueOf(courseCd)) {
			case 29262:
			case 29263:
			case 29264:
			case 29265:
				return ALERT_SCORE_IS_SMALL;

			case 19159:
			case 19160:
			case 19161:
			case 19162:
			case 19163:
			case 19164:
			case 19165:
			case 19166:
			case 19167:
			case 19222:
				return ALERT_NO_SCORE;

			default: return 0;
		}
	}
}
