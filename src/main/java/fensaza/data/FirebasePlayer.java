/*
 * Groups the string constants used for Firebase logging: EVENT holds event names and PARAM holds
 * the parameter keys sent with them. Both nested classes hold only compile-time constants, so code
 * can read FirebasePlayer.EVENT.X without any instance even though the classes are not static.
 * Callers pass on the string values, not the field names, and several values differ from their
 * field names. Renaming a field is therefore harmless, while editing a value changes the name that
 * is used.
 */
package fensaza.data;

/**
 * Init data for Firebase
 */

public class FirebasePlayer {
	// Event Category
	public class EVENT {
		/**
		 * The value "DownloadOnline" differs from the field name; only the value is used as the
		 * event name, so keep it exactly as written.
		 */
		public static final String DOWNLOAD_LECTURE = "DownloadOnline";
		public static final String DOWNLOAD_SANSANG = "DownloadSangSang";
		public static final String PROGRESS_ONLINE = "PlayLogOnline";
		public static final String PROGRESS_ONLINE_FAIL = "PlayLogOnlineFail";
		public static final String PROGRESS_SANGSANG = "PlayLogSangSang";
		public static final String PROGRESS_SANGSANG_FAIL = "PlayLogSangSangFail";
		public static final String PLAY_LECTURE = "PlayerPlay";
		public static final String NEXT_FRAME = "ModuleNextFrame";
		public static final String DELETE_GARBAGEFILE = "DeleteGarbageFile";
	}

	public class PARAM {
		// Param for Player
		public static final String DOWNLOAD_REQURL = "downloadRequest";
		public static final String DOWNLOAD_STUDYDATA_PATH = "downloadPath";
		public static final String DOWNLOAD_STUDYDATA_MEMORY = "ExternalMemory";

		public static final String DELETE_FILEPATH = "deleteFilePath";

		public static final String PLAY_MOVIEURL = "playMovieUrl";

		// Param for Frame

		public static final String FRAME_JSFUNC = "loadUrl";

		/**
		 * The value keeps the spelling "webviewVarExsit"; keys are plain strings matched exactly,
		 * so changing the spelling would produce a different key.
		 */
		public static final String FRAME_STUDYDATA_WEBVIEWEXIST = "webviewVarExsit";
		public static final String FRAME_STUDYDATA_COMPLETE = "complete";
		public static final String FRAME_STUDYDATA_COMPLETEFRAME = "completeFrame";

		// Param for Study
		public static final String STUDYDATA_PROGRESSNO	= "progressNo";
		public static final String STUDYDATA_TAKECOURSESEQ = "takeCourseSeq";
		public static final String STUDYDATA_CHAPTERNO = "chapterNo";
		public static final String STUDYDATA_COURSECD = "courseCd";
		public static final String STUDYDATA_CONTENTSSEQ = "contentsSeq";
		public static final String STUDYDATA_GOODSID = "goodsId";
		/**
		 * Unlike its neighbours this key starts with a capital letter; keep the case, since a key
		 * that differs only in case is a different key.
		 */
		public static final String STUDYDATA_PASSYN = "PassYn";
		public static final String STUDYDATA_FRAMENO = "frameNo";

		// Param for Progress

		public static final String PROGRESS_URL = "progressUrl";
		public static final String PROGRESS_STUDYGUID = "studyGUID";
		public static final String PROGRESS_STARTDATE = "startDate";
		public static final String PROGRESS_ENDDATE = "endDate";
		public static final String PROGRESS_STARTSEC = "startSec";
		public static final String PROGRESS_ENDSEC = "endSec";
		public static final String PROGRESS_SYNCGUID = "syncGUID";
	}
}
