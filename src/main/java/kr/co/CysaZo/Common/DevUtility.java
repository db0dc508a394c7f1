/*
 * Copies the app's SQLite database file into a folder on external storage, replacing any earlier
 * copy, so it can be pulled off the device and inspected. Errors are printed and otherwise
 * ignored, and the caller gets no result.
 */
package kr.co.CysaZo.Common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DevUtility {
	
	/**
	 * DB를 외부 스토리지로 pull해오기위한 개발용 util
	 * 배포시 해당 클래스 사용하지않도록!
	 * */
	public static void pullDbToSd(Context context) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try 
		{
			File file = new File(context.getDatabasePath("FENSAZA_MLC.db").getCanonicalPath());
			fis =new FileInputStream(file);
			File exterDir =new File(Environment.getExternalStorageDirectory().getPath()+"/fensaza_mlc");
			// mkdir creates only the last folder level.
			if (!exterDir.exists()) exterDir.mkdir();
			File exterFile =new File(exterDir,"FENSAZA_MLC.db");
			// Deleting and then recreating the file makes each run overwrite the earlier copy.
			if (exterFile.exists()) exterFile.delete();
			exterFile.createNewFile();
			fos =new FileOutputStream(exterFile);
			// The buffer is sized to the whole file, so the copy is one read and one write.
			byte[] buffer =new byte[(int)file.length()];
			fis.read(buffer);
			fos.write(buffer);
			fis.close();
			fos.close();
			fis =null;
			fos =null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
