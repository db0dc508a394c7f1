package fensaza.hdrm;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * HDRM V2 파일 관리 (Android N 이상에서 다운로드 한 파일)
 * 구성: "NuvexDR2" + 정보 길이(5자리) + 정보 json + 암호화된 앞 1000 bytes + 나머지 원본
 * V1(HdrmManager) 과 달리 암호 키를 따로 받지 않고, 파일 정보의 udid(기기+사용자)로 AES 키를 만든다.
 */
public class HdrmV2Manager {
    public final static String DRM_NAME = "hdrmv2";
    public final static String DRM_PREFIX = "NuvexDR2";
    public final static int DRM_PREFIX_BYTES_SIZE = 8;
    public final static int DRM_INFO_BYTES_LENGTH_SIZE = HdrmManager.DRM_INFO_BYTES_LENGTH_SIZE;
    public final static int DRM_ENCRYPT_BYTES_SIZE = HdrmManager.DRM_ENCRYPT_BYTES_SIZE;
    public final static String DRM_CHARSET_NAME = HdrmManager.DRM_CHARSET_NAME;

    public static HdrmV2Manager get() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final HdrmV2Manager instance = new HdrmV2Manager();
    }

    /**
     * HDRM V2 파일인지 확인
     */
    public static boolean isRightDrmFile(String filepath) {
        byte[] bytes = new byte[DRM_PREFIX_BYTES_SIZE];
        try (FileInputStream in = new FileInputStream(new File(filepath))) {
            return in.read(bytes, 0, DRM_PREFIX_BYTES_SIZE) == DRM_PREFIX_BYTES_SIZE
                    && DRM_PREFIX.equals(new String(bytes, DRM_CHARSET_NAME));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 파일 정보를 읽고 메타데이터 길이를 더해 돌려준다. V2 파일이 아니면 null
     */
    public static JSONObject readDrmInfo(String filepath) {
        try (FileInputStream in = new FileInputStream(new File(filepath))) {
            byte[] prefix = new byte[DRM_PREFIX_BYTES_SIZE];
            if (in.read(prefix) != DRM_PREFIX_BYTES_SIZE || !DRM_PREFIX.equals(new String(prefix, DRM_CHARSET_NAME))) {
                return null;
            }
            byte[] lengthBytes = new byte[DRM_INFO_BYTES_LENGTH_SIZE];
            if (in.read(lengthBytes) != DRM_INFO_BYTES_LENGTH_SIZE) return null;
            int infoLength = Integer.parseInt(new String(lengthBytes, DRM_CHARSET_NAME));
            byte[] infoBytes = new byte[infoLength];
            if (in.read(infoBytes) != infoLength) return null;

            JSONObject info = new JSONObject(new String(infoBytes, DRM_CHARSET_NAME).trim());
            int metadataLength = DRM_PREFIX_BYTES_SIZE + DRM_INFO_BYTES_LENGTH_SIZE + infoLength;
            info.put("drminfo_bytes_length", infoLength);
            info.put("hdrm_metadata_length", metadataLength);
            info.put("hdrm_metadata_length_with_over_encrypted_bytes_length",
                    metadataLength + info.getInt("encrypted_bytes_length") - info.getInt("decrypted_bytes_length"));
            return info;
        } catch (IOException | JSONException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 암호화된 앞부분을 복호화한 원본 bytes
     */
    public byte[] readDecryptedBytes(String filepath) throws Exception {
        JSONObject info = readDrmInfo(filepath);
        if (info == null) return null;
        byte[] encrypted = new byte[info.getInt("encrypted_bytes_length")];
        try (RandomAccessFile file = new RandomAccessFile(filepath, "r")) {
            file.seek(info.getInt("hdrm_metadata_length"));
            file.readFully(encrypted);
        }
        return HdrmManager.aesDecrypt(HdrmManager.generateAesKey(info.getString("udid").getBytes(DRM_CHARSET_NAME)), encrypted);
    }

    public static boolean isEqualDeviceUUID(Context context, File file, String udspv) {
        JSONObject info = readDrmInfo(file.getAbsolutePath());
        if (info == null) return true;
        return info.optString("udid").equalsIgnoreCase(HdrmManager.getUDID(context, udspv));
    }

    /**
     * 이어받기 위치: 받은 파일 길이에서 메타데이터와 암호화로 늘어난 길이를 뺀 원본 기준 위치
     */
    public static long getHdrmContinueDownloadPosition(String localFilepath) {
        File f = new File(localFilepath);
        if (f.exists() && f.length() > 0 && f.length() < 2000) {
            f.delete();
        }
        if (!f.exists() || f.length() == 0) {
            return 0;
        }
        JSONObject info = readDrmInfo(localFilepath);
        if (info == null) {
            f.delete();
            return 0;
        }
        return f.length() - info.optInt("hdrm_metadata_length_with_over_encrypted_bytes_length");
    }

    /**
     * 처음 받은 블록의 앞 1000 bytes 를 암호화하여 파일 정보와 함께 기록하고 나머지는 그대로 기록한다.
     */
    public void writeCurrentHdrmEncryptedBytes(final byte[] bytes, final int length, final RandomAccessFile randomAccess, Context context,
                                               long rawFileBytesLen, String contentId) throws Exception {
        byte[] head = new byte[DRM_ENCRYPT_BYTES_SIZE];
        System.arraycopy(bytes, 0, head, 0, DRM_ENCRYPT_BYTES_SIZE);

        JSONObject info = HdrmManager.makeDrmInfo(context, contentId);
        info.put("version", "2.0");
        byte[] encrypted = HdrmManager.aesEncrypt(HdrmManager.generateAesKey(info.getString("udid").getBytes(DRM_CHARSET_NAME)), head);
        info.put("encrypted_bytes_length", encrypted.length);
        info.put("raw_file_bytes_length", rawFileBytesLen);

        byte[] infoBytes = info.toString().getBytes(DRM_CHARSET_NAME);
        randomAccess.write(DRM_PREFIX.getBytes(DRM_CHARSET_NAME));
        randomAccess.write(HdrmManager.padLeftZero(infoBytes.length, DRM_INFO_BYTES_LENGTH_SIZE).getBytes(DRM_CHARSET_NAME));
        randomAccess.write(infoBytes);
        randomAccess.write(encrypted);
        randomAccess.write(bytes, DRM_ENCRYPT_BYTES_SIZE, length - DRM_ENCRYPT_BYTES_SIZE);
    }
}
