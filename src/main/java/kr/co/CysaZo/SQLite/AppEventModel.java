/*
 * Holds one MLC_APP_EVENT row: a queued url and param with a registration time and retry counters.
 * SQLiteManager fills and stores it, and toString prints every field.
 */
package kr.co.CysaZo.SQLite;

public class AppEventModel {
    public int event_seq = 0;
    public String url = "";
    public String param = "";
    public String reg_date = "";
    public int try_count = 0;
    /**
     * Sent as 10 on insert unless changed; GetAppEvent yields 0 here when the table is empty.
     */
    public int max_count = 10;



    @Override
    public String toString() {
        return "AppEventModel{" +
                "event_seq=" + event_seq +
                ", url='" + url + '\'' +
                ", param='" + param + '\'' +
                ", reg_date='" + reg_date + '\'' +
                ", try_count=" + try_count +
                ", max_count=" + max_count +
                '}';
    }
}
