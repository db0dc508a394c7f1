package fensaza.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import fensaza.SharedPreference.AppPreference;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StorageType;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import kr.co.fensaza.hnmobileframework.base.HNApplication;
import kr.co.fensaza.mlccustom.company.DomainCustom;

/**
 * 플레이어 / 다운로드 공통 유틸
 */
public class Utilities {
	public static final String PLAYER_MODULE_NAME = "HDRM";
	public static final String DOWNLOAD_DIR_NAME = "download";
	public static final String MOVIE_EXTENSION = ".mp4";

	// external_memory 컬럼 값
	public static final String MEMORY_INTERNAL = "1";
	public static final String MEMORY_EXTERNAL = "2";

	//region 다운로드 경로

	/* 다운로드 파일 경로 : <root>/<folderName>/<fileName>.mp4 */
	public static String getDownloadPullPath(Context context, String folderName, String fileName) {
		File dir = new File(getDownloadRootDir(context), folderName);
		if (!dir.exists()) dir.mkdirs();
		return new File(dir, fileName + MOVIE_EXTENSION).getAbsolutePath();
	}

	/* 모듈(프레임별) 다운로드 파일 경로 : <root>/<folderName>/<fileName>_<frameNo>.mp4 */
	public static String getDownloadPullPath(Context context, String folderName, String fileName, String frameNo) {
		return getDownloadPullPath(context, folderName, fileName + "_" + frameNo);
	}

	/* 다운로드 루트 : 외부(이동식) 메모리 설정이고 사용 가능하면 외부, 아니면 내부 */
	public static String getDownloadRootDir(Context context) {
		File root;
		if (MEMORY_EXTERNAL.equals(getExternalMemorySettingValue(context))) {
			root = new File(context.getExternalFilesDirs(null)[1], DOWNLOAD_DIR_NAME);
		} else {
			root = new File(context.getFilesDir(), DOWNLOAD_DIR_NAME);
		}
		if (!root.exists()) root.mkdirs();
		return root.getAbsolutePath();
	}

	/* 이동식(외부) 메모리 사용 가능 여부 */
	public static boolean getExternalMemoryCheck(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs == null || dirs.length < 2 || dirs[1] == null) return false;
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]));
	}

	/* 현재 저장 위치 값 (DB external_memory) : "2" 외부, "1" 내부 */
	public static String getExternalMemorySettingValue(Context context) {
		if (new AppPreference(context).getStorageType() == StorageType.EXTERNAL && getExternalMemoryCheck(context)) {
			return MEMORY_EXTERNAL;
		}
		return MEMORY_INTERNAL;
	}

	/* 다운로드 받은 파일이 하나라도 있는지 */
	public static boolean isDownloadFile(Context context) {
		for (String path : new SQLiteManager(context).getDownloadCourseSangsangaList()) {
			if (new File(path).exists()) return true;
		}
		return false;
	}

	/* 모듈(프레임별) 다운로드는 HDRM 플레이어에서만 지원 */
	public static boolean isModuleDownload(Context context) {
		return isHdrmPlayer();
	}

	public static boolean isHdrmPlayer() {
		return PLAYER_MODULE_NAME.equals(getPlayerModuleName());
	}

	public static String getPlayerModuleName() {
		return PLAYER_MODULE_NAME;
	}

	public static String[] getDownloadPermission() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
		}
		return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
	//endregion

	/* 모바일 주소(m., m2.)를 웹 주소(w., w2.)로 바꾼다. 별도 CDN 을 쓰는 업체는 그대로 */
	public static String urlPrefixChange(String url, int companySeq) {
		if (TextUtils.isEmpty(url) || DomainCustom.valueOf(companySeq) != DomainCustom.NORMAL) {
			return url;
		}
		return url.replace("http://m2.", "http://w2.").replace("http://m.", "http://w.")
				.replace("https://m2.", "https://w2.").replace("https://m.", "https://w.");
	}

	/* 플로팅 플레이어 크기 {width, height} (16:9) */
	public static int[] getFloatingViewSize(Activity activity, float widthRate) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * widthRate);
		int height = width * 9 / 16;
		return new int[]{width, height};
	}

	//region 날짜 / 시간

	public static String getFormattedDateString(String date, String fromFormat, String toFormat) {
		if (TextUtils.isEmpty(date)) return "";
		try {
			Date d = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date);
			return new SimpleDateFormat(toFormat, Locale.getDefault()).format(d);
		} catch (Exception e) {
			return date;
		}
	}

	public static String GetFormattedDateString(Context context, Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/* 학습 종료일(yyyy-MM-dd)까지 남은 일수. 종료일 당일은 0, 지나면 음수 */
	public static long getRemainStudyDate(String endDate) {
		try {
			Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate);
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			long diff = end.getTime() - today.getTimeInMillis();
			return Math.round(diff / (24d * 60 * 60 * 1000));
		} catch (Exception e) {
			return -1;
		}
	}

	/* "yyyy-MM-dd HH:mm:ss[.SSS]" -> 초 단위 millis */
	public static long GetDateToMill(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/* "yyyy-MM-dd HH:mm:ss.SSS" (Timestamp) -> millis */
	public static long GetDateSSSToMill(String date) {
		try {
			return Timestamp.valueOf(date).getTime();
		} catch (Exception e) {
			return GetDateToMill(date);
		}
	}

	/* 재생 시간 표시. isShort 이면 1시간 미만은 mm:ss, 아니면 항상 HH:mm:ss */
	public static String GetTimeString(long millis, boolean isShort) {
		long totalSec = Math.max(0, millis / 1000);
		long hour = totalSec / 3600;
		long min = (totalSec % 3600) / 60;
		long sec = totalSec % 60;
		if (isShort && hour == 0) {
			return String.format(Locale.US, "%02d:%02d", min, sec);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
	}
	//endregion

	/* 단말 IPv4 주소, 없으면 "" */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/* WebView UserAgent 뒤에 붙는 앱 정보 */
	public static String getAgentString() {
		String app = "";
		Context context = HNApplication.baseContext;
		if (context != null) {
			try {
				app = context.getPackageName() + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " ";
			} catch (Exception e) {
				app = context.getPackageName() + " ";
			}
		}
		return app + "Android/" + Build.VERSION.RELEASE + " Player/" + PLAYER_MODULE_NAME;
	}

	//region 타이틀바
	public static void changeTitlebarColor(Activity activity, int layoutId, int textId) {
		TextView title = (TextView) activity.findViewById(textId);
		if (title != null) title.setTextColor(Color.BLACK);
	}

	public static void changeTitlebarColor(Activity activity, int layoutId, int textId, int color) {
		View layout = activity.findViewById(layoutId);
		if (layout != null) layout.setBackgroundColor(color);
		TextView title = (TextView) activity.findViewById(textId);
		if (title != null) title.setTextColor(Color.WHITE);
	}
	//endregion
}
