/*
 * Opens a named, versioned SQLite database and hands the helper's create and upgrade callbacks to
 * a listener given at construction, so the schema work is done by the caller.
 */
package kr.co.CysaZo.hybridBridge.manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlMapClient extends SQLiteOpenHelper {
	public OnDatabaseUpgradeListener listener;
	
	public SqlMapClient(Context context, String dbName, int version, OnDatabaseUpgradeListener listener) {
		super(context, dbName, null, version);
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With a null listener both callbacks do nothing, yet the helper still records the new
		// version, leaving an empty schema.
		if(listener != null) {
			listener.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(listener != null) {
			listener.onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * The helper calls these inside its own transaction the first time the database is opened.
	 */
	public interface OnDatabaseUpgradeListener {
		void onCreate(SQLiteDatabase db);
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
