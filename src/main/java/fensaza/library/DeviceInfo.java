package fensaza.library;

import android.content.Context;
import android.text.TextUtils;

/**
 * 단말 정보
 */
public class DeviceInfo {
	// 에뮬레이터 가상 네트워크 대역
	public static final String EMULATOR_NETWORK_PREFIX = "10.0.2.";

	/* 개발용 로컬 단말(에뮬레이터 네트워크)인지. 일반 단말(WiFi 사설 IP 포함)은 false */
	public static boolean isLocalIp(Context context) {
		String ip = Utilities.getLocalIpAddress();
		return !TextUtils.isEmpty(ip) && ip.startsWith(EMULATOR_NETWORK_PREFIX);
	}
}
