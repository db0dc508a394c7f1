/*
 * Stores bitmaps as compressed files in one directory, one file per key. Reads refresh a file's
 * modification time, and each put writes the file and then trims, deleting files from the oldest
 * modification time until the directory's total size fits the limit.
 */
package kr.co.CysaZo.hybridBridge.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 비트맵 디스크 캐시 (dirPath 아래 파일, 용량을 넘으면 오래 쓰지 않은 파일부터 지움)
 */
public class DiskLruImageCache {

    private final File m_Dir;
    private final long m_MaxSize;
    private final Bitmap.CompressFormat m_CompressFormat;
    private final int m_Quality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality, String dirPath) {
        m_Dir = new File(dirPath);
        m_Dir.mkdirs();
        // The limit is compared against summed file lengths, so it counts bytes.
        m_MaxSize = diskCacheSize;
        m_CompressFormat = compressFormat;
        m_Quality = quality;
    }

    private File fileOf(String key) {
        // Any format other than PNG gets the .jpg extension.
        return new File(m_Dir, key + (m_CompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
    }

    public boolean containsKey(String key) {
        return fileOf(key).exists();
    }

    /** 캐시 파일의 절대 경로 (없으면 null) */
    public String getFile(String key) {
        File f = fileOf(key);
        if (!f.exists()) return null;
        // A fresh modification time marks this file as recently used, so trim deletes it later
        // than older files.
        f.setLastModified(System.currentTimeMillis());
        return f.getAbsolutePath();
    }

    public synchronized void put(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            bitmap.compress(m_CompressFormat, m_Quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trim();
    }

    private void trim() {
        File[] files = m_Dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // The newest file is never deleted, even alone over the limit; with limit 100 and sizes
        // 60, 50, 70 oldest first, 60 and 50 go, leaving 70.
        for (int i = 0; i < files.length - 1 && total > m_MaxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
