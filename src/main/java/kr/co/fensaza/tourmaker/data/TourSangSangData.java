/*
 * Holds one video content item as Gson maps it from JSON. It carries the goods id, title,
 * description, three category numbers, list and detail image files, the video address and the
 * length in minutes. Accessors return and replace the fields with no conversion. toString prints
 * every field for logging.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TourSangSangData implements Serializable {
    @SerializedName("intro_nm")
    public String description;
    @SerializedName("category_no1")
    public int categoryNo1;
    @SerializedName("category_no2")
    public int categoryNo2;
    @SerializedName("category_no3")
    public int categoryNo3;
    @SerializedName("detailimage_file")
    public String detailImageFile;
    @SerializedName("listimage_file")
    public String listImageFile;
    @SerializedName("goods_id")
    public String goodsId;
    /**
     * Filled from the contents_url_high key, so it carries the address given under that key.
     */
    @SerializedName("contents_url_high")
    public String movieUrl;
    @SerializedName("contents_seq")
    public int contentsSeq;
    @SerializedName("contents_nm")
    public String goodsTitle;
    /**
     * Whole minutes as sent in contents_min; nothing here converts or checks it.
     */
    @SerializedName("contents_min")
    public int contentsTimeMin;
    public int movieSeq;

    /**
     * No-argument constructor, so the object can be built empty and filled field by field.
     */
    public TourSangSangData() {
    }

    public int getCategoryNo1() {
        return categoryNo1;
    }

    public int getCategoryNo2() {
        return categoryNo2;
    }

    public int getCategoryNo3() {
        return categoryNo3;
    }

    public int getContentsSeq() {
        return contentsSeq;
    }

    public int getContentsTimeMin() {
        return contentsTimeMin;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailImageFile() {
        return detailImageFile;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getListImageFile() {
        return listImageFile;
    }

    public int getMovieSeq() {
        return movieSeq;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setCategoryNo1(int categoryNo1) {
        this.categoryNo1 = categoryNo1;
    }

    public void setCategoryNo2(int categoryNo2) {
        this.categoryNo2 = categoryNo2;
    }

    public void setCategoryNo3(int categoryNo3) {
        this.categoryNo3 = categoryNo3;
    }

    public void setContentsSeq(int contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setContentsTimeMin(int contentsTimeMin) {
        this.contentsTimeMin = contentsTimeMin;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailImageFile(String detailImageFile) {
        this.detailImageFile = detailImageFile;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public void setListImageFile(String listImageFile) {
        this.listImageFile = listImageFile;
    }

    public void setMovieSeq(int movieSeq) {
        this.movieSeq = movieSeq;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    /**
     * Quotes string fields and leaves ints bare, so a null string prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "TourSangSangData{" +
                "goodsId='" + goodsId + '\'' +
                ", contentsSeq=" + contentsSeq +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", contentsTimeMin=" + contentsTimeMin +
                ", description='" + description + '\'' +
                ", categoryNo1=" + categoryNo1 +
                ", categoryNo2=" + categoryNo2 +
                ", categoryNo3=" + categoryNo3 +
                ", listImageFile='" + listImageFile + '\'' +
                ", detailImageFile='" + detailImageFile + '\'' +
                ", movieSeq=" + movieSeq +
                ", movieUrl='" + movieUrl + '\'' +
                '}';
    }
}
