package kr.co.CysaZo.hybridBridge.imagecache;

import java.security.MessageDigest;

/**
 * 이미지 캐시 키 유틸
 */
public class ImageCacheUtils {

	/** URL 을 파일명으로 쓸 수 있는 키로 (MD5 hex, 실패시 hashCode) */
	public static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
