/*
 * Holds a take-course sequence number, course code and name, study end date and compulsion study
 * type, all defaulting to zero or empty. DownloadEntity creates one with these defaults for each
 * valid download URL.
 */
package fensaza.drm.models;

public class TakeCourseModel {
    public int take_course_seq = 0;
    public String course_cd = "";
    public String course_nm = "";
    public String study_end_date = "";
    public String compulsion_study_type = "";

    @Override
    public String toString() {
        return "TakeCourseModel{" +
                "take_course_seq=" + take_course_seq +
                ", course_cd='" + course_cd + '\'' +
                ", course_nm='" + course_nm + '\'' +
                ", study_end_date='" + study_end_date + '\'' +
                ", compulsion_study_type='" + compulsion_study_type + '\'' +
                '}';
    }
}
