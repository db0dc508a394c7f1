package fensaza.library;

import android.content.Context;
import android.os.StatFs;

/**
 * 용량 계산 (kr.co.CysaZo.Common.MemoryStatus + 다운로드 저장 위치의 남은 용량)
 */
public class MemoryStatus extends kr.co.CysaZo.Common.MemoryStatus {

	// 다운로드가 저장될 위치(내부/외부 설정)의 사용 가능한 크기
	public long getAvailableMemorySize(Context context) {
		StatFs stat = new StatFs(Utilities.getDownloadRootDir(context));
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
