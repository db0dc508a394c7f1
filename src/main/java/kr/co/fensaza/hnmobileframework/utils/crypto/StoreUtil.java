package kr.co.fensaza.hnmobileframework.utils.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AndroidKeyStore 의 AES 키로 문자열 암/복호화 (결과: Base64(IV 길이 + IV + 암호문)).
 * KeyStore 를 쓸 수 없는 환경이면 단말 키 암호화(CryptoUtil.device*)를 쓴다.
 */
public class StoreUtil {
    private static final String TAG = "StoreUtil";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String ALIAS = "HNStoreUtilKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static StoreUtil instance;

    private final Context context;

    private StoreUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StoreUtil getInstance(Context context) {
        if (instance == null) instance = new StoreUtil(context);
        return instance;
    }

    public String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) return "";
        SecretKey key = getKey();
        if (key == null) return CryptoUtil.deviceEncrypt(context, plain);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buffer = ByteBuffer.allocate(1 + iv.length + encrypted.length);
            buffer.put((byte) iv.length).put(iv).put(encrypted);
            return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt fail", e);
            return "";
        }
    }

    public String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) return "";
        SecretKey key = getKey();
        if (key == null) return CryptoUtil.deviceDecrypt(context, encrypted);
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encrypted, Base64.NO_WRAP));
            byte[] iv = new byte[buffer.get()];
            buffer.get(iv);
            byte[] body = new byte[buffer.remaining()];
            buffer.get(body);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt fail", e);
            return "";
        }
    }

    private SecretKey getKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            keyStore.load(null);
            if (keyStore.containsAlias(ALIAS)) {
                return ((KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS, null)).getSecretKey();
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            Log.w(TAG, "AndroidKeyStore unavailable: " + e);
            return null;
        }
    }
}
