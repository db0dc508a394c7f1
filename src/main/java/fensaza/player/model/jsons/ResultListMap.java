package fensaza.player.model.jsons;

/**
 * /api/Sync/PlayCourseInfo 응답 (과정 차시 재생 정보)
 */
public class ResultListMap {
    public String contents_url;
    public String index_nm;
    public String study_end_date;
    public String progress_restriction_yn;
    public String compulsion_study_type;
    public String course_nm;
    public String pass_yn;
    public String vertical_use_yn;
    public String accident_quiz_use_yn;
    public int index_no;
    public int last_view_sec;
    public int max_view_sec;
    public int view_sec;
    public int display_sec;
    public int attempt_type;
}
