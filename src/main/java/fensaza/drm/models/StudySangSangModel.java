/*
 * Plain data holder for one content item of a goods-based study program. It carries company,
 * contract, goods and content identifiers, viewing times, a local file location, and pass and
 * download flags. Unlike the PlayLog models it does not extend BaseModel, so it has no
 * getJsonValue. Most strings default to empty and several yes/no flags to "N".
 */
package fensaza.drm.models;

/**
 * 상상마당과 관련된 정보를 담기 위한 클래스
 */
public class StudySangSangModel {
    public int company_seq = 0;
    public int contract_no = 0;
    public String user_id = "";
    public String goods_id = "";
    public int contents_seq = 0;
    public String contents_nm = "";
    public int view_sec = 0;
    public int view_sec_mobile = 0;
    public int last_view_sec = 0;
    public int view_no = 0;
    public int contents_view_sec = 0;
    public String se_goods_id = "";
    public String full_path = "";
    public String external_memory = "";
    public int max_view_sec = 0;
    public String pass_yn = "";
    public String download_complete = "";
    /**
     * Left null by default, unlike the empty-string fields around it, so any code comparing it
     * must handle null.
     */
    public String drm_type;
    public String lgcare_player_custom = "";
    public String lgcare_player_alert = "N";
    public String vertical_use_yn = "N";
    public String contents_pass_yn = "N";

    /**
     * Debug text of the identity, timing, storage and flag fields, with string values
     * single-quoted.
     */
    @Override
    public String toString() {
        return "StudySangSangModel{" +
                "company_seq=" + company_seq +
                ", contract_no=" + contract_no +
                ", user_id='" + user_id + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", contents_seq=" + contents_seq +
                ", contents_nm='" + contents_nm + '\'' +
                ", view_sec=" + view_sec +
                ", view_sec_mobile=" + view_sec_mobile +
                ", last_view_sec=" + last_view_sec +
                ", view_no=" + view_no +
                ", contents_view_sec=" + contents_view_sec +
                ", se_goods_id='" + se_goods_id + '\'' +
                ", full_path='" + full_path + '\'' +
                ", external_memory='" + external_memory + '\'' +
                ", max_view_sec=" + max_view_sec +
                ", pass_yn='" + pass_yn + '\'' +
                ", download_complete='" + download_complete + '\'' +
                ", vertical_use_yn='" + vertical_use_yn +
               '\'' +
                '}';
    }
}
