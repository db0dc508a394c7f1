/*
 * Reads and writes the single settings row with id '1' in the MLC_ACCESS table of the app's SQLite
 * database, which holds access_text and access_mov values. The two-argument constructor opens a
 * writable database that every query method uses until CloseDB, while the no-argument constructor
 * leaves it null. Save_Access_Data inserts the row once and later updates only access_text.
 */
package kr.co.CysaZo.OldPlayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fensaza.data.SQLite;

public class Fensaza_Sql_CRUD_FENSAZA_MLC_ACCESS_Cls
{
  public static String tableName = "MLC_ACCESS";
  public String id = "";
  public SQLiteDatabase myDB;
  public SQLiteOpenHelper myHelper;
  
  public Fensaza_Sql_CRUD_FENSAZA_MLC_ACCESS_Cls(Context context, String id)
  {
    this.myHelper = new SQLite(context);
    this.myDB = this.myHelper.getWritableDatabase();
    this.id = id;
  }
  
  public Fensaza_Sql_CRUD_FENSAZA_MLC_ACCESS_Cls() {}
  
  public void CloseDB()
  {
    if (this.myDB != null)
    {
      this.myDB.close();
      this.myDB = null;
    }
  }
  
  public void Delete_Access_Data()
  {
    this.myDB.delete(tableName, "id=?", new String[] { "1" });
  }
  
  public void Save_Access_Data(int access)
  {
    // Index 0 is the row's id, so "1" means the row already exists.
    if ("1".equals(Select_Access_Data()[0])) {
      Update_Access_Text_Data(access);
    }
    else
    {
      ContentValues values = new ContentValues();
      values.put("id", "1");
      values.put("access_text", Integer.valueOf(access));
      values.put("access_mov", Integer.valueOf(access));
      this.myDB.insert(tableName, null, values);
    }
  }
  
  public String[] Select_Access_Data()
  {
    // Columns are read by position from SELECT *; with no matching row all four stay empty
    // strings.
    String[] result = { "", "", "", "" };
    Cursor cursor = this.myDB.rawQuery("SELECT * FROM " + tableName + " WHERE id = " + "'1'", null);
    if (cursor.moveToNext())
    {
      result[0] = cursor.getString(0);
      result[1] = cursor.getString(1);
      result[2] = cursor.getString(2);
      result[3] = cursor.getString(3);
    }
    return result;
  }
  
  public void Update_Access_Id_Data(int access)
  {
    // Replaces the row's id with the stored user id and ignores its argument; afterwards the row
    // no longer matches the id '1' that the other methods use.
    this.myDB.execSQL("update " + tableName + " set id = ? where id = '1'", new Object[] { this.id });
  }
  
  public void Update_Access_Mov_Data(int access)
  {
    this.myDB.execSQL("update " + tableName + " set access_mov = '" + String.valueOf(access) + "' where id = '1'");
  }
  
  public void Update_Access_Text_Data(int access)
  {
    this.myDB.execSQL("update " + tableName + " set access_text = '" + String.valueOf(access) + "' where id = '1'");
  }
}
