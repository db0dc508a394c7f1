/*
 * Stores app state in a local SQLite database through the SQLite helper; each method opens a
 * writable database, runs one query or statement and closes it again. Single-row tables use
 * read-then-write: a getter returns empty strings when no row exists, and the matching setter
 * inserts on an empty id and updates otherwise. Login rows keep id and pwd encrypted with
 * CryptoManager and are passed to CryptoManager.Decrypt after reading. MLC_APP_EVENT works as a
 * queue: InsertAppEvent adds entries, GetAppEvent reads the oldest first, and UpdateAppEvent and
 * DeleteAppEvent act by event_seq.
 */
package kr.co.CysaZo.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import fensaza.data.SQLite;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.CysaZo.Crypto.CryptoManager;

public class SQLiteManager {
    public SQLite database;
    public Context context;

    public SQLiteManager(Context context) {
        this.database = new SQLite(context);
        this.context = context;
    }

    @Deprecated
    public void SetLoginData ( LoginModel info ) {
        // The lookup runs before this method opens its own database, because the lookup closes the
        // connection it used.
        LoginModel model = GetLoginData(info.id);

        SQLiteDatabase db = database.getWritableDatabase();

        // An empty id from the lookup means no row matched, so a new row is inserted; only id and
        // pwd are encrypted, and the other fields are stored as given.
        if("".equals(model.id)){
            ContentValues values = new ContentValues();
            // 데이터 입력
            values.put("id", CryptoManager.Encrypt(context,info.id));
            values.put("pwd", CryptoManager.Encrypt(context,info.pwd));
            values.put("auto_login", info.auto_login);
            values.put("save_id", info.save_id);
            values.put("user_nm", info.user_nm);
            values.put("mobile_nm", info.mobile_nm);
            values.put("email_nm", info.email_nm);
            values.put("userType_cd", info.userType_cd);
            values.put("loginYn", info.loginYn);

            db.insert("MLC_LOGIN", null, values);

        }else{
            String sql =        "update MLC_LOGIN "
                    +  "set pwd = ? , "
                    +  "auto_login = ? , "
                    +  "save_id = ? , "
                    +  "user_nm = ? , "
                    +  "mobile_nm = ? , "
                    +  "email_nm = ? , "
                    +  "userType_cd = ? , "
                    +  "loginYn = ? "
                    +  "where id = ?";
            // The WHERE clause matches on the encrypted id, so this works only if Encrypt gives
            // the same text for the same id, as the lookup also assumes.
            db.execSQL( sql, new Object[]{ CryptoManager.Encrypt(context,info.pwd), info.auto_login, info.save_id,
                    info.user_nm, info.mobile_nm, info.email_nm, info.userType_cd, info.loginYn,
                    CryptoManager.Encrypt(context,info.id) } );
        }

        db.close();
    }




    @Deprecated
    public LoginModel GetLoginData () {


        // With no WHERE clause, fillFromCursor keeps the last row when several exist; an empty
        // table leaves every field as an empty string.
        SQLiteDatabase db = database.getWritableDatabase();

      	// The slot order must follow the SELECT column order, because fillFromCursor copies by
      	// column index.
      	String[] tmpCols = {"", "", "", "", "", "", "", "", ""};
        String query = "SELECT id, pwd, auto_login, save_id, user_nm, mobile_nm, email_nm, userType_cd, loginYn FROM " + "MLC_LOGIN";
        Cursor cursor = db.rawQuery(query, null);

        fillFromCursor(cursor, tmpCols);

        cursor.close();
        db.close();

        LoginModel model = new LoginModel();

        model.id = tmpCols[0];
        model.pwd = tmpCols[1];
        model.auto_login = tmpCols[2];
        model.save_id = tmpCols[3];
        model.user_nm = tmpCols[4];
        model.mobile_nm = tmpCols[5];
        model.email_nm = tmpCols[6];
        model.userType_cd = tmpCols[7];
        model.loginYn = tmpCols[8];

        // The filled model is handed to CryptoManager.Decrypt, and the same object is returned.
        CryptoManager.Decrypt(context, model);

        return model;
    }

    /**
     * Returns true only when MLC_APP_SETTINGS has no rows; company_seq is selected only so that
     * rows can be counted.
     */
    public boolean isFirstRunning()
    {
        boolean isFirst = false;

        SQLiteDatabase db = database.getWritableDatabase();

        Cursor cursor= db.query("MLC_APP_SETTINGS", new String[]{ "company_seq" }, null, null, null, null, null);
        int count = cursor.getCount();

        cursor.close();
        db.close();

        if(count == 0) isFirst = true;

        return isFirst;
    }


    public void SetScheduleData ( ScheduleModel info ) {
        ScheduleModel model = GetScheduleData();

        SQLiteDatabase db = database.getWritableDatabase();

        // The alarm table holds a single row with id '1'; an empty id from GetScheduleData means
        // the row does not exist yet.
        if("".equals(model.id)){
            ContentValues values = new ContentValues();

            values.put("id", "1");
            values.put("use", info.use);
            values.put("week", info.week);
            values.put("hour", info.hour);
            values.put("minute", info.minute);

            db.insert("MLC_ALARM", null, values);
        }else{

            String sql =        "update MLC_ALARM "
                    +  "set use = ? , "
                    +  "week = ? , "
                    +  "hour = ? , "
                    +  "minute = ? "
                    +  "where id = '1' ;";
            db.execSQL( sql, new Object[]{ info.use, info.week, info.hour, info.minute } );

        }

        db.close();
    }


  	/**
  	 * Reads the row with id '1'; when it is absent, every field of the model is an empty string.
  	 */
  	public ScheduleModel GetScheduleData() {
    	SQLiteDatabase db = database.getWritableDatabase();

	    String[] tmpCols = {"", "", "", "", ""};

	    String query = "SELECT id, use, week, hour, minute" + " FROM " + "MLC_ALARM" + " WHERE id = '1'";
	    Cursor cursor = db.rawQuery(query, null);

	    fillFromCursor(cursor, tmpCols);

	    cursor.close();
	    db.close();

	    ScheduleModel model = new ScheduleModel();

	    model.id = tmpCols[0];
	    model.use = tmpCols[1];
	    model.week = tmpCols[2];
	    model.hour = tmpCols[3];
	    model.minute = tmpCols[4];

	    return model;
  	}

  	@Deprecated
    public void SetAccessData ( AccessModel data )
    {
    	AccessModel temp = GetAccessData();
    	SQLiteDatabase db = database.getWritableDatabase();

    	// Same single-row pattern as the schedule: insert id '1' when absent, otherwise update it.
    	if("".equals(temp.id))
	    {
	    	ContentValues values = new ContentValues();

		    values.put("id", "1");
		    values.put("access_text", data.access_text);
		    values.put("access_mov", data.access_mov);
		    values.put("push_type", data.push_type);
		    values.put("external_memory", data.external_memory);

		    db.insert("MLC_ACCESS", null, values);
	    }
		else
	    {
	    	String sql =  "update MLC_ACCESS "
			+ "set access_text = ? , "
			+ "access_mov = ? , "
			+ "push_type = ? , "
			+ "external_memory = ? "
			+ "where id = '1' ;";
		    db.execSQL( sql, new Object[]{ data.access_text, data.access_mov, data.push_type, data.external_memory } );
	    }

	    db.close();
    }

    @Deprecated
    public AccessModel GetAccessData()
	{
		SQLiteDatabase db = database.getWritableDatabase();

		String[] tmpCols = {"", "", "", "", ""};

		// IFNULL turns stored nulls in push_type and external_memory into empty strings; the other
		// columns are not wrapped, so a stored null reaches the model as null.
		String query = "SELECT id, access_text, access_mov, IFNULL(push_type, ''), IFNULL(external_memory, '') " + " FROM " + "MLC_ACCESS" + " WHERE id = '1'";
		Cursor cursor = db.rawQuery(query, null);

		fillFromCursor(cursor, tmpCols);

		cursor.close();
		db.close();

		AccessModel model = new AccessModel();

		model.id = tmpCols[0];
		model.access_text = tmpCols[1];
		model.access_mov = tmpCols[2];
		model.push_type = tmpCols[3];
		model.external_memory = tmpCols[4];

		return model;
	}

	@Deprecated
	public void DeleteLoginData(){
		SQLiteDatabase db = database.getWritableDatabase();
		String sql = "DELETE FROM " + "MLC_LOGIN";
		db.execSQL(sql);
		db.close();
	}


    /**
     * event_seq is not supplied, so its value comes from the table definition; reg_date is always
     * the current time, and info.reg_date is ignored.
     */
    public void InsertAppEvent ( AppEventModel info ) {

        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("param", info.param );
        values.put("reg_date", GetCurrentTime());
        values.put("try_count", info.try_count);
        values.put("max_count", info.max_count);

        db.insert("MLC_APP_EVENT", null, values);
        db.close();
    }

    /**
     * Only try_count changes; the integers are concatenated into the SQL text and the row is
     * matched by event_seq.
     */
    public void UpdateAppEvent ( AppEventModel info ) throws SQLiteDatabaseLockedException {

        SQLiteDatabase db = database.getWritableDatabase();
        String sql =        "update MLC_APP_EVENT "
                +  "set try_count = " + info.try_count + "  "
                +  "where event_seq = " + info.event_seq + " ;";
        db.execSQL( sql );

        db.close();
    }

    /**
     * Timestamp.toString gives local time in the form yyyy-mm-dd hh:mm:ss.fffffffff.
     */
    public String GetCurrentTime()
    {
        Date date = new Date();
        Timestamp ts = new Timestamp(date.getTime());
        return ts.toString();
    }

    public AppEventModel GetAppEvent() {
        SQLiteDatabase db = database.getWritableDatabase();
        String[] tmpCols = {"", "", "", "", "", ""};

        // ORDER BY event_seq with LIMIT 1 returns the oldest queued event. The column order
        // differs from the model, so param is slot 5.
        String query = "SELECT event_seq, url, reg_date, try_count, max_count, param  FROM " + "MLC_APP_EVENT"
                + " ORDER BY event_seq asc LIMIT 1";


        Cursor cursor = db.rawQuery(query, null);

        fillFromCursor(cursor, tmpCols);

        cursor.close();
        db.close();

        AppEventModel model = new AppEventModel();


        // An empty table leaves every slot empty, giving event_seq 0, try_count 0 and max_count 0;
        // callers can treat event_seq 0 as an empty queue.
        model.event_seq =   "".equals(tmpCols[0]) ? 0 : Integer.parseInt( tmpCols[0] );
        model.url =  tmpCols[1];
        model.reg_date = tmpCols[2] ;
        model.try_count = "".equals(tmpCols[3]) ? 0 : Integer.parseInt( tmpCols[3] );
        model.max_count = "".equals(tmpCols[4]) ? 0 : Integer.parseInt( tmpCols[4] );
        model.param =   tmpCols[5];

        return model;
    }


    /**
     * Returns every queued event in the order the query yields them, with no ORDER BY; an empty
     * table gives an empty list. Columns are read by name rather than by position.
     */
    public List<AppEventModel> getAppEventList() {

        List<AppEventModel> list = new ArrayList<>();

        SQLiteDatabase db = database.getWritableDatabase();

        String query = "SELECT event_seq, url, reg_date, try_count, max_count, param  FROM " + "MLC_APP_EVENT";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()){
            AppEventModel appEvent = new AppEventModel();
            appEvent.event_seq = cursor.getInt(cursor.getColumnIndex("event_seq"));
            appEvent.url = cursor.getString(cursor.getColumnIndex("url"));
            appEvent.reg_date = cursor.getString(cursor.getColumnIndex("reg_date"));
            appEvent.try_count = cursor.getInt(cursor.getColumnIndex("try_count"));
            appEvent.max_count = cursor.getInt(cursor.getColumnIndex("max_count"));
            appEvent.param = cursor.getString(cursor.getColumnIndex("param"));
            list.add(appEvent);
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Removes only the event whose event_seq matches; if nothing matches, no row changes.
     */
    public void DeleteAppEvent ( AppEventModel info ) throws SQLiteDatabaseLockedException {

        SQLiteDatabase db = database.getWritableDatabase();
        String sql =        "DELETE FROM MLC_APP_EVENT WHERE event_seq = "
                +  info.event_seq + " ";
        db.execSQL( sql );

        db.close();
    }

    // 커서의 모든 행을 읽어 마지막 행의 값을 배열에 채운다
    public final String[] fillFromCursor(Cursor c, String[] classes)
    {
        // The given array is filled in place and also returned, and slots stay at their defaults
        // when the cursor has no rows. The cursor must have at least classes.length columns in the
        // wanted order.
        int colCount= classes.length;
        int colIndex= 0;
        while (c.moveToNext())
            for (colIndex= 0; colIndex < colCount; ++colIndex)
                classes[colIndex] = c.getString(colIndex);

        return classes;
    }

    @Deprecated
    public LoginModel GetLoginData (String sessionId) {
        SQLiteDatabase db = database.getWritableDatabase();

        String[] tmpCols = {"", "", "", "", "", "", "", "", ""};
        String query = "SELECT id, pwd, auto_login, save_id, user_nm, mobile_nm, email_nm, userType_cd, loginYn FROM " + "MLC_LOGIN" + " WHERE id = ?";
        // The plain session id is encrypted so it can match the encrypted id stored by
        // SetLoginData.
        Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(CryptoManager.Encrypt(context, sessionId)) });

        fillFromCursor(cursor, tmpCols);

        cursor.close();
        db.close();

        LoginModel model = new LoginModel();

        model.id = tmpCols[0];
        model.pwd = tmpCols[1];
        model.auto_login = tmpCols[2];
        model.save_id = tmpCols[3];
        model.user_nm = tmpCols[4];
        model.mobile_nm = tmpCols[5];
        model.email_nm = tmpCols[6];
        model.userType_cd = tmpCols[7];
        model.loginYn = tmpCols[8];

        CryptoManager.Decrypt(context, model);

        return model;
    }


}
