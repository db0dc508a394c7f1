/*
 * Local SQLite storage for the app. Every method reads or writes one process-wide SQLiteDatabase
 * held in static fields, covering study history, access and settings rows, app events, three
 * play-log tables and the downloaded course, index and sangsang tables. Constructing an instance,
 * or calling initSQLite, creates the shared SQLite helper and opens the writable handle, and the
 * query methods use that handle directly, so one of these must run first and again after CloseDB.
 * Cursor helpers turn rows into String arrays or column-name maps, which are then parsed into
 * models with blank values replaced by defaults. Play logs go through start insert, end update,
 * unsynced read, then synced marking or a sync_count bump, and finally cleanup.
 */
package fensaza.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import fensaza.Crypto.CryptoManager;
import fensaza.data.enumdata.StudyType;
import fensaza.data.enumdata.TabLocation;
import fensaza.data.model.AppEventModel;
import fensaza.drm.models.AccessModel;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.DownloadCenterSettingsModel;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.PlayLogSamImagineModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudyProgressModel;
import fensaza.drm.models.StudyProgressSyncFailedModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.Utilities;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.model.jsons.ResultListMap;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share the static sqlite helper and database handle, so closing or reopening through
 * any instance changes what every other instance uses; only context belongs to a single instance.
 */
public class SQLiteManager
{
	public static final String TAG = "SQLiteManager";
	
	/**
	 * Passed to CryptoUtil to encrypt user_id before storing or matching it and to decrypt it when
	 * reading, and to CryptoManager and Utilities where they need a context.
	 */
	public Context context;
	
	/**
	 * Created once per process by initSQLite or getSQLite; later calls keep this first helper even
	 * when they are given a different context.
	 */
	public static SQLite sqlite;
	/**
	 * Shared handle that every query method dereferences without a null check. It is null before
	 * the first initSQLite and again after CloseDB, and any query then throws NullPointerException
	 * until initSQLite, a new manager or getDB reopens it.
	 */
	public static SQLiteDatabase database = null;
	
	public SQLiteManager(Context context)
	{
		this.context = context;
		// Opens the shared handle, or reopens it after CloseDB, so methods on this instance can
		// run immediately.
		initSQLite(context);
	}
	
	/**
	 * Closes the handle for all instances, not just this one, and nulls it so that initDatabase
	 * and getDB see it as absent and reopen it.
	 */
	public void CloseDB() 
	{
		if(database != null)
		{
			database.close();
			database = null;
		}
	}
	
	/**
	 * Timestamp.toString renders local time as yyyy-mm-dd hh:mm:ss plus a fraction with trailing
	 * zeros dropped, keeping at least one digit, so 120 ms reads as ".12". The result is stored as
	 * reg_date text by InsertAppEvent and InsertStudyProgress.
	 */
	public String GetCurrentTime()
	{
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		return ts.toString();	
	}
	
	/**
	 * Adds one history row and returns the new row id, or -1 if the insert fails. deleteHistories
	 * compares study_date with Calendar milliseconds, so callers pass epoch milliseconds for the
	 * seven-day cleanup to apply to these rows.
	 */
	public long insertHistory(String uri, String scheme, long study_date, TabLocation tab, StudyType study)
	{
		ContentValues values = new ContentValues();

		values.put("tab_location", tab.getTabId());
		values.put("scheme", scheme);
		values.put("webview_url", uri);
		values.put("study_type", study.getTypeNo());
		values.put("study_date", study_date);
		
		return database.insert("STUDY_HISTORY", null, values);
	}
	
	/**
	 * Opens the shared handle when it is missing or has been closed. On SQLiteException it only
	 * prints the trace and leaves database null or closed, so the failure shows up at the next
	 * query rather than here.
	 */
	public static void initDatabase()
	{
		if (database == null || !database.isOpen())
		{
			try
			{
				database = sqlite.getWritableDatabase();
			}
			catch (SQLiteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static SQLite initSQLite(Context context)
	{
		if (sqlite == null)
		{
			// The helper is built only once, using whichever context arrives first.
			sqlite = new SQLite(context);
		}
		// CloseDB() 후에 다시 만든 매니저도 열린 DB 를 쓰도록
		initDatabase();
		
		return sqlite;
	}
	
	/**
	 * Unlike initSQLite, this opens the database only when it also creates the helper. If the
	 * helper already exists but CloseDB nulled the handle, the handle stays null until initSQLite
	 * or getDB runs.
	 */
	public SQLite getSQLite(Context context)
	{
		if (sqlite == null)
		{
			sqlite = new SQLite(context);
			initDatabase();
		}
		
		return sqlite;
	}
	
	/**
	 * Returns the newest STUDY_HISTORY row, the one with the largest study_date, as a column-name
	 * map. getCursorValue leaves the map empty when the table has no rows, so callers get an empty
	 * map rather than null.
	 */
	public HashMap<String, String> getLastStudyInfo()
	{
		final String sql = "select  *  from STUDY_HISTORY ORDER BY study_date desc LIMIT 1";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		HashMap<String, String> last_info = getCursorValue(cursor);
		
		cursor.close();
		
		return last_info;
	}
	
	// HashMap에서 특정 키에 해당하는 문자열을 기본값을 붙여서 가져오기 
	public String getValue(HashMap<String, String> map, final String key, final String defaultValue)
	{
		// Null, empty and whitespace-only values all fall back to defaultValue; any other value is
		// returned untrimmed, so " a " stays " a ".
		return stringOrDefault(map.get(key), defaultValue);
	}
	
	// HashMap에서 특정 키에 해당하는 정수를 기본값을 붙여서 가져오기 
	public int getValue(HashMap<String, String> map, final String key, final int defaultValue)
	{
		// Blank or missing values give defaultValue. Any other text goes to Integer.parseInt
		// without trimming, so " 5" or "1.0" throw NumberFormatException instead of falling back
		// to the default.
		return parseIntOrDefault(map.get(key), defaultValue);
	}
	
	/**
	 * Reopens only when the handle is null; a handle that was closed without being nulled is
	 * returned as it is. A SQLiteException from getWritableDatabase is printed, and null is
	 * returned.
	 */
	public SQLiteDatabase getDB()
	{
	    if (database == null)
	    {
	        try
	        {
	            database = sqlite.getWritableDatabase();
	        }
	        catch (SQLiteException e)
	        {
	            e.printStackTrace();
	        }
	    }
	    
	    return database;
	}	
	
	public void deleteHistories()
	{
		Calendar calendar = Calendar.getInstance();
		
		// Calendar.add on DATE steps back seven calendar days from now and keeps the wall-clock
		// time across daylight-saving changes; on a week with no shift the cutoff is the current
		// millis minus 604,800,000.
		calendar.add(Calendar.DATE, -7);
		
		// Rows with study_date strictly before the cutoff are removed; the comparison is numeric,
		// so it matches millisecond study_date values.
		String sql = "delete from STUDY_HISTORY WHERE study_date < " + calendar.getTimeInMillis();
		database.execSQL(sql);
	}
	
	// 동기화 실패가 반복된 로그와 재생 구간이 없는 로그(start_sec == end_sec)를 삭제한다.
	public void deletePlayLogCourseExpired()
	{
        // sync_count > 7 removes a row only after eight recorded failures, while the NotSynced
        // readers select only rows whose sync_count is below 4. Rows with an empty play range
        // (start_sec == end_sec) are removed whatever their sync state.
        final String sql = "delete from PLAY_LOG_COURSE where (synced == 0 and sync_count > 7) or start_sec == end_sec";
        database.execSQL(sql);
	}
	
	public void deletePlayLogImagineExpired()
	{
        // Same rule for the imagine table: unsynced rows past seven failures, plus every row whose
        // start_sec equals end_sec.
        final String sql = "delete from PLAY_LOG_IMAGINE where (synced == 0 and sync_count > 7) or start_sec == end_sec";
        database.execSQL(sql);		
	}
	
	public void deletePlayLogSamImagineExpired()
	{
        // Same cleanup for the sam imagine table.
        final String sql = "delete from PLAY_LOG_SAM_IMAGINE where (synced == 0 and sync_count > 7) or start_sec == end_sec";
        database.execSQL(sql);		
	}
	
	public void deletePlayLogs()
	{
		// Removes rows the server has acknowledged from each play-log table in turn. The three
		// statements run separately, so an exception after the first one leaves the earlier tables
		// already cleared.
		String sql = "delete from PLAY_LOG_COURSE WHERE synced == 1";
        database.execSQL(sql);
        sql = "delete from PLAY_LOG_IMAGINE WHERE synced == 1";
        database.execSQL(sql);
        sql = "delete from PLAY_LOG_SAM_IMAGINE WHERE synced == 1";
        database.execSQL(sql);
	}
	
	public final String stringOrDefault(final String value, final String defaultValue)
	{
		// The trim is used only for the emptiness test; the value returned keeps its original
		// spacing.
		return (value != null && !"".equals(value.trim())) ? value : defaultValue;
	}
	
	public final int parseIntOrDefault(String value, final int defaultValue)
	{
		// Backs the int getValue overload, so every int field read from a row map follows this
		// parse-or-default rule.
		return (value != null && !"".equals(value.trim())) ? Integer.parseInt(value) : defaultValue;
	}
	
	/**
	 * Reads the first col_count columns of every row after the cursor's current position as text.
	 * Callers pass either the cursor's own column count or a fixed count equal to their SELECT
	 * list, because a count past the real columns makes getString fail.
	 */
	public ArrayList<String[]> GetCursorListValue(Cursor cursor, int col_count)
	{
		ArrayList<String[]> result_list = new ArrayList<String[]>();
		
		while (cursor.moveToNext())
		{
			// A fresh array for each row, so the list entries never share storage.
			String[] result_strs = new String[col_count];
			for (int i = 0; i < col_count; i++)
			{
				result_strs[i] = cursor.getString(i);
			}
			result_list.add(result_strs);
		}
		
		return result_list;
	}
	
	// 마지막 행의 값으로 채운다. 행이 없으면 전달된 기본값이 그대로 남는다.
	public String[] GetCursorValues(Cursor cursor, String[] result_strs)
	{
		// Keeps the length of the caller's array, which callers pre-fill with "" as per-column
		// defaults; a SQL NULL in the last row still overwrites its slot's default with null.
		int length = result_strs.length;
		
		while (cursor.moveToNext())
		{
			for (int i = 0; i < length; i++)
			{
				result_strs[i] = cursor.getString(i);
			}
		}
		
		return result_strs;
	}
	
	/**
	 * Sizes the array from the cursor and starts every slot at "", so a query with no rows yields
	 * all empty strings, which GetAppSettings then maps to its defaults.
	 */
	public String[] GetCursorValues(Cursor cursor)
	{
		int col_count = cursor.getColumnCount();
		String[] result_strs = new String[col_count];
		
		for (int i = 0; i < col_count; i++)
		{
			result_strs[i] = "";
		}
		
		while (cursor.moveToNext())
		{
			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				result_strs[i] = cursor.getString(i);
			}
		}
		
		return result_strs;
	}
	
	/**
	 * One map per row, keyed by column name, so with SELECT * callers read fields by name whatever
	 * the column order. SQL NULLs are stored as null, and getValue turns them into the caller's
	 * default.
	 */
	public ArrayList<HashMap<String, String>> getCursorListValue(Cursor cursor)
	{
		ArrayList<HashMap<String, String>> result_list = new ArrayList<HashMap<String, String>>();
		
		while (cursor.moveToNext())
		{
			HashMap<String, String> result_map = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				result_map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			result_list.add(result_map);
		}
		
		return result_list;
	}
	
	/**
	 * Merges every row into a single map, so when several rows match, each column holds the last
	 * row's value. No rows gives an empty map, and every getValue call on it returns its default.
	 */
	public HashMap<String, String> getCursorValue(Cursor cursor)
	{
		HashMap<String, String> result_map = new HashMap<String, String>();
		
		while (cursor.moveToNext())
		{
			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				result_map.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		
		return result_map;
	}
	
	/**
	 * Runs a complete SELECT and returns each row as a map. The cursor is closed in finally even
	 * if reading fails, whereas the helpers above leave closing to their caller.
	 */
	public ArrayList<HashMap<String, String>> selectList(String sql)
	{
		ArrayList<HashMap<String, String>> result_list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = database.rawQuery(sql, null);
		
		try
		{
			int col_count = cursor.getColumnCount();
			
			while (cursor.moveToNext())
			{
				HashMap<String, String> result_map = new HashMap<String, String>();
				
				for (int i = 0; i < col_count; i++)
				{
					String columnName = cursor.getColumnName(i);
					// Starts as "" so that a SQL NULL can be stored as blank; see the check
					// further down.
					String value = "";
					String string;
					
					// Cursor.getType is only available from Honeycomb on; older platforms read
					// every column as text.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						// 숫자 컬럼은 getLong 으로 읽어 문자열로 변환
						int type = cursor.getType(i);
						// Integer and float columns are read with getLong and printed in decimal,
						// so integers keep all their digits but a stored 1.5 comes back as "1".
						// Every other column type is read with getString.
						if (type != Cursor.FIELD_TYPE_INTEGER && type != Cursor.FIELD_TYPE_FLOAT)
						{
							string = cursor.getString(i);
						}
						else
						{
							string = "" + cursor.getLong(i);
						}
					}
					else
					{
						string = cursor.getString(i);
					}
					
					// A non-null string is kept. When the value is null and the column has a name,
					// the "" set above remains, so getValue callers see a blank and apply their
					// default.
					if (columnName == null || string != null)
					{
						value = string;
					}
					
					result_map.put(columnName, value);
				}
				
				result_list.add(result_map);
			}
		}
		finally
		{
			cursor.close();
		}
		
		return result_list;
	}
	
	/**
	 * Reads the whole result through selectList and returns the first row, or an empty map when
	 * nothing matches. The callers here pass play_no lookups or LIMIT 1 queries, so only one row
	 * gets built.
	 */
	public HashMap<String, String> selectOne(String sql)
	{
		ArrayList<HashMap<String, String>> result_list = selectList(sql);
		
		if (result_list.size() > 0)
		{
			return result_list.get(0);
		}
		
		return new HashMap<String, String>();
	}
	
	/**
	 * Reads the single access row with id '1'. When no row exists the "" defaults stay, so id
	 * comes back as "", which SetAccessData uses to choose insert over update. A NULL column in an
	 * existing row comes back as null.
	 */
	public AccessModel GetAccessData()
	{
		String[] result_strs = { "", "", "", "", "" };
		String sql = "SELECT id, access_text, access_mov, push_type, external_memory "
				+ " FROM MLC_ACCESS WHERE id = '1'";
		
		Cursor cursor = database.rawQuery(sql, null);
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		AccessModel model = new AccessModel();
		model.id              = result_strs[0];
		model.access_text     = result_strs[1];
		model.access_mov      = result_strs[2];
		model.push_type       = result_strs[3];
		model.external_memory = result_strs[4];
		
		return model;
	}
	
	/**
	 * Same row as GetAccessData, returned as a raw five-element array. Only the first row is
	 * copied, and every slot stays "" when the row is absent.
	 */
	public String[] Select_Access_Data()
	{
		String[] result_strs = { "", "", "", "", "" };
		String sql = "SELECT id, access_text, access_mov, push_type,  external_memory FROM MLC_ACCESS WHERE id = '1'";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToNext())
		{
			result_strs[0] = cursor.getString(0);
			result_strs[1] = cursor.getString(1);
			result_strs[2] = cursor.getString(2);
			result_strs[3] = cursor.getString(3);
			result_strs[4] = cursor.getString(4);
		}
		
		cursor.close();
		
		return result_strs;
	}
	
	public void SetAccessData(AccessModel access)
	{
		// An empty id means no row with id '1' exists yet; the insert creates it with that id, and
		// every later call updates it in place.
		if ("".equals(GetAccessData().id))
		{
			ContentValues values = new ContentValues();
			values.put("id", "1");
			values.put("access_text", access.access_text);
			values.put("access_mov", access.access_mov);
			values.put("push_type", access.push_type);
			values.put("external_memory", access.external_memory);
			database.insert("MLC_ACCESS", null, values);
		}
		else
		{
			String sql = "update MLC_ACCESS set access_text = ? , access_mov = ? , push_type = ? , external_memory = ? where id = '1' ;";
			// String.valueOf turns a null field into the text "null" here, while the insert branch
			// above stores SQL NULL for the same field.
			database.execSQL(sql, new Object[] { String.valueOf(access.access_text), String.valueOf(access.access_mov),
					String.valueOf(access.push_type), String.valueOf(access.external_memory) });
		}
	}
	
	public AppSettingsModel GetAppSettings(int company_seq)
	{
		// Looks up one row by company_seq with a bound argument; GetCursorValues gives "" for
		// every column when no row matches.
		Cursor cursor = database.query("MLC_APP_SETTINGS", 
				new String[] { "company_seq", "enable_sangsang_player_speedbar", "enable_sangsang_player_overlap_study" }, 
				"company_seq = ?", 
				new String[] { String.valueOf(company_seq) }, 
				null, 
				null, 
				null);
		String[] result_strs = GetCursorValues(cursor);
		cursor.close();
		
		AppSettingsModel model = new AppSettingsModel();
		// Defaults for a missing row are company_seq 0, speed bar "N" and overlap study "Y", so an
		// empty table yields 0/N/Y. SetAppSettings reads company_seq 0 as "not stored".
		model.company_seq                          = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.enable_sangsang_player_speedbar      = ("".equals(result_strs[1])) ? "N" : result_strs[1];
		model.enable_sangsang_player_overlap_study = ("".equals(result_strs[2])) ? "Y" : result_strs[2];
		
		return model;
	}
	
	public void SetAppSettings(AppSettingsModel settings)
	{
		// The lookup's company_seq is 0 when no row exists, which selects insert. A settings
		// object whose own company_seq is 0 therefore always takes the insert path, since looking
		// up 0 returns 0 either way.
		AppSettingsModel before_settings = GetAppSettings(settings.company_seq);
		
		ContentValues values = new ContentValues();
		values.put("company_seq", settings.company_seq);
		values.put("enable_sangsang_player_speedbar", settings.enable_sangsang_player_speedbar);
		values.put("enable_sangsang_player_overlap_study", settings.enable_sangsang_player_overlap_study);
		
		if (before_settings.company_seq == 0)
		{
			database.insert("MLC_APP_SETTINGS", null, values);
		}
		else
		{
			database.update("MLC_APP_SETTINGS", values, "company_seq = ?", new String[] { String.valueOf(settings.company_seq) });
		}
	}
	
	/**
	 * No WHERE clause: all rows are read and GetCursorValues keeps the last one, so the model
	 * reflects whichever row the table returns last.
	 */
	public DownloadCenterSettingsModel GetDownloadCenterSettings()
	{
		String[] result_strs = { "", "", "", "" };
		String sql = "SELECT company_seq, tab1_text, tab2_text, only_imagine_yn FROM MLC_DOWNLOAD_CENTER_SETTINGS";
		
		Cursor cursor = database.rawQuery(sql, null);
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		DownloadCenterSettingsModel model = new DownloadCenterSettingsModel();
		model.company_seq     = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.tab1_text       = result_strs[1];
		model.tab2_text       = result_strs[2];
		model.only_imagine_yn = result_strs[3];
		
		return model;
	}
	
	public void SetDownloadCenterSettings(DownloadCenterSettingsModel settings)
	{
		// Settings without a company_seq are ignored entirely, so neither insert nor update runs.
		if (settings.company_seq == 0)
		{
			return;
		}
		
		// A stored company_seq of 0, or no stored row at all, selects insert.
		if (GetDownloadCenterSettings().company_seq == 0)
		{
			ContentValues values = new ContentValues();
			values.put("company_seq", settings.company_seq);
			values.put("tab1_text", settings.tab1_text);
			values.put("tab2_text", settings.tab2_text);
			values.put("only_imagine_yn", settings.only_imagine_yn);
			database.insert("MLC_DOWNLOAD_CENTER_SETTINGS", null, values);
		}
		else
		{
			// company_seq is part of the SET list and the statement has no WHERE clause, so every
			// row in the table receives these tab texts, the flag and this company_seq.
			String sql = "update MLC_DOWNLOAD_CENTER_SETTINGS set tab1_text = ? , tab2_text = ? , only_imagine_yn = ? , company_seq = "
					+ settings.company_seq;
			database.execSQL(sql, new Object[] { String.valueOf(settings.tab1_text), String.valueOf(settings.tab2_text),
					String.valueOf(settings.only_imagine_yn) });
		}
	}
	
	/**
	 * Completes a row created by SetStartPlayLogCourse, matched by play_no. Nothing changes if no
	 * row has that play_no, and the log line then shows 0 as the affected count.
	 */
	public void SetEndPlayLogCourse(PlayLogCourseModel pl)
	{
		final String table = "PLAY_LOG_COURSE";
		
		ContentValues values = new ContentValues();
        
		values.put("end_date", pl.end_date);
        values.put("end_sec", pl.end_sec);
        
        String where = "play_no = ?";
        String[] whereArgs = new String[] { String.valueOf(pl.play_no) };
       
        long nCount = database.update(table, values, where, whereArgs);
        Log.d("TEST", "[SetEndPlayLogCourse] row No :" + nCount + ", play_no :" + pl.play_no + ", end_sec : " + pl.end_sec);
	}
	
	/**
	 * Opens a course play-log row with the start fields and sync state; end_date and end_sec are
	 * filled in later by SetEndPlayLogCourse. Returns the insert's row id, or -1 on failure.
	 */
	public long SetStartPlayLogCourse(PlayLogCourseModel pl)
	{
		final String table = "PLAY_LOG_COURSE";
		
		ContentValues values = new ContentValues();
        
        values.put("course_cd", pl.course_cd);
        values.put("chapter_no", pl.chapter_no);
        values.put("frame_no", pl.frame_no);
        values.put("take_course_seq", pl.take_course_seq);
        // user_id is stored encrypted with deviceEncrypt. Every lookup by user in this class
        // encrypts its argument the same way so that it matches the stored value.
        values.put("user_id", CryptoUtil.deviceEncrypt(context, pl.user_id));
        values.put("reg_ip", pl.reg_ip);
        values.put("start_date", pl.start_date);
        values.put("start_sec", pl.start_sec);
        values.put("sync_guid", pl.sync_guid);
        values.put("study_guid", pl.study_guid);
        values.put("synced", pl.synced);
        values.put("sync_count", pl.sync_count);
        values.put("nocondition_sync", pl.nocondition_sync);
        values.put("movie_path", pl.movie_path);
        
		return database.insert(table, null, values);
	}
	
	/**
	 * Same end update as the course log, for the imagine table, without logging the affected
	 * count.
	 */
	public void SetEndPlayLogImagine(PlayLogImagineModel pl)
	{
        final String table = "PLAY_LOG_IMAGINE";
		
		ContentValues values = new ContentValues();
        
		values.put("end_date", pl.end_date);
		values.put("end_sec", pl.end_sec);
        
        String where = "play_no = ?";
        String[] whereArgs = new String[] { String.valueOf(pl.play_no) };
       
        database.update(table, values, where, whereArgs);
	}
	
	/**
	 * Imagine variant of the start insert. speed_rate and player_type are stored here, and
	 * speed_rate later drives the end_date adjustment in GetPlayLogImagineNotSynced.
	 */
	public long SetStartPlayLogImagine(PlayLogImagineModel pl)
	{
		final String table = "PLAY_LOG_IMAGINE";
		
		ContentValues values = new ContentValues();
        
        values.put("company_seq", pl.company_seq);
        values.put("contract_no", pl.contract_no);
        values.put("goods_id", pl.goods_id);
        values.put("contents_seq", pl.contents_seq);
        values.put("user_id", CryptoUtil.deviceEncrypt(context, pl.user_id));
        values.put("reg_ip", pl.reg_ip);
        values.put("start_date", pl.start_date);
        values.put("start_sec", pl.start_sec);
        values.put("sync_guid", pl.sync_guid);
        values.put("study_guid", pl.study_guid);
        values.put("synced", pl.synced);
        values.put("sync_count", pl.sync_count);
        values.put("movie_path", pl.movie_path);
        values.put("speed_rate", pl.speed_rate);
        values.put("player_type", pl.player_type);
        
		return database.insert(table, null, values);
	}
	
	/**
	 * Sam imagine end update, keyed by play_no like the other two tables.
	 */
	public void SetEndPlayLogSamImagine(PlayLogSamImagineModel pl)
	{
		final String table = "PLAY_LOG_SAM_IMAGINE";
		
		ContentValues values = new ContentValues();
        
		values.put("end_date", pl.end_date);
		values.put("end_sec", pl.end_sec);
        
		String where = "play_no = ?";
        String[] whereArgs = new String[] { String.valueOf(pl.play_no) };
       
        database.update(table, values, where, whereArgs);
	}
	
	/**
	 * Sam imagine start insert: the imagine fields plus sam_study_contents_seq.
	 */
	public long SetStartPlayLogSamImagine(PlayLogSamImagineModel pl)
	{
		final String table = "PLAY_LOG_SAM_IMAGINE";
		
		ContentValues values = new ContentValues();

		values.put("company_seq", pl.company_seq);
		values.put("contract_no", pl.contract_no);
		values.put("goods_id", pl.goods_id);
		values.put("contents_seq", pl.contents_seq);
		values.put("user_id", CryptoUtil.deviceEncrypt(context, pl.user_id));
		values.put("reg_ip", pl.reg_ip);
		values.put("start_date", pl.start_date);
		values.put("start_sec", pl.start_sec);
		values.put("sync_guid", pl.sync_guid);
		values.put("study_guid", pl.study_guid);
		values.put("synced", pl.synced);
		values.put("sync_count", pl.sync_count);
		values.put("movie_path", pl.movie_path);
		values.put("sam_study_contents_seq", pl.sam_study_contents_seq);
		values.put("speed_rate", pl.speed_rate);
		values.put("player_type", pl.player_type);
		
		return database.insert(table, null, values);
	}
		
	/**
	 * study_guid 에 해당하는 imagine 재생 로그의 (end_sec - start_sec) 합계
	 */
	public int GetViewSecThisTime(String study_guid, String user_id)
	{
		// Rows where end_sec or start_sec is empty, such as a started log with no end yet, are
		// skipped. For example, rows (end 30, start 10) and (end 50, start 45) give 20 + 5 = 25.
		int nViewSec = 0;
		
		String sql = "SELECT end_sec, start_sec "
				+ " FROM PLAY_LOG_IMAGINE WHERE user_id = ? and study_guid = ?";

		// Both values are bound, with user_id encrypted to match its stored form; String.valueOf
		// turns a null study_guid into the text "null".
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(CryptoUtil.deviceEncrypt(context, user_id)), String.valueOf(study_guid) });
		// The query has two columns, so each array holds end_sec and then start_sec.
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
    	long le=0,ls=0;
        cursor.close();
		for(String[] result_strs : result_list)
		{
			String end_sec = result_strs[0];
			String start_sec = result_strs[1];
			
			if(!TextUtils.isEmpty(end_sec)&&!TextUtils.isEmpty(start_sec)) {
				le=Long.valueOf(end_sec);
				ls=Long.valueOf(start_sec);
				// The compound assignment narrows the long difference back to int.
				nViewSec += (le-ls);
			}
		}
		
		return nViewSec;
	}
	
	//Local DB에서 서버에 전송되지 않은 이전Log의 Total시간(sec)을 구함
	public int GetLocalDBImagineMobileTotalViewSec(String imagineAllQueryParam1, int imagineAllQueryParam2, int imagineAllQueryParam3, String UserId){
		int localDBTotalViewSec = 0;
		// Durations here come from the end_date and start_date text rather than the second
		// counters. company_seq and contract_no are placed into the SQL as numbers, while goods_id
		// and the encrypted user id are bound.
		String sql = "SELECT end_date, start_date" +
					 " FROM PLAY_LOG_IMAGINE WHERE goods_id = ?" +
					 " and company_seq = " + imagineAllQueryParam2 +
					 " and contract_no = " + imagineAllQueryParam3 +
					 " and user_id = ? and synced = 0 ";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(imagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		

		int rowCount = result_list.size();
		// No unsynced rows gives 0 directly, without entering the loop.
		if(rowCount == 0)	return 0;
		else{
			for(int i=0; i<rowCount; i++){
				String[] result_strs = result_list.get(i);
				String end_sec = result_strs[0];
				String start_sec = result_strs[1];
				
				//Local Log == 밀리초 기준임. 서버와 동기화를 위해 sec단위로 변환(entry)
				long end_sec_mill = Utilities.GetDateToMill(end_sec);
				long start_sec_mill = Utilities.GetDateToMill(start_sec);
				
				// Integer division truncates, so 95,500 ms counts as 95 seconds. Unlike the course
				// variants, rows with an empty date are not skipped here and go to GetDateToMill
				// as they are.
				int entry_sec = (int) ((end_sec_mill - start_sec_mill) / 1000L);
				
				localDBTotalViewSec += entry_sec;
				Log.i(TAG, "localDBTotalViewSec : " + localDBTotalViewSec + " end-start:" + entry_sec);
			}
		}
		return localDBTotalViewSec;
	}
	
	/**
	 * Sam imagine counterpart of the imagine total: the same date-based sum over unsynced rows for
	 * the goods, company, contract and encrypted user.
	 */
	public int GetLocalDBSamImagineMobileTotalViewSec(String samImagineAllQueryParam1, int samImagineAllQueryParam2, int samImagineAllQueryParam3, String UserId){
		int localDBTotalViewSec = 0;
		String sql = "SELECT end_date, start_date" +
					 " FROM PLAY_LOG_SAM_IMAGINE WHERE goods_id = ?" +
					 " and company_seq = " + samImagineAllQueryParam2 +
					 " and contract_no = " + samImagineAllQueryParam3 +
					 " and user_id = ? and synced = 0 ";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(samImagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		

		int rowCount = result_list.size();
		if(rowCount == 0)	return 0;
		else{
			for(int i=0; i<rowCount; i++){
				final String[] result_strs = result_list.get(i);
				final String end_sec = result_strs[0];
				final String start_sec = result_strs[1];
				
				//Local Log == 밀리초 기준임. 서버와 동기화를 위해 sec단위로 변환(entry)
				long end_sec_mill = Utilities.GetDateToMill(end_sec);
				long start_sec_mill = Utilities.GetDateToMill(start_sec);
				
				int entry_sec = (int) ((end_sec_mill - start_sec_mill) / 1000L);
				
				localDBTotalViewSec += entry_sec;
				Log.i(TAG, "localDBTotalViewSec : " + localDBTotalViewSec + " end-start:" + entry_sec);
			}
		}
		return localDBTotalViewSec;
	}
	
	/**
	 * Course counterpart that sums unsynced rows for course_cd, take_course_seq, chapter_no and
	 * the user. Rows missing either date are skipped before conversion.
	 */
	public int GetLocalDBCourseMobileTotalViewSec(String courseAllQueryParam1, int courseAllQueryParam2, String courseAllQueryParam3, String UserId){
		int localDBTotalViewSec = 0;
		String sql = "SELECT end_date, start_date" +
					 " FROM PLAY_LOG_COURSE WHERE course_cd = ?" +
					 " and take_course_seq = " + courseAllQueryParam2 + 
					 " and chapter_no = ? and user_id = ?" +
					 " and synced = 0 ";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(courseAllQueryParam1), String.valueOf(courseAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		

		int rowCount = result_list.size();
		if(rowCount == 0)	return 0;
		else{
			for(int i=0; i<rowCount; i++){
				String[] result_strs = result_list.get(i);
				String end_sec = result_strs[0];
				String start_sec = result_strs[1];
				
				if(TextUtils.isEmpty(end_sec) || TextUtils.isEmpty(start_sec))
					continue;
				
				//Local Log == 밀리초 기준임. 서버와 동기화를 위해 sec단위로 변환(entry)
				long end_sec_mill = Utilities.GetDateToMill(end_sec);
				long start_sec_mill = Utilities.GetDateToMill(start_sec);
				
				// Each row adds its span in whole seconds; a 90,000 ms span adds 90.
				int entry_sec = (int) ((end_sec_mill - start_sec_mill) / 1000L);
				
				localDBTotalViewSec += entry_sec;
				Log.i(TAG, "localDBTotalViewSec : " + localDBTotalViewSec + " end-start:" + entry_sec);
			}
		}
		return localDBTotalViewSec;
	}
	
	//Local DB에서 가장 큰 end_sec 을 구함
	public int GetLocalDBImagineMaxViewSec(String imagineAllQueryParam1, int imagineAllQueryParam2, int imagineAllQueryParam3, String UserId){
		// Returns the largest end_sec among all logs, synced or not, for the goods, company,
		// contract and user. It returns 0 when there is no row or the value found is empty, and a
		// non-integer text value makes parseInt throw.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_IMAGINE WHERE goods_id = ?";
		sql += " and company_seq = " + imagineAllQueryParam2;
		sql += " and contract_no = " + imagineAllQueryParam3 + " and user_id = ? ORDER BY end_sec desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(imagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 최근 로그의 end_sec 을 구함
	public int GetLocalDBImagineLastViewSec(String imagineAllQueryParam1, int imagineAllQueryParam2, int imagineAllQueryParam3, String UserId){
		// Same filter, but ordered by play_no, so the value comes from the most recently inserted
		// log rather than the one with the largest end_sec; a latest log whose end_sec is still
		// empty returns 0.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_IMAGINE WHERE goods_id = ?";
		sql += " and company_seq = " + imagineAllQueryParam2;
		sql += " and contract_no = " + imagineAllQueryParam3 + " and user_id = ? ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(imagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 큰 end_sec 을 구함
	public int GetLocalDBSamImagineMaxViewSec(String samImagineAllQueryParam1, int samImagineAllQueryParam2, int samImagineAllQueryParam3, String UserId){
		// Sam imagine version of the largest-end_sec lookup, across synced and unsynced rows.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_SAM_IMAGINE WHERE goods_id = ?";
		sql += " and company_seq = " + samImagineAllQueryParam2;
		sql += " and contract_no = " + samImagineAllQueryParam3 + " and user_id = ? ORDER BY end_sec desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(samImagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 큰 end_sec 을 구함
	public int GetLocalDBCourseMaxViewSec(String courseAllQueryParam1, int courseAllQueryParam2, String courseAllQueryParam3, String UserId, int courseAllQueryParam4){
		// The course lookup narrows to one frame_no within the chapter. take_course_seq and
		// frame_no are placed into the SQL as numbers, while the codes and the encrypted user are
		// bound.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_COURSE WHERE course_cd = ?";
		sql += " and take_course_seq = " + courseAllQueryParam2;
		sql += " and chapter_no = ? and user_id = ? and frame_no = " + courseAllQueryParam4 + " ORDER BY end_sec desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(courseAllQueryParam1), String.valueOf(courseAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 최근 로그의 end_sec 을 구함
	public int GetLocalDBCourseLastViewSec(String courseAllQueryParam1, int courseAllQueryParam2, String courseAllQueryParam3, String UserId, int courseAllQueryParam4){
		// Latest course log for the frame, by play_no; 0 when there is none or its end_sec is
		// empty.
		String[] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_COURSE WHERE course_cd = ?";
		sql += " and take_course_seq = " + courseAllQueryParam2;
		sql += " and chapter_no = ? and user_id = ? and frame_no = " + courseAllQueryParam4 + " ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(courseAllQueryParam1), String.valueOf(courseAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 큰 end_sec 을 구함
	public int GetLocalDBModulerMaxViewSec(String moduleAllQueryParam1, int moduleAllQueryParam2, String moduleAllQueryParam3, String UserId, int moduleAllQueryParam4){
		// Runs the same query with the same arguments as GetLocalDBCourseMaxViewSec and returns
		// the same result.
		String[] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_COURSE WHERE course_cd = ?";
		sql += " and take_course_seq = " + moduleAllQueryParam2;
		sql += " and chapter_no = ? and user_id = ? and frame_no = " + moduleAllQueryParam4 + " ORDER BY end_sec desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(moduleAllQueryParam1), String.valueOf(moduleAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 가장 최근 로그의 end_sec 을 구함
	public int GetLocalDBModulerLastViewSec(String moduleAllQueryParam1, int moduleAllQueryParam2, String moduleAllQueryParam3, String UserId, int moduleAllQueryParam4){
		// Runs the same query with the same arguments as GetLocalDBCourseLastViewSec.
		String[] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_COURSE WHERE course_cd = ?";
		sql += " and take_course_seq = " + moduleAllQueryParam2;
		sql += " and chapter_no = ? and user_id = ? and frame_no = " + moduleAllQueryParam4 + " ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(moduleAllQueryParam1), String.valueOf(moduleAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//Local DB에서 서버에 전송되지 않은 이전Log의 Total시간(sec)을 구함
	public int GetLocalDBModulerMobileTotalViewSec(String courseAllQueryParam1, int courseAllQueryParam2, String courseAllQueryParam3, String UserId, int moduleAllQueryParam4){
		// Like GetLocalDBCourseMobileTotalViewSec with an added frame_no filter, so it sums whole
		// seconds of unsynced rows for that one frame only.
		int localDBTotalViewSec = 0;
		String sql = "SELECT end_date, start_date" +
					 " FROM PLAY_LOG_COURSE WHERE course_cd = ?" +
					 " and take_course_seq = " + courseAllQueryParam2 + 
					 " and chapter_no = ? and user_id = ?" +
					 " and synced = 0  and frame_no = " + moduleAllQueryParam4;
		
		Cursor cursor   = database.rawQuery(sql, new String[] { String.valueOf(courseAllQueryParam1), String.valueOf(courseAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		

		int rowCount = result_list.size();
		if(rowCount == 0)	return 0;
		else{
			for(int i=0; i<rowCount; i++){
				final String[] result_strs = result_list.get(i);
				final String end_sec = result_strs[0];
				final String start_sec = result_strs[1];
				
				if(TextUtils.isEmpty(end_sec) || TextUtils.isEmpty(start_sec))
					continue;
				
				//Local Log == 밀리초 기준임. 서버와 동기화를 위해 sec단위로 변환(entry)
				long end_sec_mill = Utilities.GetDateToMill(end_sec);
				long start_sec_mill = Utilities.GetDateToMill(start_sec);
				
				int entry_sec = (int) ((end_sec_mill - start_sec_mill) / 1000L);
				
				localDBTotalViewSec += entry_sec;
				Log.i(TAG, "localDBTotalViewSec : " + localDBTotalViewSec + " end-start:" + entry_sec);
			}
		}
		return localDBTotalViewSec;
	}
	
	public HashMap<String, String> GetPlayLogCourseItem(long play_no)
	{
		// Full course log row for play_no as a column map built through selectList, so NULLs
		// arrive as ""; an empty map means no such row exists.
		return selectOne(" SELECT *  FROM PLAY_LOG_COURSE WHERE play_no = " + play_no);
	}
	
	public HashMap<String, String> GetPlayLogImagineItem(long play_no)
	{
		// Imagine row by play_no, with the same empty-map result for an unknown play_no.
		return selectOne(" SELECT *  FROM PLAY_LOG_IMAGINE WHERE play_no = " + play_no);
	}
	
	public HashMap<String, String> GetPlayLogSamImagineItem(int play_no)
	{
		// Sam imagine row by play_no; it takes an int where the other two take a long.
		return selectOne(" SELECT *  FROM PLAY_LOG_SAM_IMAGINE WHERE play_no = " + play_no);
	}
	
	//동기화되지 않은 로그 중 가장 최근 로그의 end_sec 을 구함
	public int GetOfflineModeImagineLastViewSec(String imagineAllQueryParam1, int imagineAllQueryParam2, int imagineAllQueryParam3, String UserId){
		// Restricted to synced = 0, so it returns the latest end_sec the server has not yet
		// received, or 0 when every log for this goods and user is already synced.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_IMAGINE WHERE goods_id = ?";
		sql += " and company_seq = " + imagineAllQueryParam2;
		sql += " and contract_no = " + imagineAllQueryParam3 + " and user_id = ?" + 
			   " and synced = 0 " +
			   " ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(imagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	//동기화되지 않은 로그 중 가장 최근 로그의 end_sec 을 구함
	public int GetOfflineModeCourseLastViewSec(String courseAllQueryParam1, int courseAllQueryParam2, String courseAllQueryParam3, String UserId, int moduleAllQueryParam4){
		// Course form of the unsynced latest-end lookup, for one frame of a chapter.
		String [] result_strs = {""};
		String sql = "SELECT end_sec ";
		sql += " FROM PLAY_LOG_COURSE WHERE course_cd = ?";
		sql += " and take_course_seq = " + courseAllQueryParam2;
		sql += " and chapter_no = ? and user_id = ?" + 
			   " and synced = 0 and frame_no = " + moduleAllQueryParam4 + 
			   " ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(courseAllQueryParam1), String.valueOf(courseAllQueryParam3), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if(TextUtils.isEmpty(result_strs[0]))
			return 0;
		else{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	public int GetLocalDBSamImagineLastViewSec(String samImagineAllQueryParam1, int samImagineAllQueryParam2, int samImagineAllQueryParam3, String UserId)
	{
		// Latest sam imagine end_sec by play_no, across synced and unsynced rows.
		String result_strs[] = {""};
		String sql = "SELECT end_sec  FROM PLAY_LOG_SAM_IMAGINE WHERE goods_id = ?";
		sql += " and company_seq = " + samImagineAllQueryParam2;
		sql += " and contract_no = " + samImagineAllQueryParam3 + " and user_id = ?" +
			   " ORDER BY play_no desc LIMIT 1";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(samImagineAllQueryParam1), String.valueOf(CryptoUtil.deviceEncrypt(context, UserId)) });
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		if (TextUtils.isEmpty(result_strs[0]))
		{
			return 0;
		}
		else
		{
			return Integer.parseInt(result_strs[0]);
		}
	}
	
	/**
	 * @param checkLoginYn true 이면 loginYn 이 Y 인 id 를 찾는다.
	 * @return MLC_LOGIN id (decrypted)
	 */
	@Deprecated
	public String GetLoginId(boolean checkLoginYn)
	{
		// Scans MLC_LOGIN in cursor order. With checkLoginYn, the first row whose loginYn is Y or
		// y wins; without it, the first row wins, and if that leaves nothing, the first row's id
		// is used anyway. For example, rows (a, N) and (b, Y) give b when checking and a when not,
		// and a lone row (a, N) gives a either way.
		String strId   = "";
		
		String sql = "SELECT id, loginYn FROM MLC_LOGIN";
		
		Cursor cursor = database.rawQuery(sql, null);
		List<HashMap<String, String>> result_list = getCursorListValue(cursor);
		cursor.close();
		
		for (HashMap<String, String> result_map : result_list)
		{
			String id = result_map.get("id");
			
			if (checkLoginYn)
			{
				String loginYn =  result_map.get("loginYn");
				
				if ("Y".equals(loginYn) || "y".equals(loginYn)) {
					strId   = id;
					break;
				}	
			}
			else 
			{
				strId   = id;
				break;
			}
		}
		
		// 찾지 못한 경우 첫 번째 id 를 사용
		if (TextUtils.isEmpty(strId) && !result_list.isEmpty())
			strId = result_list.get(0).get("id");

		// Decryption is skipped for an empty result, so an empty table returns "".
		if (! TextUtils.isEmpty(strId))
			strId = new CryptoManager(context).Decrypt(strId);
		
		return strId;
	}
	
	/**
	 * Queues an app event stamped with the current time as reg_date; event_seq is not set here and
	 * comes from the table.
	 */
	public void InsertAppEvent(AppEventModel ev)
	{		
		ContentValues values = new ContentValues();
		
		values.put("url", ev.url);
		values.put("reg_date", GetCurrentTime());  
		values.put("try_count", ev.try_count);
		values.put("max_count", ev.max_count);
		values.put("param", ev.param);
		database.insert("MLC_APP_EVENT", null, values);
	}

	public int GetPlayLogCourseCount()
	{
		int count = 0;
		String sql = "SELECT count(*) FROM PLAY_LOG_COURSE";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		
		cursor.close();
		
		return count;
	}
	
	/**
	 * Course logs eligible for upload. The query keeps unsynced rows with fewer than four
	 * attempts, counting a NULL sync_count as 0, and the loop then filters by play range.
	 */
	public ArrayList<PlayLogCourseModel> GetPlayLogCourseNotSynced()
	{
		// unsynced (and sync_count < 4)
		Cursor cursor = database.query("PLAY_LOG_COURSE", 
        		new String[] { "*" }, 
        		"synced = ? and ifnull(sync_count, 0) < ?", 
        		new String[] { "0", "4" }, 
        		null, 
        		null, 
        		null);
        List<HashMap<String, String>> result_list = getCursorListValue(cursor);
        ArrayList<PlayLogCourseModel> pl_list = new ArrayList<PlayLogCourseModel>();
        cursor.close();
        
        PlayLogCourseModel pl;
        for (HashMap<String, String> result_map : result_list)
        {
        	pl = new PlayLogCourseModel();
        	
        	pl.play_no    	    		= getValue(result_map, "play_no", 0);
    		pl.course_cd       	 		= getValue(result_map, "course_cd", "");
    		pl.chapter_no     	 		= getValue(result_map, "chapter_no", "");
    		// A blank frame_no defaults to 1, the same frame default the index readers use.
    		pl.frame_no      	 	 	= getValue(result_map, "frame_no", 1);
    		pl.take_course_seq  		= getValue(result_map, "take_course_seq", 0);
    		// Decrypted back to the plain id so the model carries the value to send.
    		pl.user_id					= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
    		pl.reg_ip     	 	 		= getValue(result_map, "reg_ip", "");
    		pl.start_date  	    	 	= getValue(result_map, "start_date", "");
    		pl.start_sec  	       		= getValue(result_map, "start_sec", 0);
    		pl.end_date    	    		= getValue(result_map, "end_date", "");
    		pl.end_sec     	 			= getValue(result_map, "end_sec", 0);
    		pl.sync_guid       			= getValue(result_map, "sync_guid", "");
    		pl.study_guid      			= getValue(result_map, "study_guid", "");
    		pl.synced      	 			= getValue(result_map, "synced", 0);
    		pl.sync_count  	    		= getValue(result_map, "sync_count", 0);
    		pl.nocondition_sync			= getValue(result_map, "nocondition_sync", "");
    		pl.movie_path  	    		= getValue(result_map, "movie_path", "");
    		
    		// start_sec < end_sec is sent, start_sec > end_sec is dropped, and an empty range is
    		// sent only when nocondition_sync is "Y". For example, (10, 40) is kept, (40, 10) is
    		// dropped, (20, 20, "Y") is kept and (20, 20, "N") is dropped.
    		if(pl.start_sec != pl.end_sec){  //동기화 조건 : end_sec와 start_sec의 값이 다른 값만  
    			if(pl.start_sec < pl.end_sec)
    				pl_list.add(pl);
    		}else{							//동기화 조건 : [nocondition_sync==Y] 인 값만 
    			if("Y".equals(pl.nocondition_sync))
    				pl_list.add(pl);			
    		}
		}
        
        return pl_list;
	}
	
	/**
	 * Marks each listed log synced by its sync_guid; a null list does nothing, and a null guid is
	 * bound as the text "null".
	 */
	public void SetPlayLogCourseSynced(List<PlayLogCourseModel> list)
	{
		if (list != null)
		{
			for (PlayLogCourseModel pl : list)
			{
				database.execSQL("update PLAY_LOG_COURSE set synced = 1  WHERE sync_guid = ?", new Object[] { String.valueOf(pl.sync_guid) });
			}
		}
	}
	
	// sync_guid 가 없는 항목을 만나면 fail_list 로 동기화 처리
	public void SetPlayLogCourseSynced(JSONArray success_list, List<PlayLogCourseModel> fail_list) throws JSONException
	{
		// Entries before the first object lacking sync_guid are already marked when the loop
		// stops, and the whole fail_list is then marked synced as well. For example, [{sync_guid:
		// g1}, {}] marks g1 and then every model in fail_list. A non-object entry makes
		// getJSONObject throw, leaving earlier updates in place.
		boolean completed = true;
		
		for (int i = 0; i < success_list.length(); i++)
		{
			JSONObject resultObj = success_list.getJSONObject(i);
			if (!resultObj.has("sync_guid"))
			{
				completed = false;
				break;
			}
			// Every row sharing the acknowledged guid is marked.
			database.execSQL("update PLAY_LOG_COURSE set synced = 1  WHERE sync_guid = ?", new Object[] { resultObj.getString("sync_guid") });
		}
		
		if (!completed)
		{
			SetPlayLogCourseSynced(fail_list);
		}
	}
	
	/**
	 * Imagine form of marking synced by sync_guid; a null list is ignored.
	 */
	public void SetPlayLogImagineSynced(List<PlayLogImagineModel> list)
	{
		if (list != null)
		{
			for (PlayLogImagineModel pl : list)
			{
				database.execSQL("update PLAY_LOG_IMAGINE set synced = 1  WHERE sync_guid = ?", new Object[] { String.valueOf(pl.sync_guid) });
			}
		}
	}
	
	// sync_guid 가 없는 항목을 만나면 fail_list 로 동기화 처리
	public void SetPlayLogImagineSynced(JSONArray success_list, List<PlayLogImagineModel> fail_list) throws JSONException
	{
		// Same partial-marking rule as the course version, applied to imagine rows.
		boolean completed = true;
		
		for (int i = 0; i < success_list.length(); i++)
		{
			JSONObject resultObj = success_list.getJSONObject(i);
			if (!resultObj.has("sync_guid"))
			{
				completed = false;
				break;
			}
			database.execSQL("update PLAY_LOG_IMAGINE set synced = 1  WHERE sync_guid = ?", new Object[] { resultObj.getString("sync_guid") });
		}
		
		if (!completed)
		{
			SetPlayLogImagineSynced(fail_list);
		}
	}
	
	/**
	 * Sam imagine form of marking synced by sync_guid.
	 */
	public void SetPlayLogSamImagineSynced(List<PlayLogSamImagineModel> list)
	{
		if (list != null)
		{
			for (PlayLogSamImagineModel pl : list)
			{
				database.execSQL("update PLAY_LOG_SAM_IMAGINE set synced = 1  WHERE sync_guid = ?", new Object[] { String.valueOf(pl.sync_guid) });
			}
		}
	}
	
	// sync_guid 가 없는 항목을 만나면 fail_list 로 동기화 처리
	public void SetPlayLogSamImagineSynced(JSONArray success_list, List<PlayLogSamImagineModel> fail_list) throws JSONException
	{
		// Same partial-marking rule, applied to sam imagine rows.
		boolean completed = true;
		
		for (int i = 0; i < success_list.length(); i++)
		{
			JSONObject resultObj = success_list.getJSONObject(i);
			if (!resultObj.has("sync_guid"))
			{
				completed = false;
				break;
			}
			database.execSQL("update PLAY_LOG_SAM_IMAGINE set synced = 1  WHERE sync_guid = ?", new Object[] { resultObj.getString("sync_guid") });
		}
		
		if (!completed)
		{
			SetPlayLogSamImagineSynced(fail_list);
		}
	}
	
	/**
	 * Writes the model's sync_count plus one rather than incrementing the column, so each model
	 * must carry the count as read from the table. A log read with sync_count 2 becomes 3, and
	 * repeating the call with the same list still writes 3.
	 */
	public void updateCountPlayLogCourse(List<PlayLogCourseModel> fail_list)
	{
		for (PlayLogCourseModel pl : fail_list)
		{
			database.execSQL("update PLAY_LOG_COURSE set sync_count = '"+ (pl.sync_count+1) +"' where play_no = '"+ pl.play_no +"'");
		}
	}
	
	/**
	 * Same rule for imagine logs: the stored count becomes the model's sync_count + 1.
	 */
	public void updateCountPlayLogImagine(List<PlayLogImagineModel> fail_list)
	{
		for (PlayLogImagineModel pl : fail_list)
		{
			database.execSQL("update PLAY_LOG_IMAGINE set sync_count = '"+ (pl.sync_count+1) +"' where play_no = '"+ pl.play_no +"'");
		}
	}
	
	/**
	 * Same rule for sam imagine logs.
	 */
	public void updateCountPlayLogSamImagine(List<PlayLogSamImagineModel> fail_list)
	{
		for (PlayLogSamImagineModel pl : fail_list)
		{
			database.execSQL("update PLAY_LOG_SAM_IMAGINE set sync_count = '"+ (pl.sync_count+1) +"' where play_no = '"+ pl.play_no +"'");
		}
	}
	
	public int GetPlayLogImagineCount()
	{
		int count = 0;
		String sql = "SELECT count(*) FROM PLAY_LOG_IMAGINE";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		
		cursor.close();
		
		return count;
	}
	
	public int GetPlayLogSamImagineCount()
	{
		int count = 0;
		String sql = "SELECT count(*) FROM PLAY_LOG_SAM_IMAGINE";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		
		cursor.close();
		
		return count;
	}
	
	/**
	 * Imagine logs to upload. The query already excludes synced rows, empty ranges and rows with
	 * four or more attempts; the loop keeps only start_sec < end_sec and may rewrite end_date in
	 * the returned model, though never in the table.
	 */
	public ArrayList<PlayLogImagineModel> GetPlayLogImagineNotSynced()
	{
		// unsynced (and sync_count < 4, start_sec != end_sec)
		Cursor cursor = database.query("PLAY_LOG_IMAGINE", 
        		new String[] { "*" }, 
        		"synced = ? and start_sec != end_sec and ifnull(sync_count, 0) < ?", 
        		new String[] { "0", "4" }, 
        		null, 
        		null, 
        		null);
        List<HashMap<String, String>> result_list = getCursorListValue(cursor);
        ArrayList<PlayLogImagineModel> pl_list = new ArrayList<PlayLogImagineModel>();
        cursor.close();
        
        PlayLogImagineModel pl;
        for (HashMap<String, String> result_map : result_list)
        {
        	pl = new PlayLogImagineModel();

    		pl.play_no    	    = getValue(result_map, "play_no", 0);
    		pl.company_seq     	= getValue(result_map, "company_seq", 0);
    		pl.contract_no     	= getValue(result_map, "contract_no", 0);
    		pl.goods_id      	= getValue(result_map, "goods_id", "");
    		pl.contents_seq  	= getValue(result_map, "contents_seq", 0);
    		pl.user_id	     	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
    		pl.reg_ip     	 	= getValue(result_map, "reg_ip", "");
    		pl.start_date  	    = getValue(result_map, "start_date", "");
    		pl.start_sec  	    = getValue(result_map, "start_sec", 0);
    		pl.end_date    	    = getValue(result_map, "end_date", "");
    		pl.end_sec     	 	= getValue(result_map, "end_sec", 0);
    		pl.sync_guid       	= getValue(result_map, "sync_guid", "");
   	    	pl.study_guid      	      = getValue(result_map, "study_guid", "");
    		pl.synced      	 	  = getValue(result_map, "synced", 0);
    		pl.sync_count  	      = getValue(result_map, "sync_count", 0);
    		pl.movie_path  	      = getValue(result_map, "movie_path", "");
    		// A blank speed_rate falls back to "1.0", so a missing rate parses as 1.0 below.
    		pl.speed_rate  	      = getValue(result_map, "speed_rate", "1.0");  //배속
    		pl.player_type  	  = getValue(result_map, "player_type", "");
		
    		// end_date 보정 (재생 구간보다 경과 시간이 긴 경우 배속을 반영해 end_date 를 조정)
    		if (pl.start_sec < pl.end_sec)
    		{
    			// The rewritten end_date uses this millisecond pattern in the default time zone.
    			final SimpleDateFormat CHECK_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    			double dSpeedRate = Double.parseDouble(pl.speed_rate);
    		
	    		long lStartMills = Utilities.GetDateSSSToMill(pl.start_date);
	    		long lEndMills   = Utilities.GetDateSSSToMill(pl.end_date);
	    		// lTimeGap is the wall-clock time between the stored dates, and lDurationGap is
	    		// the media time played; start_sec 100 and end_sec 160 give 60,000 ms.
	    		long lTimeGap    = lEndMills - lStartMills;
	    		long lDurationGap = (pl.end_sec - pl.start_sec) * 1000;
	    		
    			// A negative gap, with end_date before start_date, leaves the log out of this
    			// batch while it stays unsynced in the table.
    			if (lTimeGap < 0)
    			{
    				// 동기화 안함
    			}
    			else if (lTimeGap > lDurationGap)
    			{
    				// When more wall time passed than media was played, the played span is divided
    				// by the speed rate and added to start_date to give the new end_date. 60,000
    				// ms at rate 1.5 becomes 40,000 ms; at rate 1.0 the span is used unchanged.
    				// The compound division truncates the double result to long.
    				if (dSpeedRate != 1.0)
    				{
    					lDurationGap /= dSpeedRate;
    				}
    				pl.end_date = CHECK_FORMAT.format(new Date(lStartMills + lDurationGap));
    				
    	    		pl_list.add(pl);  // add for sync
    			}
    			else 
    			{
    				// A gap no larger than the played span is sent with its stored dates.
    				pl_list.add(pl);
    			}
    		}
		}
        
        return pl_list;
	}
	
	/**
	 * Sam imagine logs to upload, filtered only by the query: unsynced, start_sec != end_sec,
	 * fewer than four attempts. There is no range-direction check or end_date adjustment, so rows
	 * with start_sec > end_sec are returned too.
	 */
	public ArrayList<PlayLogSamImagineModel> GetPlayLogSamImagineNotSynced()
	{
		// unsynced (and sync_count < 4, start_sec != end_sec)
		Cursor cursor = database.query("PLAY_LOG_SAM_IMAGINE", 
        		new String[] { "*" }, 
        		"synced = ? and start_sec != end_sec and ifnull(sync_count, 0) < ?", 
        		new String[] { "0", "4" }, 
        		null, 
        		null, 
        		null);
        List<HashMap<String, String>> result_list = getCursorListValue(cursor);
        ArrayList<PlayLogSamImagineModel> pl_list = new ArrayList<PlayLogSamImagineModel>();
        cursor.close();
        
        PlayLogSamImagineModel pl;
        for (HashMap<String, String> result_map : result_list)
        {
        	pl = new PlayLogSamImagineModel();

    		pl.play_no    	    = getValue(result_map, "play_no", 0);
    		pl.company_seq     	= getValue(result_map, "company_seq", 0);
    		pl.contract_no     	= getValue(result_map, "contract_no", 0);
    		pl.goods_id      	= getValue(result_map, "goods_id", "");
    		pl.contents_seq  	= getValue(result_map, "contents_seq", 0);
    		pl.user_id	     	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
    		pl.reg_ip     	 	= getValue(result_map, "reg_ip", "");
    		pl.start_date  	    = getValue(result_map, "start_date", "");
    		pl.start_sec  	    = getValue(result_map, "start_sec", 0);
    		pl.end_date    	    = getValue(result_map, "end_date", "");
    		pl.end_sec     	 	= getValue(result_map, "end_sec", 0);
    		pl.sync_guid       	= getValue(result_map, "sync_guid", "");
    		pl.study_guid      	= getValue(result_map, "study_guid", "");
    		pl.synced      	 	= getValue(result_map, "synced", 0);
    		pl.sync_count  	    = getValue(result_map, "sync_count", 0);
    		pl.movie_path  	    = getValue(result_map, "movie_path", "");
    		pl.sam_study_contents_seq = getValue(result_map, "sam_study_contents_seq", 0);
    		pl.speed_rate  	    = getValue(result_map, "speed_rate", "1.0");
    		pl.player_type  	= getValue(result_map, "player_type", "");
    		
    		pl_list.add(pl);
		}
        
        return pl_list;
	}
	
	/**
	 * Marks every unsynced imagine log synced in one statement, whatever its range or attempt
	 * count.
	 */
	public void SetPlayLogImagineSynced()
	{
		database.execSQL("update PLAY_LOG_IMAGINE set synced = 1  WHERE synced = 0 ");
	}

	/**
	 * Latest imagine log by start_date in text order. With an empty table, selectOne gives an
	 * empty map and every field takes its default, including play_no 0.
	 */
	public PlayLogImagineModel GetPlayLogImagineLastest()
	{
		HashMap<String, String> result_map = selectOne(" SELECT *  FROM PLAY_LOG_IMAGINE ORDER BY start_date DESC limit 1");
		
		PlayLogImagineModel pl = new PlayLogImagineModel();

		pl.play_no    	    = getValue(result_map, "play_no", 0);
		pl.company_seq     	= getValue(result_map, "company_seq", 0);
		pl.contract_no     	= getValue(result_map, "contract_no", 0);
		pl.goods_id      	= getValue(result_map, "goods_id", "");
		pl.contents_seq  	= getValue(result_map, "contents_seq", 0);
		pl.user_id	     	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
		pl.reg_ip     	 	= getValue(result_map, "reg_ip", "");
		pl.start_date  	    = getValue(result_map, "start_date", "");
		pl.start_sec  	    = getValue(result_map, "start_sec", 0);
		pl.end_date    	    = getValue(result_map, "end_date", "");
		pl.end_sec     	 	= getValue(result_map, "end_sec", 0);
		pl.sync_guid       	= getValue(result_map, "sync_guid", "");
		pl.study_guid      	      = getValue(result_map, "study_guid", "");
		pl.synced      	 	  = getValue(result_map, "synced", 0);
		pl.sync_count  	      = getValue(result_map, "sync_count", 0);
		pl.movie_path  	      = getValue(result_map, "movie_path", "");
		pl.speed_rate  	      = getValue(result_map, "speed_rate", "1.0");	//배속
		pl.player_type  	  = getValue(result_map, "player_type", "");
		
		return pl;
	}
	
	@Deprecated
	public PlayLogImagineModel getPlayLogImagineModelWithMoviePath(String movie_path)
	{
		// Returns null only for an empty path. Otherwise a model is always built, either from the
		// last row with that movie_path or from the defaults (play_no 0) when nothing matches.
		PlayLogImagineModel pl = null;
		
		if (!TextUtils.isEmpty(movie_path))
		{
			String sql = "select *  from PLAY_LOG_IMAGINE where movie_path = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { movie_path });
			HashMap<String, String> result_map = getCursorValue(cursor);
			cursor.close();
			
			pl = new PlayLogImagineModel();
			pl.play_no    	    = getValue(result_map, "play_no", 0);
			pl.company_seq     	= getValue(result_map, "company_seq", 0);
			pl.contract_no     	= getValue(result_map, "contract_no", 0);
			pl.goods_id      	= getValue(result_map, "goods_id", "");
			pl.contents_seq  	= getValue(result_map, "contents_seq", 0);
			pl.user_id	     	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
			pl.reg_ip     	 	= getValue(result_map, "reg_ip", "");
			pl.start_date  	    = getValue(result_map, "start_date", "");
			pl.start_sec  	    = getValue(result_map, "start_sec", 0);
			pl.end_date    	    = getValue(result_map, "end_date", "");
			pl.end_sec     	 	= getValue(result_map, "end_sec", 0);
			pl.sync_guid       	= getValue(result_map, "sync_guid", "");
			pl.study_guid      	= getValue(result_map, "study_guid", "");
			pl.synced      	 	= getValue(result_map, "synced", 0);
			pl.sync_count  	    = getValue(result_map, "sync_count", 0);
			pl.movie_path  	    = getValue(result_map, "movie_path", "");
			pl.speed_rate  	    = getValue(result_map, "speed_rate", "1.0");
			pl.player_type  	= getValue(result_map, "player_type", "");
		}
		
		return pl;
	}
	
	/**
	 * @return 해당 강좌에 저장된 첫 번째 비어있지 않은 user_id (decrypted)
	 */
	public String GetSavedId(final int take_course_seq)
	{
		// Returns the first non-empty user_id stored for the course, decrypted. If every row is
		// empty, the last row's value, possibly null, reaches deviceDecrypt; with no rows, ""
		// does.
		String strId = "";
		
		String sql = "SELECT user_id "
				+ " FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq;
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if(cursor.moveToFirst()){
			// The loop stops at the first non-empty value or at the last row, whichever comes
			// first.
			do
			{
				strId = cursor.getString(0);
			}
			while(TextUtils.isEmpty(strId) && cursor.moveToNext());
		}
		cursor.close();
		
		strId = CryptoUtil.deviceDecrypt(context, strId);
		
		return strId;
	}
	
	/**
	 * Stores a progress URL with try_count "0" and the current time; GetStudyProgress reads these
	 * back oldest first.
	 */
	@Deprecated
	public void InsertStudyProgress(String target_url, String iLogin_Seq)
	{
		ContentValues values = new ContentValues();
		
		values.put("url", target_url);
		values.put("try_count", "0");
        values.put("reg_id", iLogin_Seq);
        values.put("reg_date", GetCurrentTime());
        database.insert("MLC_STUDYPROGRESS", null, values);
	}
	
	@Deprecated
	public StudyProgressModel GetStudyProgress()
	{
		// Takes the oldest pending progress row by study_progress_seq.
		String sql = "SELECT study_progress_seq, url, try_count, reg_id, reg_date  FROM MLC_STUDYPROGRESS ORDER BY study_progress_seq asc LIMIT 1";
		
		String[] result_strs = {"", "", "", "", ""};
		
		Cursor cursor = database.rawQuery(sql, null);
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		StudyProgressModel model = new StudyProgressModel();
		
		// With no row, the seq and try_count parse as 0 and the URL is "".
		model.study_progress_seq = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.url                = result_strs[1];
		model.try_count          = ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
		model.reg_id             = result_strs[3];
		model.reg_date           = result_strs[4];
		
		return model;
	}
	
	/**
	 * Increments try_count inside SQL, so unlike the updateCountPlayLog methods it does not depend
	 * on a count read earlier.
	 */
	@Deprecated
	public void UpdateStudyProgress(int study_progress_seq)
	{
		String sql = "update MLC_STUDYPROGRESS set try_count = try_count + 1 "
				+ " where study_progress_seq = " + study_progress_seq + " ;";
		
		database.execSQL(sql);
	}
	
	/**
	 * Removes the progress row once it has been handled.
	 */
	@Deprecated
	public void DeleteStudyProgress(int study_progress_seq)
	{
		String sql = "DELETE FROM MLC_STUDYPROGRESS WHERE study_progress_seq = " + study_progress_seq + " ";
			
		database.execSQL(sql);
	}
	
	/**
	 * Looks up one failed-sync entry by seq; a missing row gives seq 0, which
	 * setStudyProgressFailedInfo treats as new.
	 */
	@Deprecated
	public StudyProgressSyncFailedModel getStudyProgressFailedInfo(int seq)
	{
		Cursor cursor = database.query("MLC_PROGRESS_SYNC_FAILED_LIST", 
				new String[] { "seq", "url", "params", "reg_date" }, 
				"seq=?", 
				new String[] { String.valueOf(seq) }, 
				null, 
				null, 
				"seq asc");
		HashMap<String, String> result_map = getCursorValue(cursor);
		cursor.close();
		
		StudyProgressSyncFailedModel model = new StudyProgressSyncFailedModel();
		model.seq      = getValue(result_map, "seq", 0);
		model.url      = getValue(result_map, "url", "");
		model.params   = getValue(result_map, "params", "");
		model.reg_date = getValue(result_map, "reg_date", "");
		
		return model;
	}
	
	@Deprecated
	public ArrayList<StudyProgressSyncFailedModel> getStudyProgressFailedInfoList()
	{
		Cursor cursor = database.query("MLC_PROGRESS_SYNC_FAILED_LIST", 
				new String[] { "seq", "url", "params", "reg_date" }, 
				null, 
				null, 
				null, 
				null, 
				"seq asc");
		List<HashMap<String, String>> result_list = getCursorListValue(cursor);
		cursor.close();
		
		ArrayList<StudyProgressSyncFailedModel> mdl_list = new ArrayList<StudyProgressSyncFailedModel>();
		
		for (HashMap<String, String> result_map : result_list)
		{
			StudyProgressSyncFailedModel model = new StudyProgressSyncFailedModel();
			model.seq      = getValue(result_map, "seq", 0);
			model.url      = getValue(result_map, "url", "");
			model.params   = getValue(result_map, "params", "");
			model.reg_date = getValue(result_map, "reg_date", "");
			mdl_list.add(model);
		}
		
		return mdl_list;
	}
	
	/**
	 * Upsert keyed by info.seq. The insert leaves seq out so the table assigns it, and reg_date is
	 * reset to the current time with the yyyy-MM-dd HH:mm:ss pattern on both paths.
	 */
	@Deprecated
	public void setStudyProgressFailedInfo(StudyProgressSyncFailedModel info)
	{
		StudyProgressSyncFailedModel before_info = getStudyProgressFailedInfo(info.seq);
		
		ContentValues values = new ContentValues();
		values.put("url", info.url);
		values.put("params", info.params);
		values.put("reg_date", Utilities.GetFormattedDateString(context, new Date(), "yyyy-MM-dd HH:mm:ss"));
		
		int seq = before_info.seq;
		if (seq == 0)
		{
			database.insert("MLC_PROGRESS_SYNC_FAILED_LIST", null, values);
		}
		else
		{
			database.update("MLC_PROGRESS_SYNC_FAILED_LIST", values, "seq=?", new String[] { String.valueOf(seq) });
		}
	}
	
	@Deprecated
	public void removeStudyProgressFailedInfo(int seq)
	{
		database.delete("MLC_PROGRESS_SYNC_FAILED_LIST", "seq=?", new String[] { String.valueOf(seq) });
	}
	
	/**
	 * Reads every queued event in table order. Columns are located by name, so the order of the
	 * SELECT list does not matter here.
	 */
	public List<AppEventModel> getAppEventList()
	{
		AppEventModel ev = null;
		
		final List<AppEventModel> list1 = new ArrayList<AppEventModel>();
		final String sql = "SELECT event_seq, url, reg_date, try_count, max_count, param  FROM MLC_APP_EVENT";
		final Cursor cursor = database.rawQuery(sql, null);
		
		while (cursor.moveToNext())
		{
			ev = new AppEventModel();
			ev.event_seq = cursor.getInt(cursor.getColumnIndex("event_seq"));
			ev.url       = cursor.getString(cursor.getColumnIndex("url"));
			ev.reg_date  = cursor.getString(cursor.getColumnIndex("reg_date"));
			ev.try_count = cursor.getInt(cursor.getColumnIndex("try_count"));
			ev.max_count = cursor.getInt(cursor.getColumnIndex("max_count"));
			ev.param     = cursor.getString(cursor.getColumnIndex("param"));
			
			list1.add(ev);
		}
		
		cursor.close();
		return list1;
	}
	
	/**
	 * SQLiteDatabaseLockedException is unchecked; declaring it only tells callers that a locked
	 * database can surface here.
	 */
	public void DeleteAppEvent(AppEventModel ev) throws SQLiteDatabaseLockedException
	{
		String sql = "DELETE FROM MLC_APP_EVENT WHERE event_seq = " + ev.event_seq + " ";
		database.execSQL(sql);
	}
	
	public void UpdateAppEvent(AppEventModel ev) throws SQLiteDatabaseLockedException
	{
		// Writes the caller's try_count as given, so incrementing it is up to the caller.
		String sql = "update MLC_APP_EVENT set try_count = " + ev.try_count + " where event_seq = " + ev.event_seq + " ;";
		database.execSQL(sql);
	}
	
	/**
	 * Replaces the placeholder reg_ip '0' in every course log with the device's current local
	 * address. When no address is available, the placeholders stay for a later call.
	 */
	public void SetInvalidCourseIPAddress() {
		String inetAddress = Utilities.getLocalIpAddress();
		
		if (TextUtils.isEmpty(inetAddress)) {
			return;
		}
		
		String str = "update PLAY_LOG_COURSE set reg_ip = '"+ inetAddress +"' where reg_ip = '0' ";
		database.execSQL(str);
	}
	
	/**
	 * Same placeholder replacement for imagine logs.
	 */
	public void SetInvalidImagineIPAddress() {
		String inetAddress = Utilities.getLocalIpAddress();
		
		if (TextUtils.isEmpty(inetAddress)) {
			return;
		}
		
		String str = "update PLAY_LOG_IMAGINE set reg_ip = '"+ inetAddress +"' where reg_ip = '0' ";
		database.execSQL(str);
	}
	
	/**
	 * Same placeholder replacement for sam imagine logs.
	 */
	public void SetInvalidSamImagineIPAddress() {
		String inetAddress = Utilities.getLocalIpAddress();
		
		if (TextUtils.isEmpty(inetAddress)) {
			return;
		}
		
		String str = "update PLAY_LOG_SAM_IMAGINE set reg_ip = '"+ inetAddress +"' where reg_ip = '0' ";
		database.execSQL(str);
	} 
	
	/**
	 * Upserts one module frame row keyed by take_course_seq, chapter_no and frame_no, adding
	 * external_memory to the lookup when it is set; a take_course_seq of 0 is ignored.
	 */
	public void SetDownModulerIndexData(StudyIndexModel si) {
		if (si.take_course_seq == 0) {
			return;
		}
		
		StudyIndexModel before_si;
		if (TextUtils.isEmpty(si.external_memory)) {
			before_si = GetDownModulerIndexData(si.take_course_seq, si.chapter_no, si.frame_no);
		} else {
			before_si = GetDownModulerIndexData(si.take_course_seq, si.chapter_no, si.external_memory,si.frame_no);
		}
			
		// The lookups return take_course_seq 0 when no row matched, which selects the insert
		// branch.
		if (before_si.take_course_seq == 0) {
			// insert
			ContentValues values = new ContentValues();
			values.put("take_course_seq", si.take_course_seq);
			values.put("chapter_no", si.chapter_no);
			values.put("index_no", si.index_no);
			values.put("index_nm", si.index_nm);
			values.put("max_mark_sec", si.max_mark_sec);
			values.put("max_view_sec", si.max_view_sec);
			values.put("view_index", si.view_index);
			values.put("study_sec", si.study_sec);
			values.put("last_view_sec", si.last_view_sec);
			values.put("full_path", si.full_path);
			values.put("external_memory", si.external_memory);
			values.put("frame_no", si.frame_no);
			values.put("user_id", CryptoUtil.deviceEncrypt(context, si.user_id));
			values.put("pass_yn", si.pass_yn);
			values.put("download_complete", si.download_complete);
			values.put("current_study_frame", si.current_study_frame);
			values.put("total_frame_count", si.total_frame_count);
			values.put("assembly_type", si.assembly_type);
			values.put("frame_type", si.frame_type);
			values.put("frame_content_type", si.frame_content_type);
			values.put("progress_restriction_yn", si.progress_restriction_yn);
			values.put("drm_type", si.drm_type);
			values.put("vertical_use_yn",si.vertical_use_yn);
			database.insert("MLC_DOWN_STUDY_INDEX", null, values);
			
			Log.d("TEST", "SetDownModulerIndexData : [INSERT] " + si);
		} else {
			// Progress is not moved backwards: max_view_sec keeps the larger value, and
			// last_view_sec keeps the stored one unless the new one is positive. A stored 300/120
			// with a new 250/0 writes 300 and 120.
			int max_view_sec = (si.max_view_sec <= before_si.max_view_sec) ? before_si.max_view_sec : si.max_view_sec;
			int last_view_sec = (si.last_view_sec <= 0) ? before_si.last_view_sec : si.last_view_sec;
			
			List<Object> args = new ArrayList<Object>();
			
			String str = "UPDATE MLC_DOWN_STUDY_INDEX SET "
						+ "max_view_sec = " + max_view_sec 	 + ", "
						+ "study_sec = " + si.study_sec   + ", "
						+ "last_view_sec=" + last_view_sec 	 + ", "
						+ "current_study_frame= "+ si.current_study_frame;
			
			// An empty download_complete leaves the stored flag as it is.
			if (!TextUtils.isEmpty(si.download_complete)) {
				str += ", download_complete= ?";
				args.add(si.download_complete);
			}
			
			// The WHERE uses take_course_seq, chapter_no and frame_no only, so it updates the
			// matching rows in every external_memory location, even when the lookup above matched
			// on external_memory.
			str += ", total_frame_count= " + si.total_frame_count
						+ ", assembly_type= '" + si.assembly_type + "'"
						+ ", frame_type=?"
						+ ", frame_content_type=?"
						+ ", progress_restriction_yn=?"
						+ ", drm_type = ?"
						+ ", vertical_use_yn=?"
						+ " WHERE take_course_seq = " + si.take_course_seq
						+ " and chapter_no = ?"
						+ " and frame_no = " + si.frame_no 
						;
			// Bound values follow the order of the ? marks: the optional download_complete first,
			// then frame_type, frame_content_type, progress_restriction_yn, drm_type,
			// vertical_use_yn and chapter_no.
			args.add(String.valueOf(si.frame_type));
			args.add(String.valueOf(si.frame_content_type));
			args.add(String.valueOf(si.progress_restriction_yn));
			args.add(String.valueOf(si.drm_type));
			args.add(String.valueOf(si.vertical_use_yn));
			args.add(String.valueOf(si.chapter_no));
			
			database.execSQL(str, args.toArray());
			
			Log.d("TEST", "SetDownModulerIndexData : [query] " + str);
		}
	}
	
	/**
	  다운로드 단원 정보 추가/갱신
	 */
	 public void SetDownStudyIndexData(StudyIndexModel si) {
		 // Rows are keyed by take_course_seq and chapter_no only, so each chapter is treated as a
		 // single row; a take_course_seq of 0 is ignored.
		 if (si.take_course_seq == 0) {
			 return;
		 }

		 StudyIndexModel before_si;
		 int max_view_sec;
		 int last_view_sec;

		 if (TextUtils.isEmpty(si.external_memory)) {
			 before_si = GetDownStudyIndexData(si.take_course_seq, si.chapter_no);
		 } else {
			 before_si = GetDownStudyIndexData(si.take_course_seq, si.chapter_no, si.external_memory);
		 }

		 // A stored flag is kept unless the new one is Y in any case, so a completed download is
		 // not reset here, and si.download_complete must be non-null because of toUpperCase. With
		 // no stored row, the two-argument lookup supplies "N" and the external_memory lookup
		 // supplies "", which replace a non-Y new value on insert.
		 String download_complete = before_si.download_complete;
		 if ("Y".equals(si.download_complete.toUpperCase())) {
			 download_complete = si.download_complete;
		 }

		 if (before_si.take_course_seq == 0) {
			 // insert
			 ContentValues values = new ContentValues();
			 values.put("take_course_seq", si.take_course_seq);
			 values.put("chapter_no", si.chapter_no);
			 values.put("index_no", si.index_no);
			 values.put("index_nm", si.index_nm);
			 values.put("max_mark_sec", si.max_mark_sec);
			 values.put("max_view_sec", si.max_view_sec);
			 values.put("view_index", si.view_index);
			 values.put("study_sec", si.study_sec);
			 values.put("last_view_sec", si.last_view_sec);
			 values.put("full_path", si.full_path);
			 values.put("external_memory", si.external_memory);
			 values.put("frame_no", si.frame_no);
			 values.put("user_id", CryptoUtil.deviceEncrypt(context, si.user_id));
			 values.put("pass_yn", si.pass_yn);
			 values.put("download_complete", download_complete);
			 values.put("current_study_frame", si.current_study_frame);
			 values.put("total_frame_count", si.total_frame_count);
			 values.put("assembly_type", si.assembly_type);
			 values.put("frame_type", si.frame_type);
			 values.put("frame_content_type", si.frame_content_type);
			 values.put("progress_restriction_yn", si.progress_restriction_yn);
			 values.put("drm_type", si.drm_type);
			 values.put("vertical_use_yn", si.vertical_use_yn);
			 database.insert("MLC_DOWN_STUDY_INDEX", null, values);

			 Log.d("TEST", "SetDownStudyIndexData : [INSERT] " + si);
		 } else {
			 // Same progress rule as SetDownModulerIndexData: the larger max_view_sec wins, and
			 // last_view_sec is only replaced by a positive value.
			 max_view_sec = (si.max_view_sec <= before_si.max_view_sec) ? before_si.max_view_sec : si.max_view_sec;
			 last_view_sec = (si.last_view_sec <= 0) ? before_si.last_view_sec : si.last_view_sec;

			 List<Object> args = new ArrayList<Object>();

			 String str = "UPDATE MLC_DOWN_STUDY_INDEX SET "
					 + "max_view_sec = " + max_view_sec 	 + ", "
					 + "study_sec = " + si.study_sec + ", "
					 + "last_view_sec=" + last_view_sec + ", "
					 + "current_study_frame= "+ si.current_study_frame;

			 if (!TextUtils.isEmpty(download_complete)) {
				 str += ", download_complete= ?";
				 args.add(download_complete);
			 }

			 str += ", total_frame_count= " + si.total_frame_count
					 + ", assembly_type= '" + si.assembly_type + "'"
					 + ", progress_restriction_yn= ?";
			 args.add(String.valueOf(si.progress_restriction_yn));

			 // full_path is updated only when a new path is given, so a call without a path keeps
			 // the stored file location.
			 if (!TextUtils.isEmpty(si.full_path)) {
				 str += ", full_path=?";
				 args.add(si.full_path);
			 }

			 // There is no frame_no in the WHERE, so every frame row of the chapter receives these
			 // values.
			 str += ", frame_type=?"
					 + ", frame_content_type=?"
					 + ", drm_type = ?"
					 + ", vertical_use_yn=?"
					 + " WHERE take_course_seq = " + si.take_course_seq
					 + " and chapter_no = ?"
					 ;
			 args.add(String.valueOf(si.frame_type));
			 args.add(String.valueOf(si.frame_content_type));
			 args.add(String.valueOf(si.drm_type));
			 args.add(String.valueOf(si.vertical_use_yn));
			 args.add(String.valueOf(si.chapter_no));

			 Log.d("TEST", "SetDownStudyIndexData : [UPDATE] " + str);
			 database.execSQL(str, args.toArray());
		 }
	 }

	//해당 상품의 다운로드 항목에 저장된 user_id (decrypted)
	public String GetImagineSavedId(String goods_id) {
		// Reads the first row's user_id for the goods and decrypts it; with no row, "" is passed
		// to deviceDecrypt.
		String strId = "";
		
		String sql = "SELECT user_id"
						+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE goods_id = ?";
		
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(goods_id) });
		
		if(cursor.moveToFirst()){
			strId = cursor.getString(0);
		}	
		cursor.close();
		
		strId = CryptoUtil.deviceDecrypt(context, strId);
		return strId;
	}
	
	/**
	 * The first row's se_goods_id for the goods, or "" when no row exists; a NULL column returns
	 * null.
	 */
	public String GetSeGoodsId(String goods_id) {
		String strId = "";
		
		String sql = "SELECT se_goods_id "
						+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE goods_id = ?";
		
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(goods_id) });
		
		if(cursor.moveToFirst()){
			strId = cursor.getString(0);
		}	
		cursor.close();
		
		return strId;
	}
	
	//저장된 위치의 해당 단원을 삭제한다. (모듈형은 download_complete 만 'N' 으로 변경)
	public void DeleteDownStudyIndexData(int take_course_seq, String chapter_no, String external_memory, int assembly_type) {
		// Module chapters keep their rows and only lose the completed flag, so view progress
		// stored there remains, while other chapters are deleted. Both forms match external_memory
		// exactly.
		String str;
		
		if (assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE) {
			str = "UPDATE MLC_DOWN_STUDY_INDEX SET download_complete = 'N'"
				+ " WHERE take_course_seq = " + take_course_seq
				+ " and chapter_no = ?"
				+ " and external_memory = ?";
		} else {
			str = "DELETE FROM MLC_DOWN_STUDY_INDEX"
				+ " WHERE take_course_seq = " + take_course_seq
				+ " and chapter_no = ?"
				+ " and external_memory = ?";
		}
		
		Log.d("TEST", "DeleteDownStudyIndexData : [query] " + str);
		database.execSQL(str, new Object[] { String.valueOf(chapter_no), String.valueOf(external_memory) });
	}
	
	/**
	 * Removes the downloaded content row for this goods, contents_seq and storage location.
	 */
	public void DeleteDownStudySangSangData(String goods_Id, int contents_Seq, String external_memory)
	{
		final String str = "DELETE FROM MLC_DOWN_STUDY_SANGSANG"
				+ " WHERE contents_seq = " + contents_Seq
				+ " and goods_id = ?"
				+ " and external_memory = ?";
		
		Log.d("TEST", "DeleteDownStudySangSangData : [query] " + str);
		database.execSQL(str, new Object[] { String.valueOf(goods_Id), String.valueOf(external_memory) });
	}
	
	public void SetDownStudySangSangData(StudySangSangModel si) {
		// Only an exactly empty goods_id is ignored; a null one continues into the lookups.
		if ("".equals(si.goods_id)) {
			return;
		}
		
		StudySangSangModel before_si;
		if (TextUtils.isEmpty(si.external_memory)) {
			before_si = GetDownStudySangSangData(si.goods_id, si.contents_seq);
		} else {
			before_si = GetDownStudySangSangData(si.goods_id, si.contents_seq, si.external_memory);
		}
		
		// An empty goods_id in the lookup result means no stored row, which selects insert.
		if (TextUtils.isEmpty(before_si.goods_id)) {
			ContentValues values = new ContentValues();
			values.put("company_seq", si.company_seq);
			values.put("contract_no", si.contract_no);
			values.put("contents_seq", si.contents_seq);
			values.put("user_id", CryptoUtil.deviceEncrypt(context, si.user_id));
			values.put("goods_id", si.goods_id);
			values.put("contents_nm", si.contents_nm);
			values.put("view_sec", si.view_sec);
			values.put("view_sec_mobile", si.view_sec_mobile);
			values.put("last_view_sec", si.last_view_sec);
			values.put("view_no", si.view_no);
			values.put("contents_view_sec", si.contents_view_sec);
			values.put("se_goods_id", si.se_goods_id);
			values.put("full_path", si.full_path);
			values.put("external_memory", si.external_memory);
			values.put("max_view_sec", si.max_view_sec);
			values.put("pass_yn", si.pass_yn);
			values.put("download_complete", si.download_complete);
			values.put("lgcare_player_custom", si.lgcare_player_custom);
			values.put("drm_type", si.drm_type);
			values.put("vertical_use_yn", si.vertical_use_yn);
			values.put("contents_pass_yn", si.contents_pass_yn);
			database.insert("MLC_DOWN_STUDY_SANGSANG", null, values);
		} else {
			List<Object> args = new ArrayList<Object>();
			
			// Unlike the index upserts, the view counters are overwritten with the new values, so
			// a smaller view_sec or max_view_sec replaces a larger stored one.
			String str = "update MLC_DOWN_STUDY_SANGSANG set"
						+ " view_sec = " + si.view_sec
						+ ", view_sec_mobile = " + si.view_sec_mobile
						+ ", last_view_sec = " + si.last_view_sec
						+ ", max_view_sec = " + si.max_view_sec
						+ ", contract_no = " + si.contract_no;
			
			// full_path and download_complete change only when non-empty, so the stored file and
			// flag are kept otherwise.
			if (!TextUtils.isEmpty(si.full_path)) {
				str += ", full_path = ?";
				args.add(si.full_path);
			}
			
			if (!TextUtils.isEmpty(si.download_complete)) {
				str += ", download_complete = ?";
				args.add(si.download_complete);
			}
			
			// The WHERE ignores external_memory, so every storage location of this content is
			// updated.
			str += ", drm_type = ?"
						+ " , vertical_use_yn = ?"
						+ " where contents_seq = " + si.contents_seq
						+ " and goods_id = ?"
						;
			args.add(String.valueOf(si.drm_type));
			args.add(String.valueOf(si.vertical_use_yn));
			args.add(si.goods_id);
			
			database.execSQL(str, args.toArray());
		}
	}
	
	/**
	 * Reads the content row for goods_id and contents_seq into a 21-slot array pre-filled with "".
	 * With several matches the last row wins; with none, the model has goods_id "" and zero
	 * counters, which SetDownStudySangSangData reads as "not stored".
	 */
	public StudySangSangModel GetDownStudySangSangData(String goods_id, int content_seq) {
		String sql = "SELECT company_seq,contract_no,user_id, goods_id, contents_seq, contents_nm, view_sec, view_sec_mobile, last_view_sec,view_no,contents_view_sec,se_goods_id, full_path, external_memory, max_view_sec, pass_yn, download_complete, lgcare_player_custom, drm_type, vertical_use_yn, contents_pass_yn"
					+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE goods_id = ? and contents_seq = " + content_seq;
		
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(goods_id) });
		int col_count = cursor.getColumnCount();
		
		String result_strs[] = new String[col_count];
		for(int i = 0; i < col_count; i++)
			result_strs[i] = "";
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		final StudySangSangModel model = new StudySangSangModel();
		
		// Indices 0 to 20 follow the SELECT list. Numeric fields parse "" as 0, but a NULL in one
		// of them reaches parseInt as null and throws NumberFormatException.
		model.company_seq           = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.contract_no           = ("".equals(result_strs[1])) ? 0 : Integer.parseInt(result_strs[1]);
		model.user_id             	= CryptoUtil.deviceDecrypt(context, result_strs[2]);
		model.goods_id              = result_strs[3];
		model.contents_seq          = ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
		model.contents_nm           = result_strs[5];
		model.view_sec              = ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
		model.view_sec_mobile       = ("".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
		model.last_view_sec      	= ("".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
		model.view_no              	= ("".equals(result_strs[9])) ? 0 : Integer.parseInt(result_strs[9]);
		model.contents_view_sec     = ("".equals(result_strs[10])) ? 0 : Integer.parseInt(result_strs[10]);
		model.se_goods_id           = result_strs[11];
		model.full_path             = result_strs[12];
		model.external_memory       = result_strs[13];
		model.max_view_sec          = ("".equals(result_strs[14])) ? 0 : Integer.parseInt(result_strs[14]);
		model.pass_yn               = result_strs[15];
		model.download_complete     = result_strs[16];
		model.lgcare_player_custom  = result_strs[17];
		model.drm_type              = result_strs[18];
		model.vertical_use_yn       = result_strs[19];
		model.contents_pass_yn      = result_strs[20];
		
		return model;
	}
	
	/**
	 * Same read narrowed to one external_memory location, with the same 21-column layout and
	 * defaults.
	 */
	public StudySangSangModel GetDownStudySangSangData(String goods_id, int content_seq, String external_memory) {
		String sql = "SELECT company_seq,contract_no,user_id, goods_id, contents_seq, contents_nm, view_sec, view_sec_mobile, last_view_sec,view_no,contents_view_sec,se_goods_id, full_path, external_memory, max_view_sec, pass_yn,  download_complete, lgcare_player_custom, drm_type, vertical_use_yn, contents_pass_yn"
					+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE goods_id = ? and contents_seq = " + content_seq + " and external_memory = ?";

		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(goods_id), String.valueOf(external_memory) });
		int col_count = cursor.getColumnCount();
		
		String result_strs[] = new String[col_count];
		for(int i = 0; i < col_count; i++)
			result_strs[i] = "";
		
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		final StudySangSangModel model = new StudySangSangModel();
		
		model.company_seq           = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.contract_no           = ("".equals(result_strs[1])) ? 0 : Integer.parseInt(result_strs[1]);
		model.user_id             	= CryptoUtil.deviceDecrypt(context, result_strs[2]);
		model.goods_id              = result_strs[3];
		model.contents_seq          = ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
		model.contents_nm           = result_strs[5];
		model.view_sec              = ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
		model.view_sec_mobile       = ("".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
		model.last_view_sec      	= ("".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
		model.view_no              	= ("".equals(result_strs[9])) ? 0 : Integer.parseInt(result_strs[9]);
		model.contents_view_sec     = ("".equals(result_strs[10])) ? 0 : Integer.parseInt(result_strs[10]);
		model.se_goods_id           = result_strs[11];
		model.full_path             = result_strs[12];
		model.external_memory       = result_strs[13];
		model.max_view_sec          = ("".equals(result_strs[14])) ? 0 : Integer.parseInt(result_strs[14]);
		model.pass_yn               = result_strs[15];
		model.download_complete     = result_strs[16];
		model.lgcare_player_custom  = result_strs[17];
		model.drm_type              = result_strs[18];
		model.vertical_use_yn       = result_strs[19];
		model.contents_pass_yn      = result_strs[20];
		return model;
	}
	
	/**
	 * Number of content rows stored for the series se_goods_id.
	 */
	public int GetDownStudySangSangDataCount(String se_goods_id) {
		String sql = "SELECT count(*) FROM MLC_DOWN_STUDY_SANGSANG WHERE se_goods_id = ?";

		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(se_goods_id) });
		int count = 0;
		
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}
	
	/**
	 * Builds a content model from a server list entry without touching the database.
	 * external_memory is fixed to "1" and contents_view_sec to 0, and vertical_use_yn is Y only
	 * when vod_ratio is V in either case.
	 */
	public StudySangSangModel GetDownStudyImagineModel(ResultImagineListMap map, String goods_id, int company_seq,
			int contents_seq, String se_goods_id, int contract_no, String user_id, String full_path) {
		StudySangSangModel model = new StudySangSangModel();
		
		model.user_id               = user_id;
		model.goods_id              = goods_id;
		model.company_seq           = company_seq;
		model.contents_nm           = map.contents_nm;
		model.contents_seq          = contents_seq;
		model.contents_view_sec     = 0;
		model.last_view_sec         = map.last_view_sec;
		model.view_sec              = map.view_sec;
		model.view_no               = map.view_no;
		model.view_sec_mobile       = map.view_sec_mobile;
		model.se_goods_id           = se_goods_id;
		model.contract_no           = contract_no;
		model.max_view_sec          = map.max_view_sec;
		model.pass_yn               = map.pass_yn;
		model.external_memory       = "1";
		model.full_path             = full_path;
		model.lgcare_player_custom  = map.lgcare_player_custom;
		model.lgcare_player_alert   = map.lgcare_player_alert;
		model.vertical_use_yn       = "V".equalsIgnoreCase(map.vod_ratio) ? "Y" : "N";
		model.contents_pass_yn      = map.contents_pass_yn;
		
		return model;
	}
	
	/**
	 * Builds an index model from a server list entry. study_sec comes from the entry's view_sec,
	 * max_mark_sec is 0 and external_memory is "1"; an empty view_index gives 0, while a null one
	 * makes parseInt throw.
	 */
	public StudyIndexModel GetDownStudyIndexModel(ResultListMap map, int take_course_seq, String chapter_no, String view_index,
			int frame_no, String user_id, String full_path) {
		StudyIndexModel model = new StudyIndexModel();
		
		model.take_course_seq       = take_course_seq;
		model.chapter_no            = chapter_no;
		model.index_no              = map.index_no;
		model.index_nm              = map.index_nm;
		model.max_mark_sec          = 0;
		model.study_sec             = map.view_sec;
		model.last_view_sec         = map.last_view_sec;
		model.max_view_sec          = map.max_view_sec;
		model.view_index            = ("".equals(view_index)) ? 0 : Integer.parseInt(view_index);
		model.frame_no              = frame_no;
		model.user_id               = user_id;
		model.pass_yn               = map.pass_yn;
		model.external_memory       = "1";
		model.full_path             = full_path;
		
		return model;
	}
	
	/**
	 * Reads the frame row for course, chapter, location and frame_no into a 23-slot array
	 * pre-filled with "". No match gives take_course_seq 0, which the upserts read as absent.
	 */
	public StudyIndexModel GetDownModulerIndexData(int take_course_seq, String chapter_no, String external_memory, int frame_no) {
		String sql = "SELECT take_course_seq, chapter_no, index_no, index_nm, max_mark_sec, max_view_sec, view_index, "
				 			+ "study_sec, last_view_sec, full_path, external_memory, frame_no, user_id, pass_yn, " 
				 			+ "download_complete, current_study_frame, total_frame_count, assembly_type, frame_type, frame_content_type, progress_restriction_yn, drm_type, vertical_use_yn"
					+ " FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq
				 			+ " and chapter_no = ?"
				 			+ " and external_memory = ?"
				 			+ " and frame_no = " + frame_no 
				 			;
		
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(chapter_no), String.valueOf(external_memory) });
		int col_count = cursor.getColumnCount();
		
		String result_strs[] = new String[col_count];
		for(int i = 0; i < col_count; i++)
			result_strs[i] = "";
	    
	    result_strs = GetCursorValues(cursor, result_strs);
	    cursor.close();
		
	    final StudyIndexModel model = new StudyIndexModel();
	    
	    model.take_course_seq       	= ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
	    model.chapter_no            	= result_strs[1];
	    model.index_no              	= ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
	    model.index_nm              	= result_strs[3];
	    model.max_mark_sec          	= ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
	    model.max_view_sec          	= ("".equals(result_strs[5])) ? 0 : Integer.parseInt(result_strs[5]);
	    model.view_index            	= ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
	    // From this slot on, NULL columns also map to 0, whereas the earlier numeric slots handle
	    // only "".
	    model.study_sec             	= (result_strs[7] == null || "".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
	    model.last_view_sec         	= (result_strs[8] == null || "".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
	    model.full_path             	= result_strs[9];
	    model.external_memory       	= result_strs[10];
	    model.frame_no       		 	= (result_strs[11] == null || "".equals(result_strs[11])) ? 0 : Integer.parseInt(result_strs[11]);
	    model.user_id              	  	= CryptoUtil.deviceDecrypt(context, result_strs[12]);
	    model.pass_yn               	= result_strs[13];
	    model.download_complete     	= result_strs[14];
	    model.current_study_frame       = (result_strs[15] == null || "".equals(result_strs[15])) ? 0 : Integer.parseInt(result_strs[15]);
	    model.total_frame_count        	= (result_strs[16] == null || "".equals(result_strs[16])) ? 0 : Integer.parseInt(result_strs[16]);
	    model.assembly_type				= (result_strs[17] == null || "".equals(result_strs[17])) ? 0 : Integer.parseInt(result_strs[17]);
	    model.frame_type	            = result_strs[18];
	    model.frame_content_type		= result_strs[19];
	    model.progress_restriction_yn	= result_strs[20];
	    model.drm_type	 				= result_strs[21];
	    model.vertical_use_yn	 		= result_strs[22];
	    return model;
	}
	
	/**
	 * HTML 컨텐츠 관리를 위해 추가된 컬럼 포함 (frame_type, frame_content_type)
	 */
	public void SetDownHtmlModuleIndexData(StudyIndexModel si) {
		// Upserts one frame row keyed by take_course_seq, chapter_no and frame_no, writing the
		// full column set on both insert and update; a take_course_seq of 0 is ignored.
		if (si.take_course_seq == 0) {
			return;
		}
		
		StudyIndexModel before_si;
		
		// The map-based lookup gives defaults, 0 counters and download_complete "N", when the row
		// is missing, so the toUpperCase below always has a value.
		before_si = GetDownStudyIndexData(si.take_course_seq, si.chapter_no, si.frame_no);
			
		ContentValues values = new ContentValues();
		values.put("take_course_seq", si.take_course_seq);
		values.put("chapter_no", si.chapter_no);
		values.put("index_no", si.index_no);
		values.put("index_nm", si.index_nm);
		values.put("max_mark_sec", si.max_mark_sec);
		
		// 기존 값보다 작은 max_view_sec 은 저장하지 않음
		if (si.max_view_sec > before_si.max_view_sec) {
			// A smaller incoming max_view_sec is replaced by the stored one, so 250 against a
			// stored 300 writes 300.
			values.put("max_view_sec", si.max_view_sec);
		} else {
			values.put("max_view_sec", before_si.max_view_sec);
		}
		
		values.put("view_index", si.view_index);
		values.put("study_sec", si.study_sec);
		// A zero or negative last_view_sec keeps the stored position.
		if (si.last_view_sec > 0) {
			values.put("last_view_sec", si.last_view_sec);
		} else {
			values.put("last_view_sec", before_si.last_view_sec);
		}
		
		values.put("full_path", si.full_path);
		values.put("external_memory", si.external_memory);
		values.put("frame_no", si.frame_no);
		values.put("user_id", CryptoUtil.deviceEncrypt(context, si.user_id));
		values.put("pass_yn", si.pass_yn);
		
		// 기존 download_complete 값이 'Y'이면 유지
		if ("Y".equals(before_si.download_complete.toUpperCase())) {
			// A stored Y stays; otherwise the incoming flag is written.
			values.put("download_complete", before_si.download_complete);
		} else {
			values.put("download_complete", si.download_complete);
		}
		
		values.put("current_study_frame", si.current_study_frame);
		values.put("total_frame_count", si.total_frame_count);
		values.put("assembly_type", si.assembly_type);
		values.put("frame_type", si.frame_type);
		values.put("frame_content_type", si.frame_content_type);
		values.put("progress_restriction_yn", si.progress_restriction_yn);
		values.put("drm_type", si.drm_type);
		values.put("vertical_use_yn",si.vertical_use_yn);
		
		// A missing row comes back with take_course_seq 0, which differs from the non-zero si
		// value, so insert is chosen.
		if(before_si.take_course_seq != si.take_course_seq){
			database.insert("MLC_DOWN_STUDY_INDEX", null, values);			
			Log.d("TEST", "SetDownHtmlModuleIndexData : [INSERT] " + si);
		} else {
			String[] whereArgs = new String[] {String.valueOf(si.take_course_seq), si.chapter_no, String.valueOf(si.frame_no) };
			database.update("MLC_DOWN_STUDY_INDEX", values , "take_course_seq = ? and chapter_no = ? and frame_no = ?", whereArgs);
			Log.d("TEST", "SetDownHtmlModuleIndexData : [UPDATE] " + si);
		}
	}
	
	/**
	 * Frame row lookup without external_memory, with the same 23-column layout and defaults as the
	 * four-argument form.
	 */
	public StudyIndexModel GetDownModulerIndexData(int take_course_seq, String chapter_no, int frame_no) {
		String sql = "SELECT take_course_seq, chapter_no, index_no, index_nm, max_mark_sec, max_view_sec, view_index, "
				 			+ "study_sec, last_view_sec, full_path, external_memory, frame_no, user_id, pass_yn, " 
				 			+ "download_complete, current_study_frame, total_frame_count, assembly_type, frame_type, frame_content_type, progress_restriction_yn, drm_type, vertical_use_yn"
					+ " FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq
						    + " and chapter_no = ?"
				 			+ " and frame_no = " + frame_no 
				 			;
		
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(chapter_no) });
		int col_count = cursor.getColumnCount();
		
		String result_strs[] = new String[col_count];
		for(int i = 0; i < col_count; i++)
			result_strs[i] = "";
	    
	    result_strs = GetCursorValues(cursor, result_strs);
	    cursor.close();
		
	    final StudyIndexModel model = new StudyIndexModel();
	    
	    model.take_course_seq       	= ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
	    model.chapter_no            	= result_strs[1];
	    model.index_no              	= ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
	    model.index_nm              	= result_strs[3];
	    model.max_mark_sec          	= ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
	    model.max_view_sec          	= ("".equals(result_strs[5])) ? 0 : Integer.parseInt(result_strs[5]);
	    model.view_index            	= ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
	    model.study_sec             	= (result_strs[7] == null || "".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
	    model.last_view_sec         	= (result_strs[8] == null || "".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
	    model.full_path             	= result_strs[9];
	    model.external_memory       	= result_strs[10];
	    model.frame_no       		 	= (result_strs[11] == null || "".equals(result_strs[11])) ? 0 : Integer.parseInt(result_strs[11]);
	    model.user_id              	  	= CryptoUtil.deviceDecrypt(context, result_strs[12]);
	    model.pass_yn               	= result_strs[13];
	    model.download_complete     	= result_strs[14];
	    model.current_study_frame       = (result_strs[15] == null || "".equals(result_strs[15])) ? 0 : Integer.parseInt(result_strs[15]);
	    model.total_frame_count        	= (result_strs[16] == null || "".equals(result_strs[16])) ? 0 : Integer.parseInt(result_strs[16]);
	    model.assembly_type				= (result_strs[17] == null || "".equals(result_strs[17])) ? 0 : Integer.parseInt(result_strs[17]);
	    model.frame_type	            = result_strs[18];
	    model.frame_content_type		= result_strs[19];
	    model.progress_restriction_yn	= result_strs[20];
	    model.drm_type	 				= result_strs[21];
	    model.vertical_use_yn	 		= result_strs[22];
	    return model;
	}
	
	/**
	 * Returns the rows with study time recorded. SELECT * is mapped by position, so this relies on
	 * the table's column order matching the explicit lists used elsewhere, with take_course_seq
	 * first and vertical_use_yn at index 22.
	 */
	public ArrayList<StudyIndexModel> GetDownStudyDataList() {
		String sql = "SELECT * FROM MLC_DOWN_STUDY_INDEX WHERE study_sec > 0";
		
		Cursor cursor = database.rawQuery(sql, null);
    	
    	ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
    	cursor.close();
		
		ArrayList<StudyIndexModel> mdl_list = new ArrayList<StudyIndexModel>();
		
		String result_strs[];
		StudyIndexModel model = null;
   		for(int i = 0; i < result_list.size(); i++)
   		{
   			result_strs = result_list.get(i);
   			
   			model = new StudyIndexModel();
   		    model.take_course_seq       	= ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
   		    model.chapter_no            	= result_strs[1];
   		    model.index_no              	= ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
   		    model.index_nm              	= result_strs[3];
   		    model.max_mark_sec          	= ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
   		    model.max_view_sec      		= ("".equals(result_strs[5])) ? 0 : Integer.parseInt(result_strs[5]);
   		    model.view_index               	= ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
   		    model.study_sec            	 	= (result_strs[7] == null || "".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
   		    model.last_view_sec             = (result_strs[8] == null || "".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
   		    model.full_path             	= result_strs[9];
   		    model.external_memory       	= result_strs[10];
   		    model.frame_no       		 	= (result_strs[11] == null || "".equals(result_strs[11])) ? 0 : Integer.parseInt(result_strs[11]);
   		    model.user_id              	  	= CryptoUtil.deviceDecrypt(context, result_strs[12]);
   		    model.pass_yn               	= result_strs[13];
   		    model.download_complete     	= result_strs[14];
   		    model.current_study_frame       = (result_strs[15] == null || "".equals(result_strs[15])) ? 0 : Integer.parseInt(result_strs[15]);
   		    model.total_frame_count        	= (result_strs[16] == null || "".equals(result_strs[16])) ? 0 : Integer.parseInt(result_strs[16]);
   		   	model.assembly_type				= (result_strs[17] == null || "".equals(result_strs[17])) ? 0 : Integer.parseInt(result_strs[17]);
   		    model.frame_type	            = result_strs[18];
   		    model.frame_content_type		= result_strs[19];
   		    model.progress_restriction_yn	= result_strs[20];
   		    model.drm_type	               = result_strs[21];
   		    model.vertical_use_yn	       = result_strs[22];
   		    mdl_list.add(model);
   		}
   		
		return mdl_list;		 
	}
	
	/**
	 * All frames of one chapter in frame_no order, read by column name with the same defaults as
	 * GetDownStudyIndexData.
	 */
	public ArrayList<StudyIndexModel> GetDownStudyIndexDataList(int take_course_seq, String chapter_no) {
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ?", 
        		new String[] { String.valueOf(take_course_seq), chapter_no }, 
        		null, 
        		null, 
        		"frame_no");
        List<HashMap<String, String>> result_list = getCursorListValue(cursor);
        ArrayList<StudyIndexModel> mdl_list = new ArrayList<StudyIndexModel>();
	    cursor.close();
	    
	    for (HashMap<String, String> result_map : result_list)
	    {
	    	StudyIndexModel model = new StudyIndexModel();
	    	
	    	model.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    	model.chapter_no            	= getValue(result_map, "chapter_no", "");
	    	model.index_no              	= getValue(result_map, "index_no", 0);
	    	model.index_nm              	= getValue(result_map, "index_nm", "");
	    	model.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    	model.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    	model.view_index            	= getValue(result_map, "view_index", 0);
	    	model.study_sec             	= getValue(result_map, "study_sec", 0);
	    	model.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    	model.full_path             	= getValue(result_map, "full_path", "");
	    	model.external_memory       	= getValue(result_map, "external_memory", "");
	    	model.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    	model.user_id                 	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    	model.pass_yn               	= getValue(result_map, "pass_yn", "");
	    	model.download_complete     	= getValue(result_map, "download_complete", "N");
	    	model.assembly_type				= getValue(result_map, "assembly_type", 1);
	    	model.current_study_frame       = getValue(result_map, "current_study_frame", 0);
	    	model.total_frame_count        	= getValue(result_map, "total_frame_count", 0);
	    	model.frame_type				= getValue(result_map, "frame_type", "");
	    	model.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    	model.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    	model.drm_type					= getValue(result_map, "drm_type", "");
	    	model.vertical_use_yn           = getValue(result_map, "vertical_use_yn", "N");
	    	
	    	mdl_list.add(model);
	    }
	    
	    return mdl_list;
	}
	
	/**
	 * All rows for a course in view_index order. The SELECT omits frame_type and
	 * frame_content_type, so indices 18 to 20 here are progress_restriction_yn, drm_type and
	 * vertical_use_yn, and the two frame fields keep their model defaults.
	 */
	public ArrayList<StudyIndexModel> GetDownStudyIndexDataList(int take_course_seq) {
		String sql = "SELECT take_course_seq, chapter_no, index_no, index_nm, max_mark_sec, max_view_sec, view_index, "
				+ "study_sec, last_view_sec, full_path, external_memory, frame_no, user_id, pass_yn, "
				+ "download_complete, current_study_frame, total_frame_count, assembly_type, progress_restriction_yn, drm_type, vertical_use_yn"
				+ " FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq 
				+ " ORDER BY view_index "
				;
				
		final Cursor cursor = database.rawQuery(sql, null);
    	
    	ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
    	cursor.close();
		
		ArrayList<StudyIndexModel> mdl_list = new ArrayList<StudyIndexModel>();
		
		String result_strs[];
		StudyIndexModel model = null;
   		for(int i = 0; i < result_list.size(); i++)
   		{
   			result_strs = result_list.get(i);
   			
   			model = new StudyIndexModel();
   		    model.take_course_seq       	= ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
   		    model.chapter_no            	= result_strs[1];
   		    model.index_no              	= ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
   		    model.index_nm              	= result_strs[3];
   		    model.max_mark_sec          	= ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
   		    model.max_view_sec      		= ("".equals(result_strs[5])) ? 0 : Integer.parseInt(result_strs[5]);
   		    model.view_index               	= ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
   		    model.study_sec            	 	= (result_strs[7] == null || "".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
   		    model.last_view_sec             = (result_strs[8] == null || "".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
   		    model.full_path             	= result_strs[9];
   		    model.external_memory       	= result_strs[10];
   		    model.frame_no       		 	= (result_strs[11] == null || "".equals(result_strs[11])) ? 0 : Integer.parseInt(result_strs[11]);
   		    model.user_id              	  	= CryptoUtil.deviceDecrypt(context, result_strs[12]);
   		    model.pass_yn               	= result_strs[13];
   		    model.download_complete     	= result_strs[14];
   		    model.current_study_frame       = (result_strs[15] == null || "".equals(result_strs[15])) ? 0 : Integer.parseInt(result_strs[15]);
   		    model.total_frame_count        	= (result_strs[16] == null || "".equals(result_strs[16])) ? 0 : Integer.parseInt(result_strs[16]);
   		   	model.assembly_type				= (result_strs[17] == null || "".equals(result_strs[17])) ? 0 : Integer.parseInt(result_strs[17]);
   		    model.progress_restriction_yn	= result_strs[18];
   		    model.drm_type	               	= result_strs[19];
   		    model.vertical_use_yn	       	= result_strs[20];
   		    
   		    mdl_list.add(model);
   		}
   		
		return mdl_list;
	}
	
	// 다운로드 완료된 단원만 (모듈형은 첫 frame 만)
	public ArrayList<StudyIndexModel> GetDownLoadCompletedStudyIndexDataList(int take_course_seq) {
		// The query keeps every non-module row and, for assembly_type 2, only frame 1, treating a
		// NULL assembly_type or frame_no as 1; a module chapter with frames 1 to 5 contributes one
		// row. The loop then keeps only rows whose download_complete is Y in either case.
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
		        		new String[] { "*" }, 
		        		"take_course_seq = ? and (ifnull(assembly_type, 1) != 2 or (ifnull(assembly_type, 1) = 2 and ifnull(frame_no, 1) = 1))", 
		        		new String[] { String.valueOf(take_course_seq) }, 
		        		null, 
		        		null, 
		        		"view_index");
		
		      List<HashMap<String, String>> result_list = getCursorListValue(cursor);
		      ArrayList<StudyIndexModel> mdl_list = new ArrayList<StudyIndexModel>();
		    cursor.close();
		    
		    StudyIndexModel model = null;
		    
		    for (HashMap<String, String> result_map : result_list)
		    {
		    	model = new StudyIndexModel();
		    	
		    	model.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
		    	model.chapter_no            	= getValue(result_map, "chapter_no", "");
		    	model.index_no              	= getValue(result_map, "index_no", 0);
		    	model.index_nm              	= getValue(result_map, "index_nm", "");
		    	model.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
		    	model.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
		    	model.view_index            	= getValue(result_map, "view_index", 0);
		    	model.study_sec             	= getValue(result_map, "study_sec", 0);
		    	model.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
		    	model.full_path             	= getValue(result_map, "full_path", "");
		    	model.external_memory       	= getValue(result_map, "external_memory", "");
		    	model.frame_no       		 	= getValue(result_map, "frame_no", 1);
		    	model.user_id                 	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
		    	model.pass_yn               	= getValue(result_map, "pass_yn", "");
		    	model.download_complete     	= getValue(result_map, "download_complete", "N");
		    	model.assembly_type				= getValue(result_map, "assembly_type", 1);
		    	model.total_frame_count        	= getValue(result_map, "total_frame_count", 0);
		    	model.current_study_frame       = getValue(result_map, "current_study_frame", 0);
		    	model.frame_type				= getValue(result_map, "frame_type", "");
		    	model.frame_content_type		= getValue(result_map, "frame_content_type", "");
		    	model.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
		    	model.drm_type					= getValue(result_map, "drm_type", "");
		    	model.vertical_use_yn           = getValue(result_map, "vertical_use_yn", "N");
		   		    
		   		if("Y".equalsIgnoreCase(model.download_complete))
		   		{
		   			mdl_list.add(model); 
		   		}
		    }
	   		return mdl_list;
	}
	
	/**
	 * Removes only the course header row; its chapter rows in MLC_DOWN_STUDY_INDEX are left as
	 * they are.
	 */
	public void DeleteDownTakeCourseData(int take_course_seq) {
		String str = "DELETE FROM MLC_DOWN_TAKE_COURSE"
				+ " WHERE take_course_seq = " + take_course_seq;
		database.execSQL(str);
	}
	
	/**
	 * Removes the goods header row by goods_id; its content rows in MLC_DOWN_STUDY_SANGSANG are
	 * left as they are.
	 */
	public void DeleteDownTakeSangSangData(String goods_id) {
		String str = "DELETE FROM MLC_DOWN_SANGSANG"
				+ " WHERE goods_id = ?";
		database.execSQL(str, new Object[] { String.valueOf(goods_id) });
	}
	
	/**
	 * Upsert by take_course_seq; the lookup returns 0 when the course is not stored.
	 */
	public void SetDownTakeCourseData(TakeCourseModel tc) {
		final TakeCourseModel before_tc = GetDownTakeCourseData(tc.take_course_seq);
		final ContentValues values = new ContentValues();
		
		values.put("take_course_seq", tc.take_course_seq);
		values.put("course_cd", tc.course_cd);
		values.put("course_nm", tc.course_nm);
		values.put("study_end_date", tc.study_end_date);
		values.put("compulsion_study_type", tc.compulsion_study_type);
		
		if (before_tc.take_course_seq == 0) {
			database.insert("MLC_DOWN_TAKE_COURSE", null, values);
		} else {
			database.update("MLC_DOWN_TAKE_COURSE", values, "take_course_seq = ?", new String[] {String.valueOf(tc.take_course_seq)});
		}
	}
	
	public void SetDownTakeSangSangData(TakeSangSangModel tc) {
		TakeSangSangModel before_tc = GetDownTakeSangSangData(tc.goods_id);
		
		final ContentValues values = new ContentValues();
		values.put("goods_id", tc.goods_id);
		values.put("se_goods_id", tc.se_goods_id);
		values.put("goods_nm", tc.goods_nm);
		values.put("study_end_date", tc.study_end_date);
		
		// 행은 goods_id 로 구분 (before_tc 는 se_goods_id 로 찾은 것이라 같은 시리즈의 다른 상품일 수 있다)
		if (database.update("MLC_DOWN_SANGSANG", values, "goods_id = ?", new String[] { tc.goods_id }) == 0) {
			// An update touching zero rows means this goods_id is new, so it is inserted with the
			// same values.
			database.insert("MLC_DOWN_SANGSANG", null, values);
		}
	}
	
	/**
	 * With no row, the "" defaults remain, so take_course_seq parses as 0.
	 */
	public TakeCourseModel GetDownTakeCourseData(int take_course_seq) {
		String[] result_strs = { "", "", "", "", "" };
		String sql = "SELECT take_course_seq, course_cd, course_nm, study_end_date, compulsion_study_type"
					+ " FROM MLC_DOWN_TAKE_COURSE WHERE take_course_seq = " + take_course_seq;

		final Cursor cursor = database.rawQuery(sql, null);
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		TakeCourseModel model = new TakeCourseModel();
		
		model.take_course_seq       = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
		model.course_cd             = result_strs[1];
		model.course_nm             = result_strs[2];
		model.study_end_date        = result_strs[3];
		model.compulsion_study_type	= result_strs[4];
		
		return model;
	}
	
	/**
	 * Looks up by se_goods_id, so when several goods belong to the same series, the last row read
	 * is returned.
	 */
	public TakeSangSangModel GetDownTakeSangSangData(String se_goods_id) {
		String[] result_strs = { "", "", "", "" };
		String sql = "SELECT goods_id, se_goods_id, goods_nm, study_end_date"
					+ " FROM MLC_DOWN_SANGSANG WHERE se_goods_id = ?";

		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(se_goods_id) });
		result_strs = GetCursorValues(cursor, result_strs);
		cursor.close();
		
		TakeSangSangModel model = new TakeSangSangModel();
		
		model.goods_id              = result_strs[0];
		model.se_goods_id           = result_strs[1];
		model.goods_nm              = result_strs[2];
		model.study_end_date        = result_strs[3];
		
		return model;
	}
	
	/**
	 * Returns one row per series. MIN(goods_id) picks the smallest goods_id text, and SQLite fills
	 * the bare columns goods_nm and study_end_date from that same row; the fixed count of 4
	 * matches the SELECT list.
	 */
	public ArrayList<TakeSangSangModel> GetDownTakeSangSangDataList() {
		String sql = "SELECT MIN(goods_id), se_goods_id, goods_nm, study_end_date"
					+ " FROM MLC_DOWN_SANGSANG GROUP BY se_goods_id "
					;

		final Cursor cursor = database.rawQuery(sql, null);
		
    	ArrayList<String[]> result_list = GetCursorListValue(cursor, 4);
    	    	
    	cursor.close();
		
		ArrayList<TakeSangSangModel> mdl_list = new ArrayList<TakeSangSangModel>();
		
		String result_strs[];
		TakeSangSangModel model = null;
		
   		for(int i = 0; i < result_list.size(); i++) {
   			result_strs = result_list.get(i);
   			
   			model = new TakeSangSangModel();
   			
   			model.goods_id             = result_strs[0];
   			model.se_goods_id          = result_strs[1];
   			model.goods_nm             = result_strs[2];
   			model.study_end_date       = result_strs[3];       
   		    
   		    mdl_list.add(model);
   		}
   		
		return mdl_list;
	}
	
	/**
	 * Courses ordered by name; the fixed count of 5 matches the SELECT list.
	 */
	public ArrayList<TakeCourseModel> GetDownTakeCourseDataList() {
		String sql = "SELECT take_course_seq, course_cd, course_nm, study_end_date, compulsion_study_type"
					+ " FROM MLC_DOWN_TAKE_COURSE ORDER BY course_nm ";

		final Cursor cursor = database.rawQuery(sql, null);
		
    	ArrayList<String[]> result_list = GetCursorListValue(cursor, 5);
    	cursor.close();
		
		ArrayList<TakeCourseModel> mdl_list = new ArrayList<TakeCourseModel>();
		
		String result_strs[];
		TakeCourseModel model = null;
		
   		for(int i = 0; i < result_list.size(); i++)
   		{
   			result_strs = result_list.get(i);
   			
   			model = new TakeCourseModel();

   		    model.take_course_seq       = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
   		    model.course_cd             = result_strs[1];
   		    model.course_nm             = result_strs[2];
   		    model.study_end_date        = result_strs[3];
   		    model.compulsion_study_type = result_strs[4];

   		    mdl_list.add(model);
   		}
   		
		return mdl_list;
	}
	
	/**
	 * Content rows of a series in contents_seq order, keeping only download_complete exactly "Y".
	 * This check is case-sensitive, unlike the index list, which also accepts y.
	 */
	public ArrayList<StudySangSangModel> GetDownloadCompletedStudySangSangDataList(String se_goods_id) {
		
		String sql = "SELECT company_seq, contract_no, user_id, goods_id, contents_seq, contents_nm, view_sec, view_sec_mobile, "
				+ "last_view_sec, view_no, contents_view_sec, se_goods_id, full_path, external_memory, "
				+ "max_view_sec, pass_yn,  download_complete, lgcare_player_custom, drm_type, vertical_use_yn, contents_pass_yn"
				+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE se_goods_id = ?" 
				+ " ORDER BY contents_seq "
				;
		
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(se_goods_id) });
		
		ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		
		ArrayList<StudySangSangModel> mdl_list = new ArrayList<StudySangSangModel>();
		
		String result_strs[];
		StudySangSangModel model = null;
		
		for(int i = 0; i < result_list.size(); i++)
		{
			result_strs = result_list.get(i);
			
       		model = new StudySangSangModel();
   		    model.company_seq           = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
   		    model.contract_no           = ("".equals(result_strs[1])) ? 0 : Integer.parseInt(result_strs[1]);
   		    model.user_id             	= CryptoUtil.deviceDecrypt(context, result_strs[2]);
   		    model.goods_id              = result_strs[3];
   		    model.contents_seq          = ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
   		    model.contents_nm           = result_strs[5];
   		    model.view_sec              = ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
   		    model.view_sec_mobile       = ("".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
   		    model.last_view_sec      	= ("".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
   		    model.view_no              	= ("".equals(result_strs[9])) ? 0 : Integer.parseInt(result_strs[9]);
   		    model.contents_view_sec     = ("".equals(result_strs[10])) ? 0 : Integer.parseInt(result_strs[10]);
   		    model.se_goods_id           = result_strs[11];
   		    model.full_path             = result_strs[12];
   		    model.external_memory       = result_strs[13];
   		    model.max_view_sec          = ("".equals(result_strs[14])) ? 0 : Integer.parseInt(result_strs[14]);
   		    model.pass_yn               = result_strs[15];
   		    model.download_complete     = result_strs[16];
   		    model.lgcare_player_custom  = result_strs[17];
            model.drm_type              = result_strs[18];
            model.vertical_use_yn 		= result_strs[19];
            model.contents_pass_yn		= result_strs[20];
   		    
   		    if("Y".equals(model.download_complete))
   		    {
   		    	mdl_list.add(model);	
   		    }
   		}
		
		return mdl_list;
	}

	/**
	 * All content rows for one goods_id in contents_seq order, whether downloaded or not.
	 */
	public ArrayList<StudySangSangModel> GetDownStudySangSangDataList(String goods_id) {
		String sql = "SELECT company_seq, contract_no, user_id, goods_id, contents_seq, contents_nm, view_sec, view_sec_mobile, "
					+ "last_view_sec, view_no, contents_view_sec, se_goods_id, full_path, external_memory, "
					+ "max_view_sec, pass_yn, download_complete, lgcare_player_custom, drm_type, vertical_use_yn, contents_pass_yn"
					+ " FROM MLC_DOWN_STUDY_SANGSANG WHERE goods_id = ?" 
					+ " ORDER BY contents_seq "
					;
		
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(goods_id) });
    	
    	ArrayList<String[]> result_list = GetCursorListValue(cursor, cursor.getColumnCount());
    	cursor.close();
		
		ArrayList<StudySangSangModel> mdl_list = new ArrayList<StudySangSangModel>();
		
		String result_strs[];
		StudySangSangModel model = null;
   		for(int i = 0; i < result_list.size(); i++)
   		{
   			result_strs = result_list.get(i);
   			
   			model = new StudySangSangModel();
   		    model.company_seq           = ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
   		    model.contract_no           = ("".equals(result_strs[1])) ? 0 : Integer.parseInt(result_strs[1]);
   		    model.user_id             	= CryptoUtil.deviceDecrypt(context, result_strs[2]);
   		    model.goods_id              = result_strs[3];
   		    model.contents_seq          = ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
   		    model.contents_nm           = result_strs[5];
   		    model.view_sec              = ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
   		    model.view_sec_mobile       = ("".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
   		    model.last_view_sec      	= ("".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
   		    model.view_no              	= ("".equals(result_strs[9])) ? 0 : Integer.parseInt(result_strs[9]);
   		    model.contents_view_sec     = ("".equals(result_strs[10])) ? 0 : Integer.parseInt(result_strs[10]);
   		    model.se_goods_id           = result_strs[11];
   		    model.full_path             = result_strs[12];
   		    model.external_memory       = result_strs[13];
   		    model.max_view_sec          = ("".equals(result_strs[14])) ? 0 : Integer.parseInt(result_strs[14]);
   		    model.pass_yn               = result_strs[15];
   		    model.download_complete     = result_strs[16];
   		    model.lgcare_player_custom  = result_strs[17];
            model.drm_type              = result_strs[18];
            model.vertical_use_yn 		= result_strs[19];
            model.contents_pass_yn		= result_strs[20];
   		    
   		    mdl_list.add(model);	
   		}
   		
		return mdl_list;
	}
	
	/**
	 * Collects file paths of every downloaded item, content rows first and then index rows,
	 * skipping empty paths. Duplicates are kept, and the list is empty, never null, when nothing
	 * is downloaded.
	 */
	@NonNull
	public List<String> getDownloadCourseSangsangaList() {
		String sql = "SELECT full_path, external_memory, user_id, download_complete  FROM MLC_DOWN_STUDY_SANGSANG WHERE download_complete = 'Y'";
		Cursor cursor = database.rawQuery(sql, null);
		ArrayList<String[]> sangsang_list = GetCursorListValue(cursor, cursor.getColumnCount());
		cursor.close();
		
		String sql2 = "SELECT full_path, external_memory, user_id, download_complete  FROM MLC_DOWN_STUDY_INDEX WHERE download_complete = 'Y'";
		Cursor cursor2 = database.rawQuery(sql2, null);
		ArrayList<String[]> course_list = GetCursorListValue(cursor2, cursor2.getColumnCount());
		cursor2.close();
		
		List<String> path_list = new ArrayList<String>();
		
		for (String[] result_strs : sangsang_list)
		{
			if (!TextUtils.isEmpty(result_strs[0]))
			{
				path_list.add(result_strs[0]);
			}
		}
		
		for (String[] result_strs : course_list)
		{
			if (!TextUtils.isEmpty(result_strs[0]))
			{
				path_list.add(result_strs[0]);
			}
		}
		
		return path_list;
	}
	
	/**
	 * Number of index rows, chapters and frames together, stored for a course.
	 */
	public int GetDownStudyIndexDataCount(int take_course_seq){
		String sql = "SELECT count(*) FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq;

		final Cursor cursor = database.rawQuery(sql, null);
		int count = 0;
		
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}	

	/**
	 * Chapter lookup by take_course_seq and chapter_no. getCursorValue merges all frame rows, so
	 * with several frames each field holds the last row's value. Missing values default to
	 * frame_no 1, download_complete N, assembly_type 1, progress_restriction_yn Y and
	 * vertical_use_yn N.
	 */
	public StudyIndexModel GetDownStudyIndexData(int take_course_seq, String chapter_no) {
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ?", 
        		new String[] { String.valueOf(take_course_seq), chapter_no }, 
        		null, 
        		null, 
        		null);
        HashMap<String, String> result_map = getCursorValue(cursor);
	    StudyIndexModel sim = new StudyIndexModel();
	    cursor.close();
	    
	    sim.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    sim.chapter_no            	= getValue(result_map, "chapter_no", "");
	    sim.index_no              	= getValue(result_map, "index_no", 0);
	    sim.index_nm              	= getValue(result_map, "index_nm", "");
	    sim.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    sim.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    sim.view_index            	= getValue(result_map, "view_index", 0);
	    sim.study_sec             	= getValue(result_map, "study_sec", 0);
	    sim.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    sim.full_path             	= getValue(result_map, "full_path", "");
	    sim.external_memory       	= getValue(result_map, "external_memory", "");
	    sim.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    sim.user_id                	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    sim.pass_yn               	= getValue(result_map, "pass_yn", "");
	    sim.download_complete     	= getValue(result_map, "download_complete", "N");
	    sim.assembly_type			= getValue(result_map, "assembly_type", 1);
	    sim.current_study_frame     = getValue(result_map, "current_study_frame", 0);
	    sim.total_frame_count       = getValue(result_map, "total_frame_count", 0);
	    sim.frame_type				= getValue(result_map, "frame_type", "");
	    sim.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    sim.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    sim.drm_type				= getValue(result_map, "drm_type", "");
	    sim.vertical_use_yn         = getValue(result_map, "vertical_use_yn", "N");
	    
	    return sim;
	}
	
	/**
	 * Exact frame lookup. With no row, take_course_seq is 0, which SetDownHtmlModuleIndexData uses
	 * to choose insert.
	 */
	public StudyIndexModel GetDownStudyIndexData(int take_course_seq, String chapter_no, int frame_no) {
		
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ? and frame_no = ?", 
        		new String[] { String.valueOf(take_course_seq), chapter_no, String.valueOf(frame_no) }, 
        		null, 
        		null, 
        		null);
        HashMap<String, String> result_map = getCursorValue(cursor);
	    cursor.close();
	    StudyIndexModel sim = new StudyIndexModel();
	    
	    sim.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    sim.chapter_no            	= getValue(result_map, "chapter_no", "");
	    sim.index_no              	= getValue(result_map, "index_no", 0);
	    sim.index_nm              	= getValue(result_map, "index_nm", "");
	    sim.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    sim.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    sim.view_index            	= getValue(result_map, "view_index", 0);
	    sim.study_sec             	= getValue(result_map, "study_sec", 0);
	    sim.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    sim.full_path             	= getValue(result_map, "full_path", "");
	    sim.external_memory       	= getValue(result_map, "external_memory", "");
	    sim.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    sim.user_id                	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    sim.pass_yn               	= getValue(result_map, "pass_yn", "");
	    sim.download_complete     	= getValue(result_map, "download_complete", "N");
	    sim.assembly_type			= getValue(result_map, "assembly_type", 1);
	    sim.current_study_frame     = getValue(result_map, "current_study_frame", 0);
	    sim.total_frame_count       = getValue(result_map, "total_frame_count", 0);
	    sim.frame_type				= getValue(result_map, "frame_type", "");
	    sim.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    sim.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    sim.drm_type				= getValue(result_map, "drm_type", "");
	    sim.vertical_use_yn         = getValue(result_map, "vertical_use_yn", "N");
	    
	    return sim;
	}
	
	//지정한 sdcard 위치에 해당 단원의 데이터가 존재하는지 여부를 체크할때 사용.
	public StudyIndexModel GetDownStudyIndexData(int take_course_seq, String chapter_no, String external_memory) {
		String sql = "SELECT take_course_seq, chapter_no, index_no, index_nm, max_mark_sec, max_view_sec, view_index, "
				 			+ "study_sec, last_view_sec, full_path, external_memory, frame_no, user_id, pass_yn, "  
				 			+ "download_complete, current_study_frame, total_frame_count, assembly_type, frame_type, frame_content_type, progress_restriction_yn, drm_type, vertical_use_yn"
					+ " FROM MLC_DOWN_STUDY_INDEX WHERE take_course_seq = " + take_course_seq
							+ " and chapter_no = ?"
							+ " and external_memory = ?"
				 			;
		
		// Positional read with "" defaults: a missing row gives take_course_seq 0, empty text
		// fields and download_complete "", not the "N" of the two-argument form.
		final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(chapter_no), String.valueOf(external_memory) });
		int col_count = cursor.getColumnCount();
		
		String result_strs[] = new String[col_count];
		for(int i = 0; i < col_count; i++)
			result_strs[i] = "";
	    
	    result_strs = GetCursorValues(cursor, result_strs);
	    cursor.close();
		
	    final StudyIndexModel model = new StudyIndexModel();
	    
	    model.take_course_seq       	= ("".equals(result_strs[0])) ? 0 : Integer.parseInt(result_strs[0]);
	    model.chapter_no            	= result_strs[1];
	    model.index_no              	= ("".equals(result_strs[2])) ? 0 : Integer.parseInt(result_strs[2]);
	    model.index_nm              	= result_strs[3];
	    model.max_mark_sec          	= ("".equals(result_strs[4])) ? 0 : Integer.parseInt(result_strs[4]);
	    model.max_view_sec          	= ("".equals(result_strs[5])) ? 0 : Integer.parseInt(result_strs[5]);
	    model.view_index            	= ("".equals(result_strs[6])) ? 0 : Integer.parseInt(result_strs[6]);
	    model.study_sec             	= (result_strs[7] == null || "".equals(result_strs[7])) ? 0 : Integer.parseInt(result_strs[7]);
	    model.last_view_sec         	= (result_strs[8] == null || "".equals(result_strs[8])) ? 0 : Integer.parseInt(result_strs[8]);
	    model.full_path             	= result_strs[9];
	    model.external_memory       	= result_strs[10];
	    model.frame_no       		 	= (result_strs[11] == null || "".equals(result_strs[11])) ? 0 : Integer.parseInt(result_strs[11]);
	    model.user_id              	  	= CryptoUtil.deviceDecrypt(context, result_strs[12]);
	    model.pass_yn               	= result_strs[13];
	    model.download_complete     	= result_strs[14];
	    model.current_study_frame       = (result_strs[15] == null || "".equals(result_strs[15])) ? 0 : Integer.parseInt(result_strs[15]);
	    model.total_frame_count        	= (result_strs[16] == null || "".equals(result_strs[16])) ? 0 : Integer.parseInt(result_strs[16]);
	    model.assembly_type				= (result_strs[17] == null || "".equals(result_strs[17])) ? 0 : Integer.parseInt(result_strs[17]);
	    model.frame_type	            = result_strs[18];
	    model.frame_content_type		= result_strs[19];
	    model.progress_restriction_yn	= result_strs[20];
	    model.drm_type					= result_strs[21];
	    model.vertical_use_yn			= result_strs[22];
	    return model;
	}
	
	//영상이 있는 frame 목록 (frame_no 순)
	public ArrayList<StudyIndexModel> GetDownStudyIndexDataListExistsVideo(int take_course_seq, String chapter_no)
	{
		// Frames of a chapter that have a file path, in frame_no order; ifnull makes a NULL path
		// count as empty.
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ? and ifnull(full_path, '') != ''", 
        		new String[] { String.valueOf(take_course_seq), chapter_no }, 
        		null, 
        		null, 
        		"frame_no");
        List<HashMap<String, String>> result_list = getCursorListValue(cursor);
        ArrayList<StudyIndexModel> mdl_list = new ArrayList<StudyIndexModel>();
	    cursor.close();
	    
	    for (HashMap<String, String> result_map : result_list)
	    {
	    	StudyIndexModel model = new StudyIndexModel();
	    	
	    	model.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    	model.chapter_no            	= getValue(result_map, "chapter_no", "");
	    	model.index_no              	= getValue(result_map, "index_no", 0);
	    	model.index_nm              	= getValue(result_map, "index_nm", "");
	    	model.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    	model.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    	model.view_index            	= getValue(result_map, "view_index", 0);
	    	model.study_sec             	= getValue(result_map, "study_sec", 0);
	    	model.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    	model.full_path             	= getValue(result_map, "full_path", "");
	    	model.external_memory       	= getValue(result_map, "external_memory", "");
	    	model.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    	model.user_id                 	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    	model.pass_yn               	= getValue(result_map, "pass_yn", "");
	    	model.download_complete     	= getValue(result_map, "download_complete", "N");
	    	model.assembly_type				= getValue(result_map, "assembly_type", 1);
	    	model.current_study_frame       = getValue(result_map, "current_study_frame", 0);
	    	model.total_frame_count        	= getValue(result_map, "total_frame_count", 0);
	    	model.frame_type				= getValue(result_map, "frame_type", "");
	    	model.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    	model.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    	model.drm_type					= getValue(result_map, "drm_type", "");
	    	model.vertical_use_yn           = getValue(result_map, "vertical_use_yn", "N");
	    	
		    mdl_list.add(model);
	    }
	    
		return mdl_list;
	}
	
	//현재 frame 다음에 있는, 영상이 있는 frame
	public StudyIndexModel GetDownStudyIndexNextExistVideoItem(int take_course_seq, String chapter_no, int current_frame_no)
	{		
		// Nearest later frame with a file: frame_no > current, ascending, limit 1. With video
		// frames 2, 5 and 7, current 5 gives 7; current 7 matches nothing, and the model then has
		// take_course_seq 0 and frame_no 1, so callers check take_course_seq.
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ? and " +
				"frame_no > ? and " +
        		"ifnull(full_path, '') != ''", 
        		new String[] {String.valueOf(take_course_seq), chapter_no, String.valueOf(current_frame_no) }, 
        		null, 
        		null, 
        		"frame_no", "1");
        HashMap<String, String> result_map = getCursorValue(cursor);
	    StudyIndexModel sim = new StudyIndexModel();
	    cursor.close();
	    
	    sim.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    sim.chapter_no            	= getValue(result_map, "chapter_no", "");
	    sim.index_no              	= getValue(result_map, "index_no", 0);
	    sim.index_nm              	= getValue(result_map, "index_nm", "");
	    sim.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    sim.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    sim.view_index            	= getValue(result_map, "view_index", 0);
	    sim.study_sec             	= getValue(result_map, "study_sec", 0);
	    sim.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    sim.full_path             	= getValue(result_map, "full_path", "");
	    sim.external_memory       	= getValue(result_map, "external_memory", "");
	    sim.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    sim.user_id                	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    sim.pass_yn               	= getValue(result_map, "pass_yn", "");
	    sim.download_complete     	= getValue(result_map, "download_complete", "N");
	    sim.assembly_type			= getValue(result_map, "assembly_type", 1);
	    sim.current_study_frame     = getValue(result_map, "current_study_frame", 0);
	    sim.total_frame_count       = getValue(result_map, "total_frame_count", 0);
	    sim.frame_type				= getValue(result_map, "frame_type", "");
	    sim.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    sim.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    sim.drm_type				= getValue(result_map, "drm_type", "");
	    sim.vertical_use_yn         = getValue(result_map, "vertical_use_yn", "N");
	    
	    return sim;
	}
	
	//현재 frame 이전에 있는, 영상이 있는 frame
	public StudyIndexModel GetDownStudyIndexPrevExistVideoItem(int take_course_seq, String chapter_no, int current_frame_no) {
		// Nearest earlier frame with a file, using frame_no < current in descending order. With
		// frames 2, 5 and 7, current 5 gives 2, and current 2 gives the default model with
		// take_course_seq 0.
		Cursor cursor = database.query("MLC_DOWN_STUDY_INDEX", 
        		new String[] { "*" }, 
        		"take_course_seq = ? and chapter_no = ? and " +
				"frame_no < ? and " +
        		"ifnull(full_path, '') != ''", 
        		new String[] {String.valueOf(take_course_seq), chapter_no, String.valueOf(current_frame_no) }, 
        		null, 
        		null, 
        		"frame_no desc", "1");
        HashMap<String, String> result_map = getCursorValue(cursor);
	    StudyIndexModel sim = new StudyIndexModel();
	    cursor.close();
	    
	    sim.take_course_seq       	= getValue(result_map, "take_course_seq", 0);
	    sim.chapter_no            	= getValue(result_map, "chapter_no", "");
	    sim.index_no              	= getValue(result_map, "index_no", 0);
	    sim.index_nm              	= getValue(result_map, "index_nm", "");
	    sim.max_mark_sec          	= getValue(result_map, "max_mark_sec", 0);
	    sim.max_view_sec          	= getValue(result_map, "max_view_sec", 0);
	    sim.view_index            	= getValue(result_map, "view_index", 0);
	    sim.study_sec             	= getValue(result_map, "study_sec", 0);
	    sim.last_view_sec         	= getValue(result_map, "last_view_sec", 0);
	    sim.full_path             	= getValue(result_map, "full_path", "");
	    sim.external_memory       	= getValue(result_map, "external_memory", "");
	    sim.frame_no       		 	= getValue(result_map, "frame_no", 1);
	    sim.user_id                	= CryptoUtil.deviceDecrypt(context, getValue(result_map, "user_id", ""));
	    sim.pass_yn               	= getValue(result_map, "pass_yn", "");
	    sim.download_complete     	= getValue(result_map, "download_complete", "N");
	    sim.assembly_type			= getValue(result_map, "assembly_type", 1);
	    sim.current_study_frame     = getValue(result_map, "current_study_frame", 0);
	    sim.total_frame_count       = getValue(result_map, "total_frame_count", 0);
	    sim.frame_type				= getValue(result_map, "frame_type", "");
	    sim.frame_content_type		= getValue(result_map, "frame_content_type", "");
	    sim.progress_restriction_yn	= getValue(result_map, "progress_restriction_yn", "Y");
	    sim.drm_type				= getValue(result_map, "drm_type", "");
	    sim.vertical_use_yn         = getValue(result_map, "vertical_use_yn", "N");
	    
	    return sim;
	}
}
