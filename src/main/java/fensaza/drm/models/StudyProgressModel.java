/*
 * Holds a progress URL with a try count, a registering id and a registration date.
 */
package fensaza.drm.models;

public class StudyProgressModel {
    public int study_progress_seq = 0;
    public String url = "";
    public int try_count = 0;
    public String reg_id = "";
    public String reg_date = "";
}
