/*
 * Holds the single MLC_ALARM row, id '1', with every column kept as a string.
 */
package kr.co.CysaZo.SQLite;

public class ScheduleModel {
    public String id;
    public String use;
    public String week;
    public String hour;
    public String minute;
}
