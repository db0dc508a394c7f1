package kr.co.CysaZo.Lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 업로드할 이미지 처리 (축소, 회전 보정, 용량 줄이기)와 선택한 파일 경로 조회.
 * 경로 조회와 이미지 읽기는 tourmaker FileUtil 하나로 한다; 축소/압축은 null 을 견디고 KB=1000 (호출부의 400000 바이트 검사와 맞춤).
 */
public class FileUtil {

    /**
     * maxSize 보다 크지 않도록 샘플링하여 이미지를 읽는다. (tourmaker FileUtil 과 같은 구현)
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int maxSize) {
        return kr.co.fensaza.tourmaker.util.FileUtil.decodeSampledBitmapFromResource(path, maxSize);
    }

    /**
     * EXIF 회전 정보대로 이미지를 돌린다.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: return bitmap;
        }
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 긴 변이 960 을 넘지 않도록 줄인다.
     */
    public static Bitmap getMaxFixSize960Bitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (max <= 960) return bitmap;
        float ratio = 960f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(w * ratio), Math.round(h * ratio), true);
    }

    /**
     * JPEG 품질을 낮춰가며 maxKb 이하가 되도록 압축한다.
     */
    public static byte[] getResizeBitmapQuality(Bitmap bitmap, int maxKb) {
        if (bitmap == null) return new byte[0];
        int quality = 100;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > maxKb * 1000 && quality > 0);
        return bytes;
    }

    /**
     * 선택한 파일(uri)의 실제 경로 (문서 선택기의 document uri 포함: tourmaker FileUtil 과 같은 구현)
     */
    public static String getPath(Context context, Uri uri) {
        return kr.co.fensaza.tourmaker.util.FileUtil.getPath(context, uri);
    }
}
