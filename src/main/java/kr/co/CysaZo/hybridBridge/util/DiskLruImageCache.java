package kr.co.CysaZo.hybridBridge.util;

import android.graphics.Bitmap;

public class DiskLruImageCache {

    public DiskLruImageCache() {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    }
}
