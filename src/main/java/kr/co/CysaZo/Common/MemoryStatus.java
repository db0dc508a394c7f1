package kr.co.CysaZo.Common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * <pre>
 *   용량 계산
**/
public class MemoryStatus {

	// 외부 메모리 확인
	public boolean getExternalMemoryAvailable() {
		String media = Environment.getExternalStorageState();
		// 외부 메모리가 검출되면 true를 없으면 false를 리턴
		return media.equals(Environment.MEDIA_MOUNTED);
	}
  

	// 내부 전체 메모리 크기
	public long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory(); // 내부 메모리경로 얻기
		StatFs stat = new StatFs(path.getPath());
		// getBlockSize and getBlockCount return int. They are widened to long before multiplying,
		// so totals above 2 GB do not overflow.
		long blockSize = stat.getBlockSize(); // 한 블럭당 사이즈
		long totalBlocks = stat.getBlockCount(); // 전체 블럭 수

		return totalBlocks * blockSize; // 전체 용량 구해서 리턴
	}
  

	// 내부 메모리중 사용가능한 메모리 크기
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory(); // 내부 메모리경로 얻기
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); // 한 블럭당 사이즈
		long availableBlocks = stat.getAvailableBlocks(); // 사용가능한 블럭 수

		return availableBlocks * blockSize; // 사용가능한 용량 구해서 리턴
	}
	
	// 파일 용량 Format
	public String getFileSizeFormat(long filesize){
		String sizestr= "";
		double sizedb = filesize;
		// Zero or negative sizes print "0byte".
		if(sizedb <= 0) { 
			sizestr = String.format("%d%s", 0, "byte");
		} else if(sizedb < 1024) { 
			// %,.2f follows the default locale, e.g. 512 gives "512.00bytes".
			sizestr = String.format("%,.2f%s", sizedb, "bytes");
		} else if((sizedb /= 1024) < 1024) { 
			sizestr = String.format("%,.2f%s", sizedb, "KB");
		} else if((sizedb /= 1024) < 1024) { 
			sizestr = String.format("%,.2f%s", sizedb, "MB");			
		} else if((sizedb /= 1024) < 1024) { 
			sizestr = String.format("%,.2f%s", sizedb, "GB");			
		} else {
			// Sizes of 1024 TB and above stay in TB.
			sizedb /= 1024; 
			sizestr = String.format("%,.2f%s", sizedb, "TB");
		}		
		
		return sizestr;		
	}

	// 외부 전체 메모리 크기
	public long getTotalExternalMemorySize() {
		if (getExternalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory(); // 외부 메모리 경로
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize(); // 한 블럭당 크기
			long totalBlocks = stat.getBlockCount(); // 전체 블럭 개수

			return totalBlocks * blockSize; // 전체 용량 반환
		} else {
			// -1 means no mounted external storage. Passed to getFileSizeFormat, it prints
			// "0byte".
			return -1;
		}
	}
  

	// 외부 메모리중 사용가능한 메모리 크기
	public long getAvailableExternalMemorySize() {
		if (getExternalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
  

}
