/*
 * Holds the goods id, se_goods_id, goods name and study end date for one goods item, all empty by
 * default; toString prints them single-quoted for debugging.
 */
package fensaza.drm.models;

/**
 * 상상마당과 관련된 정보를 담기 위한 클래스
 */
public class TakeSangSangModel {
    public String goods_id = "";
    public String se_goods_id = "";
    public String goods_nm = "";
    public String study_end_date = "";

    @Override
    public String toString() {
        return "TakeSangSangModel{" +
                "goods_id='" + goods_id + '\'' +
                ", se_goods_id='" + se_goods_id + '\'' +
                ", goods_nm='" + goods_nm + '\'' +
                ", study_end_date='" + study_end_date + '\'' +
                '}';
    }
}
