package fensaza.library;

import android.content.Context;

import fensaza.data.FirebasePlayer;
import fensaza.log.FensazaLog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 다운로드 폴더에서 DB 에 다운로드 완료로 남아있지 않은 파일(중단/삭제된 다운로드 찌꺼기)을 지운다.
 */
public class DeleteGarbageFile {
	public static final String TAG = "DeleteGarbageFile";

	public Context context;
	public Set<String> keepPaths = new HashSet<String>();

	public DeleteGarbageFile(Context context, List<String> downloadedPaths) {
		this.context = context;
		if (downloadedPaths != null) {
			for (String path : downloadedPaths) {
				keepPaths.add(new File(path).getAbsolutePath());
			}
		}
	}

	/* dir 아래 파일 중 보존 목록에 없는 파일을 지우고, 비게 된 하위 폴더도 지운다 */
	public void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;

		for (File file : files) {
			if (file.isDirectory()) {
				delete(file);
				String[] rest = file.list();
				if (rest != null && rest.length == 0) file.delete();
			} else if (!keepPaths.contains(file.getAbsolutePath())) {
				boolean deleted = file.delete();
				FensazaLog.get(context).i(TAG, FirebasePlayer.EVENT.DELETE_GARBAGEFILE + " " + FirebasePlayer.PARAM.DELETE_FILEPATH + "=" + file.getAbsolutePath() + " deleted=" + deleted);
			}
		}
	}
}
