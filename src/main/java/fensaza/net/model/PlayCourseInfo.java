/*
 * Public-field holder for a lesson's playback state. convertStudyIndexModel copies part of this
 * state into a new StudyIndexModel, together with values the caller supplies.
 */
package fensaza.net.model;

import fensaza.drm.models.StudyIndexModel;

public class PlayCourseInfo {
    public int take_course_seq;
    public String course_cd;
    public String course_nm;
    public String chapter_no;
    public int index_no;
    public String index_nm;
    public int view_sec;
    public int last_view_sec;
    public int max_view_sec;
    public int frame_no;
    public int display_sec;
    public int limit_sec;
    public String contents_url;
    public int assembly_type;
    public String progress_restriction_yn;
    public int current_study_frame;
    public int total_frame_count;
    public String pass_yn;
    public String study_end_date;
    public String compulsion_study_type;
    public String vertical_use_yn;
    public String accident_quiz_use_yn;
    public int attempt_type;
    
    /**
     * view_sec is copied into study_sec, max_mark_sec is set to 0 and external_memory is fixed to
     * "1". course_cd, limit_sec and contents_url are not copied.
     */
    public StudyIndexModel convertStudyIndexModel(String view_index, String user_id, String full_path) {
    	StudyIndexModel study_index_model = new StudyIndexModel();
    	
    	study_index_model.take_course_seq = this.take_course_seq;
    	study_index_model.chapter_no = this.chapter_no;
        study_index_model.index_no = this.index_no;
        study_index_model.index_nm = this.index_nm;
        study_index_model.max_mark_sec = 0;
        study_index_model.study_sec = this.view_sec;
        study_index_model.last_view_sec = this.last_view_sec;
        study_index_model.max_view_sec = this.max_view_sec;
        // An empty string gives 0; otherwise the text is parsed, so "3" gives 3. Null or
        // non-numeric text makes parseInt throw NumberFormatException.
        study_index_model.view_index = "".equals(view_index) ? 0 : Integer.parseInt(view_index);

        study_index_model.frame_no = this.frame_no;
        study_index_model.user_id = user_id;
        study_index_model.pass_yn = this.pass_yn;
        study_index_model.external_memory = "1";
        study_index_model.full_path = full_path;
        study_index_model.assembly_type = this.assembly_type;
        study_index_model.progress_restriction_yn = this.progress_restriction_yn;
        study_index_model.current_study_frame = this.current_study_frame;
        study_index_model.total_frame_count = this.total_frame_count;
        study_index_model.vertical_use_yn = this.vertical_use_yn;
    	
    	return study_index_model;
    }
}
