/*
 * Process-wide state kept in static fields: broadcast action strings, a notification id, the
 * current Company, a network-change flag and the current course position, with getters and setters
 * for each. It also has helpers for the app's external storage folder, showing or hiding the soft
 * keyboard, and the app icon resource. Because every field is static, a value set by one screen is
 * seen by all other code in the process until it is overwritten.
 */
package kr.co.CysaZo.Common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kr.co.CysaZo.Company.Company;

/**
 * ClassName     : AppMain
 * Description     : 전역변수를 관리
 */
public class AppMain
{
	/**
	 * These two strings match the Android system boot-completed and connectivity-change actions.
	 * The third is an app-specific action.
	 */
	public static final String eACTION_BOOT_COMPLETED   = "android.intent.action.BOOT_COMPLETED";
	public static final String eACTION_NETWORK_CHANGE           = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String eACTION_ALARM_SETTING    = "kr.co.CysaZo.action.ALARAM_SETTING";

    public static final int eNOTIFICATION_ALARM = 1000;

    /**
     * Null until some other code assigns it. getCompany_seq dereferences it, so it must be set
     * before that call.
     */
    public static Company CompanyInfo = null;

    /**
     * Kept as a string and empty until set.
     */
    public static String networkChangeYn = ""; // 네트워크 변경 여부

    /** 외장 메모리 중에 프로그램이 사용하는 폴더 리턴 */
    public static final String GetExternalDir()
    {
    	// Returns the external storage root plus a fixed subfolder. The trailing slash lets
    	// callers append a file name directly.
    	return Environment.getExternalStorageDirectory() + "/fensaza_mlc/";
    }

    /** 소프트 키보드 표시 여부 설정 */
    public static final void setSoftKeyboardVisible(View _view, boolean _flag)
    {
        // A null view makes this a no-op.
        if(_view == null) return;
        
        InputMethodManager imm = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(_flag)
        {
        	// Showing forces the keyboard open for this view. Hiding uses the view's window token
        	// with HIDE_NOT_ALWAYS.
        	imm.showSoftInput(_view, InputMethodManager.SHOW_FORCED);
        }
        else
        {
        	imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 앱 아이콘 파일 인덱스 반환
     *
     * @param context
     * @return int
     */
    public static int getApplicationIcon(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // The icon resource id from the manifest, or 0 when none is declared.
        return appInfo.icon;
    }

	/**
	 * Current course position. Its values are 0 and "" until a setter is called.
	 */
	public static int courseType = 0;
	public static int progressNo = 0;
	public static int frameNo = 0;
	public static String courseCd = "";
	public static String chapterNo = "";
	public static String reviewEndDate = "";
	public static String takeCourseSeq = "";

	public static int getCompany_seq() {
		return CompanyInfo.getSeq();
	}
    public static int getCourse_type() {
		return courseType;
	}
	public static void setCourse_type(int ctype) {
		courseType = ctype;
	}

	public static int getProgress_no() {
		return progressNo;
	}
	public static void setProgress_no(int pno) {
		progressNo = pno;
	}
	
	public static int getFrame_no() {
		return frameNo;
	}
	public static void setFrame_no(int fno)
	{
		frameNo = fno;
	}
    
    public static String getCourse_cd() {
    	return courseCd;
    }
    
    public static void setCourse_cd(String cCd) {
    	courseCd = cCd;
    }
    
    public static String getChapter_no() {
    	return chapterNo;
    }
    public static void setChapter_no(String ChapNo) {
    	chapterNo = ChapNo;
    }

    public static String getReviewEndDate()	{	return reviewEndDate;	}
	public static void setReviewEndDate(String data) { reviewEndDate = data; }

	public static String getTake_course_seq() {
		return takeCourseSeq;
	}
	public static void setTake_course_seq(String takeCouseSeq) {
		takeCourseSeq = takeCouseSeq;
	}

	public static String getNetworkChangeYn() {
		return networkChangeYn;
	}
	public static void setNetworkChangeYn(String change_yn) { networkChangeYn = change_yn; }

}
