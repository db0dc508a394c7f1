package kr.co.fensaza.hnmobileframework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 내부 저장소 파일 유틸
 */
public class HNFileUtils {

    public static boolean deleteFile(Context context, String name) {
        return context.deleteFile(name);
    }

    public static boolean isFileExistInInternalStorage(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public static byte[] readFileAsByte(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream fis = context.openFileInput(name)) {
            int offset = 0;
            int n;
            while (offset < data.length && (n = fis.read(data, offset, data.length - offset)) != -1) offset += n;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean makeFile(Context context, String name, byte[] data) {
        try (FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            fos.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
