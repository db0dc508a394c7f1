package fensaza.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fensaza.SharedPreference.AppPreference;
import fensaza.net.Network;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * 재생 / 다운로드 전 네트워크 상태 확인과 안내 문구.
 * getNetworkSettings 결과:
 *  -1 : 네트워크 없음 (안내 후 중단)
 *   0 : WiFi (바로 진행)
 *   1 : 모바일 데이터, 3G/LTE 동영상 재생 허용 안 함 (안내 후 중단)
 *   2 : 모바일 데이터, 데이터프리 (바로 진행)
 *   3 : 모바일 데이터, 해외 로밍 중 (안내 후 중단)
 *   4 : 모바일 데이터, 재생 허용 (요금 안내 후 진행)
 */
public class PlayerMessageUtility {
	public static final int NO_NETWORK = -1;
	public static final int WIFI = 0;
	public static final int MOBILE_NOT_ALLOWED = 1;
	public static final int MOBILE_DATA_FREE = 2;
	public static final int MOBILE_ROAMING = 3;
	public static final int MOBILE_CONFIRM = 4;

	public static int getNetworkSettings(Context context) {
		Network.STATUS status = new Network(context).getNetworkType();
		if (status == Network.STATUS.OFFLINE) return NO_NETWORK;
		if (status == Network.STATUS.WIFI) return WIFI;

		if (new LoginPreference(context).isUseDataFree()) return MOBILE_DATA_FREE;
		if (isRoaming(context)) return MOBILE_ROAMING;
		if (!new AppPreference(context).isAllowPlayMovie()) return MOBILE_NOT_ALLOWED;
		return MOBILE_CONFIRM;
	}

	private static boolean isRoaming(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isRoaming();
	}

	public static String getPlayMessage(Context context, int networkSetting) {
		switch (networkSetting) {
			case NO_NETWORK:
				return "네트워크에 연결되어 있지 않습니다.\n네트워크 연결 상태를 확인해 주세요.";
			case MOBILE_NOT_ALLOWED:
				return "3G/LTE 환경에서 동영상 재생이 허용되어 있지 않습니다.\n설정 메뉴에서 3G/LTE 동영상 재생을 허용해 주세요.";
			case MOBILE_ROAMING:
				return "해외 로밍 중에는 동영상을 재생할 수 없습니다.";
			case MOBILE_CONFIRM:
				return "3G/LTE 환경에서 재생하면 데이터 요금이 발생할 수 있습니다.";
			default:
				return "";
		}
	}

	public static String getDownloadMessage(Context context, int networkSetting) {
		switch (networkSetting) {
			case NO_NETWORK:
				return "네트워크에 연결되어 있지 않습니다.\n네트워크 연결 상태를 확인해 주세요.";
			case MOBILE_NOT_ALLOWED:
				return "3G/LTE 환경에서 다운로드가 허용되어 있지 않습니다.\n설정 메뉴에서 3G/LTE 동영상 재생을 허용해 주세요.";
			case MOBILE_ROAMING:
				return "해외 로밍 중에는 다운로드할 수 없습니다.";
			case MOBILE_CONFIRM:
				return "3G/LTE 환경에서 다운로드하면 데이터 요금이 발생할 수 있습니다.";
			default:
				return "";
		}
	}

	public static String getNetworkChangeMessage(Context context, int networkSetting) {
		switch (networkSetting) {
			case NO_NETWORK:
				return "네트워크 연결이 끊어졌습니다.";
			case MOBILE_NOT_ALLOWED:
				return "3G/LTE 네트워크로 변경되었습니다.\n데이터 요금이 발생할 수 있습니다. 3G/LTE 동영상 재생을 허용하고 계속하시겠습니까?";
			case MOBILE_ROAMING:
				return "해외 로밍 네트워크로 변경되었습니다.\n높은 데이터 요금이 발생할 수 있습니다. 계속하시겠습니까?";
			case MOBILE_CONFIRM:
				return "3G/LTE 네트워크로 변경되었습니다.\n데이터 요금이 발생할 수 있습니다.";
			default:
				return "";
		}
	}

	/* 3G/LTE 동영상 재생 허용 */
	public static void setOnMovieStatus(Context context) {
		new AppPreference(context).setAllowPlayMovie(true);
	}
}
