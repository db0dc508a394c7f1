/*
 * A contents entry mapped from JSON by Gson. It holds the process code, contents seq, name,
 * required flag, description, the origin goods id, origin contents seq and origin image name, a
 * list image URL, and a category navigation string. It has only plain accessors; some use the
 * JSON-style underscored names while the fields are camelCase. essentialYn is exposed as the raw
 * string, with no boolean conversion.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * contents item data
 */
public class TourContentsData implements Serializable {

    @SerializedName("process_cd")
    public String processCd;

    /**
     * Stays 0 when the JSON lacks the key, because Gson leaves unmatched fields at their default.
     */
    @SerializedName("contents_seq")
    public int contentsSeq;

    @SerializedName("contents_nm")
    public String contentsNm;

    @SerializedName("essential_yn")
    public String essentialYn;

    @SerializedName("explain")
    public String explain;

    @SerializedName("origin_goods_id")
    public String originGoodsId;

    /**
     * Like contentsSeq, this stays 0 when its key is absent.
     */
    @SerializedName("origin_contents_seq")
    public int originContentsSeq;

    @SerializedName("origin_image_nm")
    public String originImageNm;

    @SerializedName("listimage_url")
    public String listImageUrl;

    /**
     * Stored and returned as one string; no splitting or parsing of the navigation text happens
     * here.
     */
    @SerializedName("category_nav")
    public String categoryNav;

    /**
     * The underscored name maps to the camelCase field categoryNav.
     */
    public String getCategory_nav() {
        return categoryNav;
    }

    public String getContentsNm() {
        return contentsNm;
    }

    public int getContentsSeq() {
        return contentsSeq;
    }

    /**
     * Returns the raw "Y"/"N" (or null) string; callers do any conversion themselves.
     */
    public String getEssentialYn() {
        return essentialYn;
    }

    public String getExplain() {
        return explain;
    }

    public String getListimage_url() {
        return listImageUrl;
    }

    public int getOrigin_contents_seq() {
        return originContentsSeq;
    }

    public String getOrigin_goods_id() {
        return originGoodsId;
    }

    /**
     * Backed by originImageNm, which is filled from the origin_image_nm key.
     */
    public String getOrigin_imagine_nm() {
        return originImageNm;
    }

    public String getProcessCd() {
        return processCd;
    }

    public void setCategory_nav(String categoryNav) {
        this.categoryNav = categoryNav;
    }

    public void setContentsNm(String contentsNm) {
        this.contentsNm = contentsNm;
    }

    public void setContentsSeq(int contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setEssentialYn(String essentialYn) {
        this.essentialYn = essentialYn;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setListimage_url(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public void setOrigin_contents_seq(int originContentsSeq) {
        this.originContentsSeq = originContentsSeq;
    }

    public void setOrigin_goods_id(String originGoodsId) {
        this.originGoodsId = originGoodsId;
    }

    /**
     * Writes the same field that getOrigin_imagine_nm reads.
     */
    public void setOrigin_imagine_nm(String originImageNm) {
        this.originImageNm = originImageNm;
    }

    public void setProcessCd(String processCd) {
        this.processCd = processCd;
    }
}
