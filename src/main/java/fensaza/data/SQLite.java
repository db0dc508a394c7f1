package fensaza.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 로컬 DB (FENSAZA_MLC.db)
 * fensaza.data.SQLiteManager / kr.co.CysaZo.SQLite.SQLiteManager 가 함께 쓴다.
 * 숫자 컬럼은 NOT NULL DEFAULT 0 (읽는 쪽이 문자열로 읽어 parseInt 하므로 NULL 이면 안 된다)
 * MLC_ACCESS, MLC_DOWN_STUDY_INDEX 는 SELECT * 후 위치로 읽으므로 컬럼 순서를 바꾸면 안 된다.
 */
public class SQLite extends SQLiteOpenHelper {
	public static final String DB_NAME = "FENSAZA_MLC.db";
	public static final int DB_VERSION = 1;

	public static final String[] TABLES = {
			"STUDY_HISTORY", "MLC_ACCESS", "MLC_APP_SETTINGS", "MLC_DOWNLOAD_CENTER_SETTINGS",
			"PLAY_LOG_COURSE", "PLAY_LOG_IMAGINE", "PLAY_LOG_SAM_IMAGINE", "MLC_LOGIN", "MLC_APP_EVENT",
			"MLC_STUDYPROGRESS", "MLC_PROGRESS_SYNC_FAILED_LIST", "MLC_DOWN_STUDY_INDEX",
			"MLC_DOWN_STUDY_SANGSANG", "MLC_DOWN_TAKE_COURSE", "MLC_DOWN_SANGSANG", "MLC_ALARM"
	};

	private static final String INT = " INTEGER NOT NULL DEFAULT 0";

	private static final String PLAY_LOG_IMAGINE_COLUMNS =
			"play_no INTEGER PRIMARY KEY AUTOINCREMENT, company_seq" + INT + ", contract_no" + INT
			+ ", goods_id TEXT, contents_seq" + INT + ", user_id TEXT, reg_ip TEXT, start_date TEXT, start_sec" + INT
			+ ", end_date TEXT, end_sec" + INT + ", sync_guid TEXT, study_guid TEXT, synced" + INT + ", sync_count" + INT
			+ ", movie_path TEXT, speed_rate TEXT DEFAULT '1.0', player_type TEXT";

	public SQLite(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE STUDY_HISTORY (id INTEGER PRIMARY KEY AUTOINCREMENT, tab_location" + INT
				+ ", scheme TEXT, webview_url TEXT, study_type" + INT + ", study_date" + INT + ")");

		db.execSQL("CREATE TABLE MLC_ACCESS (id TEXT, access_text TEXT, access_mov TEXT, push_type TEXT, external_memory TEXT)");

		db.execSQL("CREATE TABLE MLC_APP_SETTINGS (company_seq" + INT
				+ ", enable_sangsang_player_speedbar TEXT DEFAULT 'N', enable_sangsang_player_overlap_study TEXT DEFAULT 'Y')");

		db.execSQL("CREATE TABLE MLC_DOWNLOAD_CENTER_SETTINGS (company_seq" + INT
				+ ", tab1_text TEXT, tab2_text TEXT, only_imagine_yn TEXT)");

		db.execSQL("CREATE TABLE PLAY_LOG_COURSE (play_no INTEGER PRIMARY KEY AUTOINCREMENT, course_cd TEXT, chapter_no TEXT, frame_no INTEGER NOT NULL DEFAULT 1"
				+ ", take_course_seq" + INT + ", user_id TEXT, reg_ip TEXT, start_date TEXT, start_sec" + INT
				+ ", end_date TEXT, end_sec" + INT + ", sync_guid TEXT, study_guid TEXT, synced" + INT + ", sync_count" + INT
				+ ", nocondition_sync TEXT, movie_path TEXT)");

		db.execSQL("CREATE TABLE PLAY_LOG_IMAGINE (" + PLAY_LOG_IMAGINE_COLUMNS + ")");

		db.execSQL("CREATE TABLE PLAY_LOG_SAM_IMAGINE (" + PLAY_LOG_IMAGINE_COLUMNS + ", sam_study_contents_seq" + INT + ")");

		db.execSQL("CREATE TABLE MLC_LOGIN (id TEXT, pwd TEXT, auto_login TEXT, save_id TEXT, user_nm TEXT, mobile_nm TEXT"
				+ ", email_nm TEXT, userType_cd TEXT, loginYn TEXT)");

		db.execSQL("CREATE TABLE MLC_APP_EVENT (event_seq INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, reg_date TEXT"
				+ ", try_count" + INT + ", max_count" + INT + ", param TEXT)");

		db.execSQL("CREATE TABLE MLC_STUDYPROGRESS (study_progress_seq INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT"
				+ ", try_count" + INT + ", reg_id TEXT, reg_date TEXT)");

		db.execSQL("CREATE TABLE MLC_PROGRESS_SYNC_FAILED_LIST (seq INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, params TEXT, reg_date TEXT)");

		db.execSQL("CREATE TABLE MLC_DOWN_STUDY_INDEX (take_course_seq" + INT + ", chapter_no TEXT, index_no" + INT
				+ ", index_nm TEXT, max_mark_sec" + INT + ", max_view_sec" + INT + ", view_index" + INT + ", study_sec" + INT
				+ ", last_view_sec" + INT + ", full_path TEXT, external_memory TEXT, frame_no INTEGER NOT NULL DEFAULT 1"
				+ ", user_id TEXT, pass_yn TEXT, download_complete TEXT DEFAULT 'N', current_study_frame" + INT
				+ ", total_frame_count" + INT + ", assembly_type INTEGER NOT NULL DEFAULT 1, frame_type TEXT"
				+ ", frame_content_type TEXT, progress_restriction_yn TEXT DEFAULT 'Y', drm_type TEXT, vertical_use_yn TEXT DEFAULT 'N')");

		db.execSQL("CREATE TABLE MLC_DOWN_STUDY_SANGSANG (company_seq" + INT + ", contract_no" + INT + ", user_id TEXT"
				+ ", goods_id TEXT, contents_seq" + INT + ", contents_nm TEXT, view_sec" + INT + ", view_sec_mobile" + INT
				+ ", last_view_sec" + INT + ", view_no" + INT + ", contents_view_sec" + INT + ", se_goods_id TEXT, full_path TEXT"
				+ ", external_memory TEXT, max_view_sec" + INT + ", pass_yn TEXT, download_complete TEXT DEFAULT 'N'"
				+ ", lgcare_player_custom TEXT, drm_type TEXT, vertical_use_yn TEXT DEFAULT 'N', contents_pass_yn TEXT)");

		db.execSQL("CREATE TABLE MLC_DOWN_TAKE_COURSE (take_course_seq" + INT + ", course_cd TEXT, course_nm TEXT"
				+ ", study_end_date TEXT, compulsion_study_type TEXT)");

		db.execSQL("CREATE TABLE MLC_DOWN_SANGSANG (goods_id TEXT, se_goods_id TEXT, goods_nm TEXT, study_end_date TEXT)");

		db.execSQL("CREATE TABLE MLC_ALARM (id TEXT, use TEXT, week TEXT, hour TEXT, minute TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
