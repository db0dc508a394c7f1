/*
 * Plain holder for the single MLC_ACCESS row that SQLiteManager reads and writes.
 */
package kr.co.CysaZo.SQLite;

@Deprecated
public class AccessModel {
    public String id;
    public String access_text;
    public String access_mov;
    public String push_type;
    public String external_memory;
}
