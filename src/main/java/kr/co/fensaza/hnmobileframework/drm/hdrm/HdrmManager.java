/*
 * Reads and writes a file layout in which only the first 1000 content bytes are AES-encrypted and
 * the rest are stored as-is, behind a header made of a 10-character prefix, a five-digit
 * zero-padded length and a JSON info block. A singleton holds the key bytes set by init, and
 * encrypt and decrypt derive the AES key from them on every call. readDrmInfo parses the header,
 * adds computed offsets, and stores the path and info in static fields that the path-less getters
 * then read, so they act on whichever file was read last. writeCurrentHdrmEncryptedBytes produces
 * the layout, and getHdrmContinueDownloadPosition maps a partial file's length back to raw bytes.
 */
package kr.co.fensaza.hnmobileframework.drm.hdrm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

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
import javax.crypto.spec.SecretKeySpec;

import kr.co.fensaza.hnmobileframework.drm.hdrm.httpd.CryptoProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class HdrmManager {

	public static final String			DRM_PREFIX						= "FensazaDRM";
	/**
	 * The prefix is read back as exactly this many bytes and compared ignoring case.
	 */
	public static final int				DRM_PREFIX_BYTES_SIZE			= 10;
	/**
	 * The header length is stored as this many ASCII digits, so the JSON info must encode to fewer
	 * than 100000 bytes to be read back.
	 */
	public static final int				DRM_INFO_BYTES_LENGTH_SIZE		= 5;
	/**
	 * Also the size of the plain block split off in writeCurrentHdrmEncryptedBytes, and part of
	 * the threshold below which a partial file is discarded.
	 */
	public static final int				DRM_INFO_BYTES_MAX_SIZE			= 1000;
	public static final int				DRM_ENCRYPT_BYTES_SIZE			= 1000;
	public static final String			DRM_CHARSET_NAME				= "UTF-8";

	public static JSONObject			currentDrmInfo;
	/**
	 * Set by readDrmInfo and getHdrmContinueDownloadPosition; read by the getters that take no
	 * path and by readCurrentHdrmDecryptedBytes.
	 */
	public static String				currentLocalFilepath			= "";
	/**
	 * Stays null until init is called, and encrypt and decrypt throw NoEncryptKeyException while
	 * it is null.
	 */
	public byte[]						key								= null;

	public HdrmManager() {
	}

	public static class SingletonHolder {
		public static final HdrmManager	m_inst	= new HdrmManager();
	}

	public static HdrmManager get() {
		return SingletonHolder.m_inst;
	}

	public void init(String strKey) {
		// Uses the platform default charset, so writer and reader must pass the same string on
		// platforms with the same default.
		key = strKey.getBytes();
	}

	/**
	 * HDRM 암호화 실행
	 *
	 * @param in
	 *            : 원복 데이터
	 * @return: 암호화 된 데이터
	 * @throws Exception
	 */
	public byte[] encrypt(byte[] in) throws Exception {
		if (key == null) {
			throw new NoEncryptKeyException();
		}

		byte[] aesKey = generateAesKey(this.key);

		return encryptAes(aesKey, in);
	}

	/**
	 * HDRM 복호화 실행
	 *
	 * @param in
	 *            : 암호화 된 데이터
	 * @return: 복호화 된 데이터
	 */
	public byte[] decrypt(byte[] in) throws Exception {
		if (key == null)
			throw new NoEncryptKeyException();

		byte[] aesKey = generateAesKey(this.key);

		return decryptAes(aesKey, in);
	}

	public static byte[] encryptAes(byte[] key, byte[] in) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(in);
	}

	public static byte[] decryptAes(byte[] key, byte[] in) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(in);
	}

	/**
	 * Derives the AES key by seeding a SHA1PRNG generator with the key bytes before its first use,
	 * so the key depends on the seed and not on fresh entropy; encrypt and decrypt both rely on
	 * the same seed yielding the same key bytes. The provider is picked by SDK level.
	 */
	public static byte[] generateAesKey(byte[] key) throws Exception {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

		SecureRandom rng = null;
		if (Build.VERSION.SDK_INT >= 24) {
			rng = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		} else if (Build.VERSION.SDK_INT >= 17) {
			rng = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			rng = SecureRandom.getInstance("SHA1PRNG");
		}

		rng.setSeed(key);

		// Fall back to shorter key sizes where 256-bit AES is unavailable
		try {
			keyGenerator.init(256, rng);
		} catch (Exception e) {
			try {
				keyGenerator.init(192, rng);
			} catch (Exception e2) {
				keyGenerator.init(128, rng);
			}
		}

		byte[] keyBytes = keyGenerator.generateKey().getEncoded();
		return keyBytes;
	}

	public static Date getDateTimeNow() {
		return new Date(System.currentTimeMillis());
	}

	//Date: (SimpleDateFormat) (DateFormat)
	public static String getDateTimeString(Date date) {
		String strDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date));
		return strDate;
	}

	//Date: (SimpleDateFormat) (DateFormat)
	public static String getDateTimeStringNow() {
		return getDateTimeString(getDateTimeNow());
	}

	/**
	 * Returns the stored raw_file_bytes_length when the file has a readable header, otherwise the
	 * file's own length.
	 */
	public static long getRawFileLen(File encryptedFile) {
		long rv = encryptedFile.length();

		JSONObject drmInfo = readDrmInfo(encryptedFile.getAbsolutePath());
		if (drmInfo != null) {
			try {
				rv = (drmInfo.getLong("raw_file_bytes_length"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rv;
	}

	public static void threadSleep(long millisecond) {
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left-justifies s in a field of n characters, e.g. padRight("ab", 4) gives "ab" followed by
	 * two spaces.
	 */
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s);
	}

	public static String padLeftZero(int n, int width) {
		return String.format("%0" + width + "d", n);
	}

	/**
	 * Returns metadata length plus the extra bytes encryption added, e.g. 315 + 8 = 323, or 0 when
	 * the current file has no header.
	 */
	public static int getHdrmMetadataLengthWithOverEncryptedBytesLength() {
		JSONObject drmInfo = readDrmInfo(currentLocalFilepath);
		if (drmInfo != null) {
			try {
				return (drmInfo.getInt("hdrm_metadata_length_with_over_encrypted_bytes_length"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Gives the offset where the unencrypted tail begins: header length plus encrypted block
	 * length.
	 */
	public static int getHdrmMetadataLengthWithEncryptedBytesLength() {
		JSONObject drmInfo = readDrmInfo(currentLocalFilepath);
		if (drmInfo != null) {
			try {
				return (drmInfo.getInt("encrypted_bytes_length") + drmInfo.getInt("hdrm_metadata_length"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Re-reads the header of the last-read file, skips the header, reads the encrypted block and
	 * decrypts it; returns null when there is no header or any step throws.
	 */
	public byte[] readCurrentHdrmDecryptedBytes() {
		byte[] res = null;
		FileInputStream fileInputStream = null;
		try {
			JSONObject drmInfo = readDrmInfo(currentLocalFilepath);
			if (drmInfo == null) {
				return null;
			}

			fileInputStream = new FileInputStream(new File(currentLocalFilepath));
			fileInputStream.skip(drmInfo.getInt("hdrm_metadata_length"));

			byte[] encryptedBytes = new byte[drmInfo.getInt("encrypted_bytes_length")];
			fileInputStream.read(encryptedBytes, 0, drmInfo.getInt("encrypted_bytes_length"));

			res = decrypt(encryptedBytes);
			threadSleep(200);

			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns true when the file has no header or an exception occurs, so only a header whose udid
	 * differs from this device gives false.
	 */
	public static boolean isEqualDeviceUUID(Context context, File encryptedFile) {
		boolean rv = true;

		try {
			JSONObject drmInfo = readDrmInfo(encryptedFile.getAbsolutePath());

			if (drmInfo == null) {
				return true;
			}

			String encryptedUDID = drmInfo.getString("udid");
			rv = encryptedUDID.equalsIgnoreCase(getUDID(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	public static String getUDID(Context context) {
		final String androidId = "" + android.provider.Settings.Secure
				.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash becomes the high 64 bits and the low 64 bits are zero.
		UUID deviceUuid = new UUID(androidId.hashCode(), 0L);

		return deviceUuid.toString();
	}

	/**
	 * Builds the info template; lengths here are defaults that writeCurrentHdrmEncryptedBytes
	 * overwrites with real values.
	 */
	public static JSONObject makeDrmInfo(Context context) {
		JSONObject rv = new JSONObject();
		try {
			rv.put("company", 												"fensaza");
			rv.put("version",												"1.0");
			rv.put("create_datetime",										HdrmManager.getDateTimeStringNow());
			rv.put("du_datetime",											"");
			rv.put("edit_datetime",											"");

			final String androidId = "" + android.provider.Settings.Secure
					.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			String deviceId = "";
			String simSerialNumber = "";
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) deviceId.hashCode() << 32|simSerialNumber.hashCode()));

			rv.put("device_id", 											deviceId);
			rv.put("sim_serial_number", 									simSerialNumber);
			rv.put("android_id", 											androidId);
			rv.put("udid", 													deviceUuid.toString());

			rv.put("crypt_type",											"AES256");
			rv.put("encrypted_bytes_length",								0);
			rv.put("decrypted_bytes_length",								DRM_ENCRYPT_BYTES_SIZE);
			rv.put("raw_file_bytes_length",									0l);
			rv.put("title", 												"");
			rv.put("mime_type", 											"mp4");
			rv.put("device_os", 											"android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rv;
	}

	/**
	 * Returns null when the prefix does not match or an IOException occurs; on success it also
	 * updates the static current path and info as a side effect.
	 */
	public static JSONObject readDrmInfo(String localFilepath) {
		FileInputStream fileInputStream = null;
		JSONObject rv = null;

		try
		{
			byte[] prefixBuffer = new byte[DRM_PREFIX_BYTES_SIZE];
			fileInputStream = new FileInputStream(new File(localFilepath));

			fileInputStream.read(prefixBuffer, 0, DRM_PREFIX_BYTES_SIZE);
			String prefixString = new String(prefixBuffer, DRM_CHARSET_NAME);

			if (prefixString.equalsIgnoreCase(DRM_PREFIX) == false) {
				return null;
			}

			byte[] drmInfoLengthBuffer = new byte[DRM_INFO_BYTES_LENGTH_SIZE];
			fileInputStream.read(drmInfoLengthBuffer, 0, DRM_INFO_BYTES_LENGTH_SIZE);
			String drmInfoLengthString = new String(drmInfoLengthBuffer, DRM_CHARSET_NAME);
			int drmInfoLength = Integer.parseInt(drmInfoLengthString);

			byte[] drmInfoBuffer = new byte[drmInfoLength];
			fileInputStream.read(drmInfoBuffer, 0, drmInfoLength);
			String drmInfoString = new String(drmInfoBuffer, DRM_CHARSET_NAME);

			rv = new JSONObject(drmInfoString.trim());
			if (rv != null) {
				rv.put("drminfo_bytes_length",												drmInfoLength);
				// Total header size, e.g. a 300-byte JSON block gives 10 + 5 + 300 = 315.
				rv.put("hdrm_metadata_length",												DRM_PREFIX_BYTES_SIZE + DRM_INFO_BYTES_LENGTH_SIZE + drmInfoLength);
				// Bytes the cipher added to the 1000-byte block, e.g. encrypted 1008 minus
				// decrypted 1000 gives 8.
				rv.put("hdrm_over_encrypted_bytes_length",									rv.getInt("encrypted_bytes_length") - rv.getInt("decrypted_bytes_length"));
				rv.put("hdrm_metadata_length_with_over_encrypted_bytes_length",				DRM_PREFIX_BYTES_SIZE + DRM_INFO_BYTES_LENGTH_SIZE + drmInfoLength + (rv.getInt("encrypted_bytes_length") - rv.getInt("decrypted_bytes_length")));
				currentLocalFilepath = localFilepath;
				currentDrmInfo = rv;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			rv = null;
		}
		catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return rv;
	}

	/**
	 * Returns how many raw content bytes an existing partial file already holds, creating an empty
	 * file when none exists, so a download can resume from that offset.
	 */
	public static long getHdrmContinueDownloadPosition(String localFilepath) {
		File encryptingFile = new File(localFilepath);
		// A file shorter than 2000 bytes cannot hold a full header plus encrypted block, so it is
		// deleted and the download starts from zero.
		if (encryptingFile.exists() && encryptingFile.length() > 0 && encryptingFile.length() < DRM_INFO_BYTES_MAX_SIZE + DRM_ENCRYPT_BYTES_SIZE) {
			encryptingFile.delete();
		}

		if (encryptingFile.exists() == false) {
			try {
				encryptingFile.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		long rv = encryptingFile.length();
		if (rv > 0) {
			currentLocalFilepath = localFilepath;
			// File length minus header and padding overhead gives raw bytes, e.g. 5323 - 323 =
			// 5000, that is the 1000 encrypted plus 4000 plain bytes; with no readable header
			// nothing is subtracted.
			rv -= getHdrmMetadataLengthWithOverEncryptedBytesLength();
		}
		return rv;
	}

	/**
	 * Requires inLen of at least 1000 and writes the whole layout at the current position of out:
	 * prefix, length digits, JSON info, the encrypted first 1000 bytes, then the remaining inLen -
	 * 1000 bytes unchanged.
	 */
	public void writeCurrentHdrmEncryptedBytes(byte[] in, int inLen, RandomAccessFile out, Context context, long rawFileLength) throws Exception {
		byte[] a = new byte[DRM_INFO_BYTES_MAX_SIZE];
		System.arraycopy(in, 0, a, 0, DRM_INFO_BYTES_MAX_SIZE);
		byte[] b = new byte[inLen - DRM_INFO_BYTES_MAX_SIZE];
		System.arraycopy(in, DRM_INFO_BYTES_MAX_SIZE, b, 0, inLen - DRM_INFO_BYTES_MAX_SIZE);

		byte[] aEncrypted = encrypt(a);

		JSONObject drmInfo = makeDrmInfo(context);
		drmInfo.put("du_datetime",								"");
		drmInfo.put("edit_datetime",							"");
		drmInfo.put("decrypted_bytes_length",					DRM_ENCRYPT_BYTES_SIZE);
		drmInfo.put("encrypted_bytes_length",					aEncrypted.length);
		drmInfo.put("raw_file_bytes_length",					rawFileLength);

		String drmInfoString = drmInfo.toString();
		byte[] hdrmPrefix = HdrmManager.DRM_PREFIX.getBytes(DRM_CHARSET_NAME);
		byte[] drmInfoStringBytes = drmInfoString.getBytes(DRM_CHARSET_NAME);
		// Zero-pads the JSON byte count to five digits, e.g. 300 becomes "00300", matching the
		// fixed-width field readDrmInfo parses.
		byte[] drmInfoLengthBytes = HdrmManager.padLeftZero(drmInfoStringBytes.length, 5).getBytes(DRM_CHARSET_NAME);
		out.write(hdrmPrefix,									0, hdrmPrefix.length);
		out.write(drmInfoLengthBytes,							0, drmInfoLengthBytes.length);
		out.write(drmInfoStringBytes,							0, drmInfoStringBytes.length);
		// The encrypted block comes before the plain tail, which is why readers add
		// encrypted_bytes_length to the header length to find the tail.
		out.write(aEncrypted,									0, aEncrypted.length);
		out.write(b,											0, b.length);
	}

	public class NoEncryptKeyException extends Exception {
	}

}
