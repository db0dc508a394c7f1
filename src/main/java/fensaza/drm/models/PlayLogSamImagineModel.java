/*
 * The same playback-session record as PlayLogImagineModel with one extra identifier,
 * sam_study_contents_seq, placed between movie_path and speed_rate. It extends BaseModel directly,
 * and getJsonValue reads only the fields declared on the runtime class. Every field therefore has
 * to be declared here to appear in its JSON.
 */
package fensaza.drm.models;

public class PlayLogSamImagineModel extends BaseModel{
    public int play_no = 0;
    public int company_seq = 0;
    public int contract_no = 0;
    public String goods_id = "";
    public int contents_seq = 0;
    public String user_id = "";
    public String reg_ip = "";
    public String start_date = "";
    public int start_sec = 0;
    public String end_date = "";
    public int end_sec = 0;
    public String sync_guid = "";
    public String study_guid = "";
    public int synced = 0;
    public int sync_count = 0;
    public String movie_path = "";
    /**
     * Defaults to 0 like the other sequence numbers, so an unset value still serialises as a
     * number.
     */
    public int sam_study_contents_seq = 0;
    public String speed_rate = "1.0";
    public String player_type = "";


    /**
     * Debug text of every field in declaration order, with string values single-quoted.
     */
    @Override
    public String toString() {
        return "PlayLogSamImagineModel{" +
                "play_no=" + play_no +
                ", company_seq=" + company_seq +
                ", contract_no=" + contract_no +
                ", goods_id='" + goods_id + '\'' +
                ", contents_seq=" + contents_seq +
                ", user_id='" + user_id + '\'' +
                ", reg_ip='" + reg_ip + '\'' +
                ", start_date='" + start_date + '\'' +
                ", start_sec=" + start_sec +
                ", end_date='" + end_date + '\'' +
                ", end_sec=" + end_sec +
                ", sync_guid='" + sync_guid + '\'' +
                ", study_guid='" + study_guid + '\'' +
                ", synced=" + synced +
                ", sync_count=" + sync_count +
                ", movie_path='" + movie_path + '\'' +
                ", sam_study_contents_seq=" + sam_study_contents_seq +
                ", speed_rate='" + speed_rate + '\'' +
                ", player_type='" + player_type + '\'' +
                '}';
    }
}
