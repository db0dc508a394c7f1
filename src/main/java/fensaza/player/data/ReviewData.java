/*
 * Holds one review as Gson maps it from JSON keys; gradeNum starts at 5 and keeps that value when
 * the key is absent.
 */
package fensaza.player.data;

import com.google.gson.annotations.SerializedName;

public class ReviewData {
    @SerializedName("contents_seq")
    public int contentsSeq;
    @SerializedName("seq_num")
    public int seq;
    @SerializedName("grade_num")
    public int gradeNum = 5;
    @SerializedName("content_txt")
    public String contentsText;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("company_seq")
    public int companySeq;
    @SerializedName("contract_no")
    public int contractNo;
    @SerializedName("goods_id")
    public String goodsId;
}
