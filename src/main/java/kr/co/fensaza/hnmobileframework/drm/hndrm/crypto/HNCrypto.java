/*
 * Wraps Android Keystore crypto around one alias, keyAlias, which both the RSA and AES paths look
 * up. RSA encryption uses a public key read from an internal-storage file, and decryption uses the
 * matching keystore private key. AES-GCM uses a keystore secret key. The encryptData/decryptData
 * overloads retry the single-shot cipher methods. Those fetch keys through getPublicKey,
 * getPrivateKey2 and getSecretKey2, which load an existing key or create one on first use. Cipher
 * failures are not thrown: they are logged through HNLogMgr and returned as null or "", so callers
 * must check results.
 */
package kr.co.fensaza.hnmobileframework.drm.hndrm.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

import kr.co.fensaza.hnmobileframework.base.HNApplication;
import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.hnmobileframework.utils.HNFileUtils;

/**
 * Crypto 관련 클래스
 */
public class HNCrypto {
    /**
     * Static name of the file holding the X.509-encoded public key, so every instance reads and
     * writes the same file whatever its keyAlias.
     */
    public static final String PUBLIC_KEY_FILENAME = "_HNDRM.key";

    /**
     * Entry name used for key generation and lookup in AndroidKeyStore.
     */
    public String keyAlias;
    public Context context;

    public HNCrypto(Context context, String keyAlias) {
        this.context = context;
        this.keyAlias = keyAlias;
    }

    /**
     * Calls encryptRsa up to aesCipherRetryCount times and stops at the first non-empty result.
     * With count 3 and a first attempt returning null, the second attempt's bytes are returned and
     * the third never runs. A count of zero or less returns null without trying.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] encryptData(String data, int aesCipherRetryCount) {
        byte[] result = null;
        int count = aesCipherRetryCount;

        for (int i = 0; i < count; i++) {
            result = encryptRsa(data);

            if (result != null && result.length > 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Retries decryptRsa in the same way. A plaintext that really is the empty string is
     * indistinguishable from failure, so it is retried all count times and "" is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public String decryptData(byte[] secret, int aesDecipherRetryCount) {
        String result = "";
        int count = aesDecipherRetryCount;
        for (int i = 0; i < count; i++) {
            result = decryptRsa(secret);

            if (result != null && !"".equals(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * The caller allocates iv, and each attempt of encryptAes copies its generated IV into it. The
     * loop stops right after a successful attempt, so on success iv belongs to the returned
     * ciphertext and must be stored with it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public byte[] encryptData(String data, byte[] iv, int aesCipherRetryCount) {
        byte[] result = null;
        int count = aesCipherRetryCount;

        for (int i = 0; i < count; i++) {
            result = encryptAes(data, iv);

            if (result != null && result.length > 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Needs the IV that encryptData recorded for this ciphertext. A different IV makes GCM tag
     * checking fail on every attempt, so "" is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public String decryptData(byte[] secret, byte[] iv, int aesDecipherRetryCount) {
        String result = "";
        int count = aesDecipherRetryCount;
        for (int i = 0; i < count; i++) {
            result = decryptAes(secret, iv);

            if (result != null && !"".equals(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * 개인키를 이용하여 RSA 복호화 수행
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final String decryptRsa(byte[] data) {
        // Stays "" when any step below throws, which is what the retry loop in decryptData treats
        // as failure.
        String result = "";
        try {
            Cipher outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // getPrivateKey2 yields null when the alias has no entry; init then throws and the
            // catch below returns "".
            outCipher.init(Cipher.DECRYPT_MODE, getPrivateKey2());
            result = new String(outCipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg;
            // Prefers the localized message and falls back to the plain one; both may be null, in
            // which case null is logged.
            errorMsg = (e.getLocalizedMessage() == null) ? e.getMessage() : e.getLocalizedMessage();
            Map<String, Object> param = new HashMap<>();
            param.put("error", errorMsg);
            // Uses the application-wide base context rather than this instance's context.
            HNLogMgr.getInstance(HNApplication.baseContext).sendLog("_ERROR_", "RSA 복호화 에러", "CryptoRSADecryptError", param);
        }

        return result;
    }

    /**
     * 공개키를 이용하여 RSA 암호화 수행
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final byte[] encryptRsa(String data) {
        // Stays null on failure; encryptData checks for null or zero length.
        byte[] result = null;

        try {
            Cipher outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // getPublicKey may generate and store a new key pair on first use, so this call can be
            // slow once.
            outCipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            // PKCS#1 v1.5 limits plaintext to the key size in bytes minus 11. Longer UTF-8 input
            // makes doFinal throw, and null is returned.
            result = outCipher.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg;
            errorMsg = (e.getLocalizedMessage() == null) ? e.getMessage() : e.getLocalizedMessage();
            Map<String, Object> param = new HashMap<>();
            param.put("error", errorMsg);
            HNLogMgr.getInstance(HNApplication.baseContext).sendLog("_ERROR_", "RSA 암호화 에러", "CryptoRSAEncryptError", param);
        }

        return result;
    }

    /**
     * AES 복호화 수행
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final String decryptAes(byte[] data, byte[] iv) {
        String result = "";

        try {
            Cipher outCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128-bit tag; a wrong IV, key or altered ciphertext makes doFinal throw during tag
            // verification, yielding "".
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, iv);
            outCipher.init(Cipher.DECRYPT_MODE, getSecretKey2(), ivSpec);
            result = new String(outCipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg;
            errorMsg = (e.getLocalizedMessage() == null) ? e.getMessage() : e.getLocalizedMessage();
            Map<String, Object> param = new HashMap<>();
            param.put("error", errorMsg);
            HNLogMgr.getInstance(HNApplication.baseContext).sendLog("_ERROR_", "AES 복호화 에러", "CryptoAESDecryptError", param);
        }

        return result;
    }

    /**
     * AES 암호화 수행, 생성된 IV는 iv 배열에 복사
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final byte[] encryptAes(String data, byte[] iv) {
        byte[] result = null;

        try {
            Cipher outCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No parameters are passed, so the provider generates the IV itself, and getIV reads
            // it back.
            outCipher.init(Cipher.ENCRYPT_MODE, getSecretKey2());
            // iv must be at least as long as the generated IV. A shorter array makes arraycopy
            // throw, which is caught, and null is returned before anything is encrypted.
            System.arraycopy(outCipher.getIV(), 0, iv, 0, outCipher.getIV().length);
            result = outCipher.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg;
            errorMsg = (e.getLocalizedMessage() == null) ? e.getMessage() : e.getLocalizedMessage();
            Map<String, Object> param = new HashMap<>();
            param.put("error", errorMsg);
            HNLogMgr.getInstance(HNApplication.baseContext).sendLog("_ERROR_", "AES 암호화 에러", "CryptoAESEncryptError", param);
        }

        return result;
    }

    /**
     * AndroidKeyStore를 조회하여 SecretKey를 추출
     */
    public final SecretKey loadSecretKey() {
        SecretKey securitySecretKey = null;
        try {
            // load(null) is required before use; AndroidKeyStore takes no input stream.
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(keyAlias, null);
            securitySecretKey = secretKeyEntry.getSecretKey();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, including ones not caught above, such
            // as a cast failure or a null entry for a missing alias, so the method returns null in
            // those cases.
            return securitySecretKey;
        }
    }

    /**
     * AndroidKeyStore에 해당 alias의 키가 있는지 확인
     */
    public final boolean hasKeyEntry() {
        boolean hasKeyEntry = false;

        try {
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);
            // isKeyEntry is true for both secret-key and private-key entries, so it does not tell
            // which kind the alias holds.
            hasKeyEntry = mKeyStore.isKeyEntry(keyAlias);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return hasKeyEntry;
    }

    /**
     * AndroidKeyStore에서 Private Key를 추출
     */
    public final PrivateKey loadPrivateKey() {
        PrivateKey privateKeyObj = null;

        try {
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);

            // Guards the cast below so a missing alias returns null instead of dereferencing a
            // null entry.
            if (mKeyStore.isKeyEntry(keyAlias)) {
                KeyStore.PrivateKeyEntry prvKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(keyAlias, null);
                privateKeyObj = prvKeyEntry.getPrivateKey();
            }

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        return privateKeyObj;
    }

    /**
     * 내부 폴더에 등록된 공개키 파일을 이용하여 공개키를 추출
     */
    public final PublicKey loadPublicKeyFromFile() {
        PublicKey pubKey = null;

        // A missing file returns null, and the caller's cipher init then fails.
        if (!HNFileUtils.isFileExistInInternalStorage(context, PUBLIC_KEY_FILENAME)) {

            Log.d("drm", "Logical error !!!");
            return null;
        }

        // Expects the X.509 SubjectPublicKeyInfo bytes written by savePublicKey.
        byte[] encodedPublicKey = HNFileUtils.readFileAsByte(context, PUBLIC_KEY_FILENAME);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            // Malformed file contents end in InvalidKeySpecException, and null is returned.
            pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedPublicKey));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return pubKey;
    }

    /**
     * AndroidKeyStore에 RSA 키쌍과 인증서를 생성하고 공개키를 파일로 저장
     *
     * @return PublicKey (codec RSA)
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final PublicKey createRsaKeyPair() {
        PublicKey newPublicKey;
        try {
            // The certificate validity runs from now until ten years later.
            Calendar cal = Calendar.getInstance();
            Date now = cal.getTime();
            cal.add(Calendar.YEAR, 10);
            Date end = cal.getTime();

            // The keystore provider generates the pair and stores the private key and self-signed
            // certificate under keyAlias.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setStartDate(now)
                    .setEndDate(end)
                    .setSubject(new X500Principal(String.format("CN=%s", keyAlias)))
                    .setSerialNumber(BigInteger.ONE).build());

            // 개인키와 자체서명된 인증서 생성하면서 KeyStore에 저장
            KeyPair kp = kpg.generateKeyPair();

            // return public key
            newPublicKey = kp.getPublic();
            // Persists the public key so later getPublicKey calls read the file instead of
            // generating again.
            savePublicKey(newPublicKey);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Only these three checked exceptions map to null; others propagate to the caller.
            return null;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }

        return newPublicKey;
    }

    /**
     * AndroidKeyStore에 AES 키를 생성
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final SecretKey createAesKey() {
        try {
            Calendar cal = Calendar.getInstance();
            Date now = cal.getTime();
            cal.add(Calendar.YEAR, 10);
            Date end = cal.getTime();

            // The key is created inside AndroidKeyStore under keyAlias and becomes visible to
            // hasKeyEntry on later calls.
            KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Only encryption and decryption are allowed, with GCM mode and no padding. This must
            // match the "AES/GCM/NoPadding" transformation used by encryptAes and decryptAes, or
            // cipher init fails. The keystore rejects use outside the ten-year validity window.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeyValidityStart(now)
                    .setKeyValidityEnd(end)
                    .build();
            kg.init(keyGenParameterSpec);
            // The new key is returned directly, so the first caller needs no keystore lookup.
            return kg.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 내부저장소에 공개키 파일이 있는지 확인
     */
    public final boolean hasPublicKeyFile() {
        // Checks only that the file exists, not that it matches the keystore private key.
        return HNFileUtils.isFileExistInInternalStorage(context, PUBLIC_KEY_FILENAME);
    }

    /**
     * 공개키를 파일로 저장
     */
    public final void savePublicKey(PublicKey publicKey) {
        // An RSA public key's getEncoded is already X.509 form, so the bytes written equal the
        // key's standard encoding.
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
        // The old file is removed first. If the write below is skipped, no file remains, and the
        // next getPublicKey generates a new key pair.
        HNFileUtils.deleteFile(context, PUBLIC_KEY_FILENAME);
        // The file is written only when isExternalStorageWritable reports true; otherwise an error
        // is only logged.
        if (HNFileUtils.isExternalStorageWritable()) {
            HNFileUtils.makeFile(context, PUBLIC_KEY_FILENAME, x509EncodedKeySpec.getEncoded());
        } else {
            Log.e("drm", "쓰기 실패");
        }
    }

    /**
     * 내부 폴더에 등록된 공개키 파일 또는 생성된 공개키를 반환
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final PublicKey getPublicKey() {
        // If the file exists it is read; otherwise createRsaKeyPair generates a pair under
        // keyAlias and writes the file. Encryption with this key only decrypts if the file and the
        // keystore private key come from the same generation.
        return (hasPublicKeyFile()) ? loadPublicKeyFromFile() : createRsaKeyPair();
    }

    /**
     * AndroidKeyStore에 등록된 개인키를 반환
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final PrivateKey getPrivateKey2() {
        // Returns null when the alias holds no entry.
        return loadPrivateKey();
    }

    /**
     * AndroidKeyStore에 등록된 AES 키 또는 새로 생성된 AES 키를 반환
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final SecretKey getSecretKey2() {
        // On a fresh install the first call finds no entry and creates the key. Later calls load
        // it, so ciphertext keeps decrypting while the entry exists.
        return (hasKeyEntry()) ? loadSecretKey() : createAesKey();
    }
}
