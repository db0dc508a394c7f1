package fensaza.library;

import android.os.Bundle;

/**
 * Bundle 값 읽기. 키가 없거나 형이 달라 변환할 수 없으면 기본값.
 * (같은 값이 String 또는 int 로 올 수 있어 서로 변환한다)
 */
public class BundleUtility {

	public static String getValue(Bundle bundle, String key, String defaultValue) {
		Object value = get(bundle, key);
		if (value == null) return defaultValue;
		return String.valueOf(value);
	}

	public static int getValue(Bundle bundle, String key, int defaultValue) {
		Object value = get(bundle, key);
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static boolean getValue(Bundle bundle, String key, boolean defaultValue) {
		Object value = get(bundle, key);
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof String) {
			String s = ((String) value).trim();
			if ("true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s)) return true;
			if ("false".equalsIgnoreCase(s) || "N".equalsIgnoreCase(s)) return false;
		}
		return defaultValue;
	}

	private static Object get(Bundle bundle, String key) {
		if (bundle == null || key == null || !bundle.containsKey(key)) return null;
		return bundle.get(key);
	}
}
