/*
 * Record of one playback session of a course frame. It carries start and end dates and seconds,
 * guids linking it to a sync run and a study, and sync counters. Because it extends BaseModel,
 * getJsonValue emits each field under its own snake_case name, so renaming a field changes the
 * JSON key. The non-null defaults keep every key present while no field is set to null.
 */
package fensaza.drm.models;

public class PlayLogCourseModel extends BaseModel{
    public long play_no = 0;
    public String course_cd = "";
    public String chapter_no = "";
    public int frame_no = 0;
    public int take_course_seq = 0;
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
    public String nocondition_sync = "";
    public String movie_path = "";


    /**
     * Builds a one-line debug string of the fields with string values single-quoted; getJsonValue
     * does not use it.
     */
    @Override
    public String toString() {
        return "PlayLogCourseModel{" +
                "play_no=" + play_no +
                ", course_cd='" + course_cd + '\'' +
                ", chapter_no='" + chapter_no + '\'' +
                ", frame_no=" + frame_no +
                ", take_course_seq=" + take_course_seq +
                ", user_id='" + user_id + '\'' +
                ", reg_ip='" + reg_ip + '\'' +
                ", start_date='" + start_date + '\'' +
                ", start_sec=" + start_sec +
                ", sync_guid='" + sync_guid + '\'' +
                ", study_guid='" + study_guid + '\'' +
                ", synced=" + synced +
                ", sync_count=" + sync_count +
                ", nocondition_sync='" + nocondition_sync + '\'' +
                ", movie_path='" + movie_path + '\'' +
                '}';
    }
}
