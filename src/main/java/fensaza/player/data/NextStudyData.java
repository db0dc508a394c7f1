/*
 * Holds one entry of a next-study list as Gson maps it from JSON, where each SerializedName gives
 * the JSON key that a field reads. A field with no matching key keeps its Java default, 0 for
 * numbers and null for strings.
 */
package fensaza.player.data;

import com.google.gson.annotations.SerializedName;

public class NextStudyData {
    @SerializedName("idx")
    public int index;
    @SerializedName("contents_nm")
    public String contentsTitle;
    @SerializedName("se_goods_id")
    public String seGoodsId;
    @SerializedName("goods_id")
    public String goodsId;
    @SerializedName("contents_seq")
    public int contentsSeq;
    @SerializedName("study_time")
    public String studyTime;
    @SerializedName("img_url")
    public String imageUrl;
    @SerializedName("grade_avg")
    public int gradeAvg;
    @SerializedName("total_cnt")
    public int totalCount;
    @SerializedName("current_cnt")
    public int currentCount;
    @SerializedName("pass_yn")
    public String passYn;
}
