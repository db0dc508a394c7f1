/*
 * Writes and reads a protected media file whose header ties the content to this app's package name
 * and a playable-until date. createDRMFile passes "packageName||date" to HNCrypto and writes a
 * 4-byte big-endian length, then on Android M and later a random 12-byte IV, then the ciphertext,
 * then the content bytes as read. appendDRMFile continues the content after getAppendPosition has
 * measured how much a partial file already holds. createPlayableFile reads the header back, checks
 * the package name and the date, and copies the content to the private file HNDRM_TEMP.mp4, which
 * removePlayableFile deletes. Each operation except getAppendPosition and removePlayableFile
 * reports its outcome through onDrmCompletion in a finally block.
 */
package kr.co.fensaza.hnmobileframework.drm.hndrm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import kr.co.fensaza.hnmobileframework.drm.hndrm.crypto.HNCrypto;
import kr.co.fensaza.hnmobileframework.utils.HNFileUtils;

public class HNDRMMgr {
    public static final String DRM_TYPE_HNDRM_RSA = "hndrm_rsa";
    public static final String DRM_TYPE_HNDRM_AES = "hndrm_aes";
    public static final String DRM_TYPE_HDRM_AES = "hdrm_aes";

    /**
     * Writers report position as the number of content bytes written so far, not counting the
     * header; the playable readers never call onDrmProgress.
     */
    public interface HNDRMCallBack {
        void onDrmProgress(final long position);
        void onDrmCompletion(final boolean result, final HNDRMError error, final HNDRMInfo drmInfo);
    }

    /**
     * Uses the layout without an IV: [4-byte length][ciphertext][content]. If encryptData returns
     * null or an empty array, nothing is written and completion reports result false with no
     * error. The loop checks isCancelled only after each read returns, and a cancel still ends
     * with result true, leaving a partial file that getAppendPosition can measure.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void writeDrmFileLegacy(final BufferedInputStream bis, final RandomAccessFile raf, final String playableDate, final long fileSize, final HNDRMCallBack hndrmCallBack, final Context context, final AsyncTask asyncTask) {

        HNDRMError hndrmError = null;
        boolean result = false;
        long position = 0;

        try {
            String bundleId = context.getPackageName();
            HNCrypto rsaCrypto = new HNCrypto(context, bundleId);

            // The plaintext joins the package name and playableDate with "||", the separator the
            // playable readers split on; the argument 3 is handed to HNCrypto as is.
            byte [] encryptData = rsaCrypto.encryptData(bundleId + "||" + playableDate, 3);
            if(encryptData != null && encryptData.length > 0) {
                int encryptDataLen = encryptData.length;
                // ByteBuffer starts big-endian, so putInt already writes the most significant byte
                // first, which is how every reader decodes it. For example, a 256-byte ciphertext
                // gives the bytes 00 00 01 00.
                ByteBuffer encryptDataLenBuff = ByteBuffer.allocate(4); //int : 4 byte
                encryptDataLenBuff.putInt(encryptDataLen);
                encryptDataLenBuff.order(ByteOrder.BIG_ENDIAN);

                raf.write(encryptDataLenBuff.array()); // 암호화된 데이터 길이 쓰기 (4byte)
                raf.write(encryptData); // 암호화된 데이터 쓰기

                byte [] buf = new byte[4096];
                int len;
                boolean isFirst = true;

                while ((len = bis.read(buf)) != -1 && !asyncTask.isCancelled()) {
                    raf.write(buf, 0, len);

                    // Counts content bytes only; the header bytes written above are not included.
                    position += len;

                    if(isFirst) {
                        Log.d("CreateDrmFile", "buf : " + Arrays.toString(buf));
                        isFirst = false;
                    }

                    hndrmCallBack.onDrmProgress(position);
                }

                // Reached when the loop ends, either at end of input or on cancellation.
                result = true;
            }
        } catch (Exception e) {

            // Prefers the localized message and falls back to getMessage; both can be null, which
            // leaves msg null.
            String errorMsg = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            e.printStackTrace();
            hndrmError = new HNDRMError();
            hndrmError.setCode(-9999);
            hndrmError.setMsg(errorMsg);
        } finally {
            // The info argument is DRM_INFO_STATUS_INVALID on every path, so success can be told
            // apart only by result and error.
            hndrmCallBack.onDrmCompletion(result, hndrmError, HNDRMInfo.DRM_INFO_STATUS_INVALID);
        }

    }

    /**
     * Never seeks, so raf must already point just past the existing content. position starts at
     * appendPosition, so progress reports the running total rather than the bytes added in this
     * call. Only IOException becomes an HNDRMError; any other exception propagates, while finally
     * still reports result false with a null error.
     */
    public static void appendDRMFile(final BufferedInputStream bis, final RandomAccessFile raf, final long appendPosition, final long fileSize, final HNDRMCallBack hndrmCallBack, final Context context, final AsyncTask asyncTask) {
        HNDRMInfo hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_VALID;
        HNDRMError hndrmError = null;
        boolean result = false;
        long position = appendPosition;
        try {
            byte [] buf = new byte[4096];
            int len;

            //버퍼에 읽어 들인 만큼 쓰기..
            while ((len = bis.read(buf)) != -1 && !asyncTask.isCancelled()) {
                raf.write(buf, 0, len); //읽어 들인 버퍼 크기 만큼 쓰기.
                position += len;

                hndrmCallBack.onDrmProgress(position);
            }

            result = true;

        } catch (IOException e) {
            String errorMsg = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            e.printStackTrace();
            hndrmError = new HNDRMError();
            hndrmError.setCode(-9999);
            hndrmError.setMsg(errorMsg);
        } finally {
            hndrmCallBack.onDrmCompletion(result, hndrmError, HNDRMInfo.DRM_INFO_STATUS_INVALID);
        }
    }

    /**
     * Uses the layout for Android M and later: [4-byte length][12-byte IV][ciphertext][content].
     * The stored length counts the ciphertext only, not the IV. Cancellation, progress and
     * completion work as in writeDrmFileLegacy.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void writeDrmFile(final BufferedInputStream bis, final RandomAccessFile raf, final String playableDate, final long fileSize, final HNDRMCallBack hndrmCallBack, final Context context, final AsyncTask asyncTask) {

        HNDRMError hndrmError = null;
        boolean result = false;
        long position = 0;

        try {
            String bundleId = context.getPackageName();
            HNCrypto rsaCrypto = new HNCrypto(context, bundleId);

            String bundleIdPlayableDateText = bundleId + "||" + playableDate;
            byte [] iv = new byte[12]; // 초기화 벡터 (12byte)
            // A fresh random IV for each file. It is stored beside the ciphertext because
            // writePlayableFile must read these same 12 bytes back to decrypt.
            new SecureRandom().nextBytes(iv);

            byte [] encryptData = rsaCrypto.encryptData(bundleIdPlayableDateText, iv,3);
            // Here only a null result skips writing; an empty array still writes a header whose
            // length is 0.
            if(encryptData != null && encryptData.length >= 0) {

                int encryptDataLen = encryptData.length;
                Log.d("CreateDrmFile", "encryptDataLen : " + encryptDataLen);

                ByteBuffer encryptDataLenBuff = ByteBuffer.allocate(4); //int : 4 byte
                encryptDataLenBuff.putInt(encryptDataLen);
                encryptDataLenBuff.order(ByteOrder.BIG_ENDIAN);

                // The order must match writePlayableFile and getAppendPosition: length, then IV,
                // then ciphertext.
                raf.write(encryptDataLenBuff.array()); // 암호화된 데이터 길이 쓰기 (4byte)
                raf.write(iv); // 초기화 벡터 쓰기 (12byte)
                raf.write(encryptData); // 암호화된 데이터 쓰기

                byte [] buf = new byte[4096];
                int len;
                boolean isFirst = true;

                while ((len = bis.read(buf)) != -1 && !asyncTask.isCancelled()) {
                    raf.write(buf, 0, len);

                    position += len;

                    if(isFirst) {
                        Log.d("CreateDrmFile", "buf : " + Arrays.toString(buf));
                        isFirst = false;
                    }

                    hndrmCallBack.onDrmProgress(position);
                }

                result = true;
            }
        } catch (Exception e) {

            String errorMsg = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            e.printStackTrace();
            hndrmError = new HNDRMError();
            hndrmError.setCode(-9999);
            hndrmError.setMsg(errorMsg);
        } finally {
            hndrmCallBack.onDrmCompletion(result, hndrmError, HNDRMInfo.DRM_INFO_STATUS_INVALID);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void createDRMFile(final BufferedInputStream bis, final RandomAccessFile raf, final String playableDate, final long fileSize, final HNDRMCallBack hndrmCallBack, final Context context, final AsyncTask asyncTask){

        // Picks the layout by the running device's SDK level, the same test that getAppendPosition
        // and createPlayableFile use. A file must therefore be resumed and opened on the same side
        // of Android M it was written on; otherwise the 12 IV bytes would be misread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writeDrmFile(bis, raf, playableDate, fileSize, hndrmCallBack, context, asyncTask);
        }else{
            writeDrmFileLegacy(bis, raf, playableDate, fileSize, hndrmCallBack, context, asyncTask);
        }

    }

    //다운로드 하고자 할때...
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAppendPosition(final String tmpFilePath) {
        // Returns how many content bytes a partial DRM file already holds, that is, its length
        // minus the header. A missing file makes the FileInputStream constructor throw
        // FileNotFoundException, which is caught, so the result stays 0.
        long position = 0;
        FileInputStream fis = null;

        try {
            File readFile = new File(tmpFilePath);
            fis = new FileInputStream(readFile);

            if (readFile != null && readFile.exists()) {
                if (readFile.length() > 0) {
                    // Files of 1 to 99 bytes are deleted and position stays 0, so the caller has
                    // no content to keep.
                    if (readFile.length() < 100) {
                        //100byte 미만이면 파일 삭제
                        readFile.delete();
                    } else {
                        byte[] bsEncryptDataLen = new byte[4];
                        // Reads the stored ciphertext length from the first four bytes, big-endian
                        // as the writers store it.
                        fis.read(bsEncryptDataLen, 0, bsEncryptDataLen.length);
                        ByteBuffer encryptDataLenBuff = ByteBuffer.wrap(bsEncryptDataLen);
                        encryptDataLenBuff.order(ByteOrder.BIG_ENDIAN);
                        int encryptDataLen = encryptDataLenBuff.getInt();
                        Log.d("PreviousDownloadedFile", "encryptDataLen : " + encryptDataLen);
                        int subLen = 4;
                        // Adds the IV size only on Android M and later, matching the writer that
                        // createDRMFile chose.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            subLen += 12;
                        }
                        subLen += encryptDataLen;
                        // For example, on Android M or later with a stored length of 256, subLen =
                        // 4 + 12 + 256 = 272, so a 10,272-byte file gives 10,000.
                        position = readFile.length() - subLen;
                    }
                } else {
                    // Taken only for a zero-length file, so this returns 0.
                    position = readFile.length();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return position;
    }

    /**
     * Reads the legacy header from bis, which must start at the file's first byte, and decrypts
     * it. It copies the remaining bytes to HNDRM_TEMP.mp4 only when the package name matches and
     * the date has not passed. A mismatch reports BUNDLE_ID_NOT_EQUAL and a past date reports
     * EXPIRED. A null or empty decryption, or an unparseable date, leaves result false with the
     * info still VALID and no error.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void writePlayableFileLegacy(final BufferedInputStream bis, final long fileLen, final HNDRMCallBack hndrmCallBack, final Context context) {
        FileOutputStream fos = null;
        HNDRMError hndrmError = null;
        boolean result = false;
        HNDRMInfo hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_VALID;

        try {
            //파일 작성하자.
            String bundleId = context.getPackageName();
            HNCrypto rsaCrypto = new HNCrypto(context, bundleId);

            //암호화된 인증 데이터 읽기
            byte[] bsEncryptDataLen = new byte[4];
            bis.read(bsEncryptDataLen); // 암호화된 데이터 길이 읽기 (4byte)

            ByteBuffer encryptDataLenBuff = ByteBuffer.wrap(bsEncryptDataLen);
            encryptDataLenBuff.order(ByteOrder.BIG_ENDIAN);
            int encryptDataLen = encryptDataLenBuff.getInt();

            // The buffer is sized from the stored field. A negative length makes this allocation
            // throw, which the catch reports as error -9999.
            byte[] bsEncryptData = new byte[encryptDataLen];
            bis.read(bsEncryptData, 0, encryptDataLen); // 암호화된 데이터 읽기
            String obtainedBundleIdPlayableDateText = rsaCrypto.decryptData(bsEncryptData, 3);
            if(obtainedBundleIdPlayableDateText != null && !"".equals(obtainedBundleIdPlayableDateText)) {

                //번들 아이디의 일치 여부를 복호화된 값과 대조하자.
                boolean checkResult = false; //false 로 초기화 처리함.

                // Text without "||" yields a single element, so reading splitTitle[1] throws and
                // the catch reports error -9999.
                String [] splitTitle = obtainedBundleIdPlayableDateText.split("\\|\\|");
                String oriBundleId = splitTitle[0];
                String playableDate = splitTitle[1];
                if(bundleId.equals(oriBundleId)) {
                    //번들 아이디 일치 여부 먼저 체크 한후에 유효 기간 체크 한다.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar todayCal = Calendar.getInstance();
                    // The clone keeps the current calendar's zone and settings; setTime then
                    // replaces its instant with midnight at the start of the parsed day.
                    Calendar targetCal = (Calendar) todayCal.clone();
                    try {
                        targetCal.setTime(sdf.parse(playableDate));

                        // Passes only while the present moment is strictly before that midnight,
                        // so the file expires as the stored day begins: tomorrow's date passes,
                        // while today's own date fails.
                        if (todayCal.compareTo(targetCal) < 0) {
                            checkResult = true;
                        } else {
                            hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_EXPIRED;
                        }

                    } catch (ParseException e) {
                        // A date that does not match yyyy-MM-dd leaves checkResult false and
                        // hndrmInfo VALID, so completion reports failure without an error.
                        e.printStackTrace();
                    }

                } else {
                    hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_BUNDLE_ID_NOT_EQUAL;
                }

                if(checkResult) {
                    //번들 아이디가 일치하고 유효 기간 내이면 파일을 작성하자.
                    HNFileUtils.deleteFile(context, "HNDRM_TEMP.mp4");
                    // Both readers and removePlayableFile use the name HNDRM_TEMP.mp4, so only one
                    // playable copy exists at a time.
                    fos = context.openFileOutput("HNDRM_TEMP.mp4", Context.MODE_PRIVATE);

                    byte [] buf = new byte[4096];
                    int len;
                    boolean isFirst = true;

                    //버퍼에 읽어 들인 만큼 쓰기..
                    while ((len = bis.read(buf)) != -1) {
                        // The rest of bis is copied byte for byte; the content body is not
                        // decrypted.
                        fos.write(buf, 0, len); //읽어 들인 버퍼 크기 만큼 쓰기.

                        if(isFirst) {
                            Log.d("CreatePlayableFile", "buf : " + Arrays.toString(buf));
                            isFirst = false;
                        }
                    }

                    result = true;
                }

            }
        } catch (Exception e) {

            String errorMsg = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            e.printStackTrace();
            hndrmError = new HNDRMError();
            hndrmError.setCode(-9999);
            hndrmError.setMsg(errorMsg);

        } finally {
            // The stream is closed before the callback, so the file is complete by the time
            // onDrmCompletion runs.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            hndrmCallBack.onDrmCompletion(result, hndrmError, hndrmInfo);
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void createPlayableFile(final BufferedInputStream bis, final long fileLen, final HNDRMCallBack hndrmCallBack, final Context context) {
        // Must use the same SDK test as createDRMFile; otherwise the IV bytes and the ciphertext
        // would be read in each other's place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writePlayableFile(bis, fileLen, hndrmCallBack, context);
        }else{
            writePlayableFileLegacy(bis, fileLen, hndrmCallBack, context);
        }
    }

    /**
     * Makes the same checks and reports the same outcomes as writePlayableFileLegacy, except that
     * the header carries a 12-byte IV between the length and the ciphertext, and both the IV and
     * the ciphertext are passed to decryptData.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void writePlayableFile(final BufferedInputStream bis, final long fileLen, final HNDRMCallBack hndrmCallBack, final Context context) {
        FileOutputStream fos = null;
        HNDRMError hndrmError = null;
        boolean result = false;
        HNDRMInfo hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_VALID;

        try {
            //파일 작성하자.
            String bundleId = context.getPackageName();
            HNCrypto rsaCrypto = new HNCrypto(context, bundleId);

            //암호화된 인증 데이터 읽기
            byte[] bsEncryptDataLen = new byte[4];
            bis.read(bsEncryptDataLen); // 암호화된 데이터 길이 읽기 (4byte)

            ByteBuffer encryptDataLenBuff = ByteBuffer.wrap(bsEncryptDataLen);
            encryptDataLenBuff.order(ByteOrder.BIG_ENDIAN);
            int encryptDataLen = encryptDataLenBuff.getInt();

            Log.d("CreatePlayableFile", "encryptedDataLen : " + encryptDataLen);

            byte[] bsIv = new byte[12]; //12byte 수신
            // The IV is read before the ciphertext because writeDrmFile stored them in that order;
            // the stored length does not count these 12 bytes.
            bis.read(bsIv, 0, 12); //초기화 벡터 12byte 읽어 들임
            byte[] bsEncryptData = new byte[encryptDataLen];
            bis.read(bsEncryptData, 0, encryptDataLen); // 암호화된 데이터 읽기

            String obtainedBundleIdPlayableDateText = rsaCrypto.decryptData(bsEncryptData, bsIv,3);


            if(obtainedBundleIdPlayableDateText != null && !"".equals(obtainedBundleIdPlayableDateText)) {

                //번들 아이디의 일치 여부를 복호화된 값과 대조하자.
                boolean checkResult = false; //false 로 초기화 처리함.

                String [] splitTitle = obtainedBundleIdPlayableDateText.split("\\|\\|");
                String oriBundleId = splitTitle[0];
                String playableDate = splitTitle[1];
                if(bundleId.equals(oriBundleId)) {
                    //번들 아이디 일치 여부 먼저 체크 한후에 유효 기간 체크 한다.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar todayCal = Calendar.getInstance();
                    Calendar targetCal = (Calendar) todayCal.clone();
                    try {
                        targetCal.setTime(sdf.parse(playableDate));

                        if (todayCal.compareTo(targetCal) < 0) {
                            checkResult = true;
                        } else {
                            hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_EXPIRED;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    hndrmInfo = HNDRMInfo.DRM_INFO_STATUS_BUNDLE_ID_NOT_EQUAL;
                }

                if(checkResult) {
                    //번들 아이디가 일치하고 유효 기간 내이면 파일을 작성하자.
                    HNFileUtils.deleteFile(context, "HNDRM_TEMP.mp4");
                    fos = context.openFileOutput("HNDRM_TEMP.mp4", Context.MODE_PRIVATE);

                    byte [] buf = new byte[4096];
                    int len;
                    boolean isFirst = true;

                    //버퍼에 읽어 들인 만큼 쓰기..
                    while ((len = bis.read(buf)) != -1) {
                        fos.write(buf, 0, len); //읽어 들인 버퍼 크기 만큼 쓰기.

                        if(isFirst) {
                            Log.d("CreatePlayableFile", "buf : " + Arrays.toString(buf));
                            isFirst = false;
                        }
                    }

                    result = true;
                }

            }
        } catch (Exception e) {

            String errorMsg = e.getLocalizedMessage() == null ? e.getMessage() : e.getLocalizedMessage();
            e.printStackTrace();
            hndrmError = new HNDRMError();
            hndrmError.setCode(-9999);
            hndrmError.setMsg(errorMsg);

        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // info is VALID unless the package name or the date check changed it, even when result
            // is false.
            hndrmCallBack.onDrmCompletion(result, hndrmError, hndrmInfo);
        }
    }

    public void removePlayableFile(final Context context) {
        // Context.deleteFile returns false when the file is absent, and that value is ignored
        // here.
        context.deleteFile("HNDRM_TEMP.mp4");
    }
}
