/*
 * Stores a media file in a protected format and reads it back: an 8-byte prefix, a 5-digit
 * zero-padded length, a JSON info block, the AES-encrypted first 1000 bytes of the source, then
 * the rest of the source unchanged. writeCurrentHdrmEncryptedBytes builds this layout. readDrmInfo
 * parses the header and adds derived offsets. The other readers build on readDrmInfo. The static
 * currentLocalFilepath and currentDrmInfo are shared by all callers, so the offset helpers act on
 * whichever file was last recorded there. Encryption and decryption need init to be called first
 * on the singleton.
 */
package fensaza.hdrm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import fensaza.Crypto.CryptoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HdrmManager {
    /**
     * Layout sizes: the header starts with DRM_PREFIX_BYTES_SIZE prefix bytes and
     * DRM_INFO_BYTES_LENGTH_SIZE ASCII digits, and only the first DRM_ENCRYPT_BYTES_SIZE bytes of
     * content are encrypted.
     */
    public final static int DRM_PREFIX_BYTES_SIZE = 8;
    public final static int DRM_INFO_BYTES_LENGTH_SIZE = 5;
    public final static int DRM_ENCRYPT_BYTES_SIZE = 1000;
    public final static int DRM_INFO_BYTES_MAX_SIZE = 1000;


    public final static String DRM_NAME = "hdrm";
    public final static String DRM_PREFIX = "NuvexDRM";
    public final static String DRM_CHARSET_NAME = "UTF-8";

    /**
     * Seed bytes set by init; encrypt and decrypt throw NoEncryptKeyException while this is null.
     */
    public byte[] key = null;
    /**
     * Empty means no file is selected; readDrmInfo replaces it after each successful parse, and
     * getHdrmContinueDownloadPosition sets it directly.
     */
    public static String currentLocalFilepath = "";
    public static JSONObject currentDrmInfo;

    /**
     * Returns the one shared instance, which the JVM creates on the first call through the holder
     * class.
     */
    public static HdrmManager get() {
        return HdrmManager.InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final HdrmManager instance = new HdrmManager();
    }

    public static byte[] aesEncrypt(byte[] encodeRules, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(encodeRules, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        byte[] encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    /**
     * Turns the seed into raw AES key bytes by seeding a SHA1PRNG SecureRandom and letting
     * KeyGenerator draw from it. The random source is picked by SDK level. Key size is tried as
     * 256, then 192, then 128 bits, so a platform that rejects larger sizes still gets a key.
     */
    public static byte[] generateAesKey(byte[] key) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom sr = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // setSeed is called before the generator draws any bytes, so the supplied seed is applied
        // before key generation.
        sr.setSeed(key);
        try {
            kgen.init(256, sr);
        } catch (Exception e1) {
            try {
                kgen.init(192, sr);
            } catch (Exception e2) {
                kgen.init(128, sr);
            }
        }
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();

        return raw;
    }

    public static byte[] aesDecrypt(byte[] encodeRules, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(encodeRules, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    /**
     * getBytes without a charset uses the platform default encoding, so the same string must be
     * passed on both the writing and the reading side.
     */
    public void init(String key) {
        this.key = key.getBytes();
    }

    public class NoEncryptKeyException extends Exception {

    }

    /**
     * Rebuilds the AES key from the seed on every call, then encrypts the data with it.
     */
    public byte[] encrypt(byte[] data) throws Exception {
        byte[] key = this.key;
        if(key == null) {
            throw new NoEncryptKeyException();
        }

        // 키 만들기
        byte[] encodeRules = generateAesKey(key);
        byte[] encryptedData = aesEncrypt(encodeRules, data);

        return encryptedData;
    }

    /**
     * Derives the key exactly as encrypt does, so decrypting only works after init was given the
     * same string that was used to encrypt.
     */
    public byte[] decrypt(byte[] encryptedData) throws Exception {
        byte[] key = this.key;
        if(key == null) {
            throw new NoEncryptKeyException();
        }

        // 키 만들기
        byte[] encodeRules = generateAesKey(key);
        byte[] decryptedData = aesDecrypt(encodeRules, encryptedData);

        return decryptedData;
    }

    /**
     * Check to see if the file in filepath is a valid HDRM file.
     */
    public static boolean isRightDrmFile(String filepath) {
        boolean isRightDrm = false;

        byte[] bytes = new byte[DRM_PREFIX_BYTES_SIZE];
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(filepath));
            inputStream.read(bytes, 0, DRM_PREFIX_BYTES_SIZE);

            String prefix = new String(bytes, DRM_CHARSET_NAME);
            if (prefix.equalsIgnoreCase(DRM_PREFIX)) {
                isRightDrm = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isRightDrm;
    }

    /**
     * Reads the DRM header of the file and adds the computed metadata lengths.
     *
     * @param filepath
     * @return drm info, or null if the file has no DRM prefix or cannot be read
     */
    public static JSONObject readDrmInfo(String filepath) {

        JSONObject jsonInfo = null;

        FileInputStream inputStream = null;

        String jsonText;

        int drmInfoBytesLength = 0;

        byte[] bytesDrmPrefix;
        byte[] bytesDrmInfoLength;
        byte[] bytesDrmInfo;
        try {
            bytesDrmPrefix = new byte[DRM_PREFIX_BYTES_SIZE];

            inputStream = new FileInputStream(new File(filepath));
            inputStream.read(bytesDrmPrefix, 0, DRM_PREFIX_BYTES_SIZE);

            String strDrmPrefix = new String(bytesDrmPrefix, DRM_CHARSET_NAME);

            if (!strDrmPrefix.equalsIgnoreCase(DRM_PREFIX)) {
                return null;
            }

            bytesDrmInfoLength = new byte[DRM_INFO_BYTES_LENGTH_SIZE];
            inputStream.read(bytesDrmInfoLength, 0, DRM_INFO_BYTES_LENGTH_SIZE);
            String strDrmInfoLength = new String(bytesDrmInfoLength, DRM_CHARSET_NAME);
            // The length field must be plain decimal digits, e.g. "00300" gives 300 bytes of JSON.
            drmInfoBytesLength = Integer.parseInt(strDrmInfoLength);

            bytesDrmInfo = new byte[drmInfoBytesLength];
            inputStream.read(bytesDrmInfo, 0, drmInfoBytesLength);

            jsonText = new String(bytesDrmInfo, DRM_CHARSET_NAME);
            // trim removes surrounding whitespace from the JSON text before parsing.
            jsonInfo = new JSONObject(jsonText.trim());
            jsonInfo.put("drminfo_bytes_length", drmInfoBytesLength);
            // Offset where the encrypted block starts, e.g. a 300-byte JSON gives 8 + 5 + 300 =
            // 313.
            jsonInfo.put("hdrm_metadata_length", DRM_PREFIX_BYTES_SIZE + DRM_INFO_BYTES_LENGTH_SIZE + drmInfoBytesLength);

            // How much longer the encrypted block is than the plain bytes it holds, e.g. 1008
            // encrypted and 1000 decrypted give 8.
            int over_encrypted_bytes_length_diff = jsonInfo.getInt("encrypted_bytes_length") - jsonInfo.getInt("decrypted_bytes_length");
            jsonInfo.put("hdrm_over_encrypted_bytes_length", over_encrypted_bytes_length_diff);
            // Difference between the on-disk size and the source size, e.g. 313 + 8 = 321 bytes.
            jsonInfo.put("hdrm_metadata_length_with_over_encrypted_bytes_length",
                    DRM_PREFIX_BYTES_SIZE + DRM_INFO_BYTES_LENGTH_SIZE + drmInfoBytesLength + over_encrypted_bytes_length_diff);

            // The shared state is updated only when every field above parsed. If the length keys
            // are missing, the JSON exception skips this step, but the partly filled object is
            // still returned.
            currentLocalFilepath = filepath;
            currentDrmInfo = jsonInfo;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonInfo;
    }

    /**
     * Read the currently played hdrm data.
     */
    public byte[] readCurrentHdrmDecryptedBytes() {
        byte[] bytesDecrypted = null;

        try {

            if ("".equals(currentLocalFilepath)) {
                return null;
            }
            JSONObject jsonDrmInfo = HdrmManager.readDrmInfo(currentLocalFilepath);
            if (jsonDrmInfo == null) {
                return null;
            }

            FileInputStream inputSteam = new FileInputStream(new File(currentLocalFilepath));
            // Skips only the header; the encrypted block starts right after it.
            inputSteam.skip(jsonDrmInfo.getInt("hdrm_metadata_length"));

            int encrypted_bytes_length = jsonDrmInfo.getInt("encrypted_bytes_length");
            byte[] encryptedBytes = new byte[encrypted_bytes_length];
            inputSteam.read(encryptedBytes, 0, encrypted_bytes_length);
            bytesDecrypted = decrypt(encryptedBytes);

            threadSleep(200);

            inputSteam.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesDecrypted;
    }

    /**
     * Returns true when the file has no readable header or when any step fails, so only a
     * readable, differing udid gives false; the comparison ignores case.
     */
    public static boolean isEqualDeviceUUID(Context context, File file, String udspv) {
        boolean isEqual = true;
        try {

            JSONObject json = HdrmManager.readDrmInfo(file.getAbsolutePath());
            if (json == null)
                return isEqual;

            isEqual = json.getString("udid").equalsIgnoreCase(HdrmManager.getUDID(context, udspv));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isEqual;
    }

    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left-justifies s in a field of padSize characters, filling with trailing spaces.
     */
    public static String padRight(String s, int padSize) {
        return String.format("%1$-" + padSize + "s", s);
    }

    /**
     * Zero-pads on the left, e.g. (300, 5) gives "00300"; values with more digits than padSize are
     * not cut.
     */
    public static String padLeftZero(int intValue, int padSize) {
        return String.format("%0" + padSize + "d", intValue);
    }

    public static String getDateTimeStringNow() {
        return getDateTimeString(getDateTimeNow());
    }

    public static Date getDateTimeNow() {
        return new Date(System.currentTimeMillis());
    }

    public static String getDateTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date);
    }

    /**
     * Prefers the source size stored in the header and falls back to the length on disk for files
     * without a header.
     */
    public static long getRawFileLen(File proxyRequestFile) {
        long rawFileLen = proxyRequestFile.length();

        JSONObject json = HdrmManager.readDrmInfo(proxyRequestFile.getAbsolutePath());

        if (json == null)
            return rawFileLen;

        try {
            rawFileLen = json.getLong("raw_file_bytes_length");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rawFileLen;
    }

    /**
     * Maps the local file's size to the byte offset in the source where a download should resume.
     * Files under 2000 bytes are deleted and recreated empty, so resumption restarts at 0. For
     * larger files the path is recorded first because the offset helper reads
     * currentLocalFilepath. Example: 5321 bytes on disk minus 321 overhead gives 5000.
     */
    public static long getHdrmContinueDownloadPosition(String localFilepath) {

        File f = new File(localFilepath);
        if (f.exists() && f.length() > 0 && f.length() < 2000) {
            f.delete();
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        long position = f.length();

        if (position > 0) {
            currentLocalFilepath = localFilepath;
            position -= getHdrmMetadataLengthWithOverEncryptedBytesLength();
        }

        return position;
    }

    /**
     * Offset where the unencrypted remainder starts in the current file, e.g. 313 + 1008 = 1321;
     * returns 0 when the header cannot be read.
     */
    public static int getHdrmMetadataLengthWithEncryptedBytesLength() {
        JSONObject json = HdrmManager.readDrmInfo(currentLocalFilepath);
        int n = 0;
        if (json != null)
            try {
                n = json.getInt("hdrm_metadata_length") + json.getInt("encrypted_bytes_length");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return n;
    }

    /**
     * Returns the on-disk overhead of the current file, or 0 when its header cannot be read.
     */
    public static int getHdrmMetadataLengthWithOverEncryptedBytesLength() {

        JSONObject json = HdrmManager.readDrmInfo(currentLocalFilepath);
        int n = 0;
        if (json != null)
            try {
                n = json.getInt("hdrm_metadata_length_with_over_encrypted_bytes_length");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return n;
    }

    /**
     * Based on the given parameters, the output is written to the randomAccess.
     *
     * @param bytes           Data matching the length.
     * @param length          Length of the data to be processed.
     * @param randomAccess    raw_file object.
     * @param rawFileBytesLen Source file size.
     */
    public void writeCurrentHdrmEncryptedBytes(final byte[] bytes, final int length, final RandomAccessFile randomAccess, Context context, long rawFileBytesLen,
                                        String udspv) throws Exception {
        try {
            JSONObject jsonDrmInfo;
            byte[] decrypted_999bytes = new byte[DRM_ENCRYPT_BYTES_SIZE];
            System.arraycopy(bytes, 0, decrypted_999bytes, 0, DRM_ENCRYPT_BYTES_SIZE);

            byte[] bytes2 = new byte[length - DRM_ENCRYPT_BYTES_SIZE];
            System.arraycopy(bytes, DRM_ENCRYPT_BYTES_SIZE, bytes2, 0, bytes2.length);

            // Encrypting before building the header lets encrypted_bytes_length record the real
            // cipher output size.
            byte[] encrypted_999bytes = encrypt(decrypted_999bytes);

            jsonDrmInfo = HdrmManager.makeDrmInfo(context, udspv);

            jsonDrmInfo.put("du_datetime", "");
            jsonDrmInfo.put("edit_datetime", "");

            jsonDrmInfo.put("decrypted_bytes_length", DRM_ENCRYPT_BYTES_SIZE);
            jsonDrmInfo.put("encrypted_bytes_length", encrypted_999bytes.length);
            jsonDrmInfo.put("raw_file_bytes_length", rawFileBytesLen);

            String drmInfoJsonText = jsonDrmInfo.toString();
            byte[] bytesDrmPrefix = HdrmManager.DRM_PREFIX.getBytes(HdrmManager.DRM_CHARSET_NAME);
            byte[] bytesDrmInfo = drmInfoJsonText.getBytes(HdrmManager.DRM_CHARSET_NAME);
            // The JSON length goes into exactly five digits, which readDrmInfo expects.
            byte[] bytesDrmInfoLength = HdrmManager.padLeftZero(bytesDrmInfo.length, HdrmManager.DRM_INFO_BYTES_LENGTH_SIZE).getBytes(HdrmManager.DRM_CHARSET_NAME);

            randomAccess.write(bytesDrmPrefix, 0, bytesDrmPrefix.length);
            randomAccess.write(bytesDrmInfoLength, 0, bytesDrmInfoLength.length);
            randomAccess.write(bytesDrmInfo, 0, bytesDrmInfo.length);

            randomAccess.write(encrypted_999bytes, 0, encrypted_999bytes.length);
            randomAccess.write(bytes2, 0, bytes2.length);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds the default header fields. The length fields are placeholders that the writer
     * overwrites; create_datetime uses the current time and udid is tied to this device.
     */
    public static JSONObject makeDrmInfo(Context context, String udspv) {

        JSONObject jsonDrmInfo = new JSONObject();
        try {
            jsonDrmInfo.put("company", "nuvex");
            jsonDrmInfo.put("version", "1.0");
            jsonDrmInfo.put("create_datetime", HdrmManager.getDateTimeStringNow());
            jsonDrmInfo.put("du_datetime", "");
            jsonDrmInfo.put("edit_datetime", "");
            jsonDrmInfo.put("udid", HdrmManager.getUDID(context, udspv));
            jsonDrmInfo.put("crypt_type", "AES256");

            jsonDrmInfo.put("encrypted_bytes_length", 0);
            jsonDrmInfo.put("decrypted_bytes_length", DRM_ENCRYPT_BYTES_SIZE);
            jsonDrmInfo.put("raw_file_bytes_length", 0L);

            jsonDrmInfo.put("title", "");
            jsonDrmInfo.put("mime_type", "mp4");
            jsonDrmInfo.put("device_os", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonDrmInfo;
    }

    public static String getUDID(Context context, String udspv) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Combines two 32-bit hash codes into a UUID: the udspv hash becomes the most significant
        // 64 bits and the device id hash the least, each sign-extended. The result changes if
        // either input string changes.
        return (new java.util.UUID(udspv.hashCode(), android_id.hashCode())).toString();
    }
}
