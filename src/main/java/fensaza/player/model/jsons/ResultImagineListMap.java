package fensaza.player.model.jsons;

/**
 * /api/Sync/PlayImagineInfo 응답 (비정형 학습 재생 정보)
 */
public class ResultImagineListMap {
    public String goods_nm;
    public String contents_nm;
    public String contents_url;
    public String pass_yn;
    public String study_end_date;
    public String vod_ratio;
    public String lgcare_player_alert;
    public String lgcare_player_custom;
    public String contents_pass_yn;
    public int last_view_sec;
    public int max_view_sec;
    public int view_sec;
    public int view_no;
    public int view_sec_mobile;
    public int series_total_count;
    public int series_this_num;
    public int accept_view_sec;
}
