package kr.co.fensaza.hnmobileframework.utils.crypto;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 문자열 암/복호화 유틸
 * - device* : 단말 고유값(ANDROID_ID)을 키로 사용하는 암호화 (DB, Preference 저장용)
 * - Encrypt/Decrypt : 단말과 무관한 기존(legacy) 암호화
 * 같은 입력은 항상 같은 결과를 만든다 (DB 조회 조건으로 사용되므로 IV 고정)
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String LEGACY_SALT = "FensazaMLC";

    /* 단말 키로 암호화 */
    public static String deviceEncrypt(Context context, String plain) {
        return encrypt(deviceKey(context), plain);
    }

    /* 단말 키로 복호화 */
    public static String deviceDecrypt(Context context, String encrypted) {
        return decrypt(deviceKey(context), encrypted);
    }

    /* 기존 방식 암호화 */
    public static String Encrypt(Context context, String plain) {
        return encrypt(legacyKey(context), plain);
    }

    /* 기존 방식 복호화 */
    public static String Decrypt(Context context, String encrypted) {
        return decrypt(legacyKey(context), encrypted);
    }

    private static byte[] deviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return sha256((androidId == null ? "" : androidId) + context.getPackageName());
    }

    private static byte[] legacyKey(Context context) {
        return sha256(LEGACY_SALT + context.getPackageName());
    }

    private static String encrypt(byte[] key, String plain) {
        if (TextUtils.isEmpty(plain)) return "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), iv(key));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt fail", e);
            return "";
        }
    }

    private static String decrypt(byte[] key, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) return "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), iv(key));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt fail", e);
            return "";
        }
    }

    private static IvParameterSpec iv(byte[] key) {
        return new IvParameterSpec(Arrays.copyOf(sha256(Base64.encodeToString(key, Base64.NO_WRAP)), 16));
    }

    private static byte[] sha256(String value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
