/*
 * Holds one YouTube content entry of a tour process. Gson fills it from the annotated JSON keys,
 * and it is passed between screens as a Serializable object. Fields without @SerializedName hold
 * data set on the device: the video title, the channel title and the thumbnail image. clone()
 * gives a shallow copy.
 */
package kr.co.fensaza.tourmaker.data;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description : youtube컨텐츠를 담기 위한 data class
 */
public class TourYoutubeData implements Serializable, Cloneable {
    @SerializedName("process_cd")
    public String processCd;

    @SerializedName("contents_seq")
    public int contentsSeq;

    @SerializedName("youtube_seq")
    public int youtubeSeq;

    @SerializedName("contents_nm")
    public String contentsNm;

    @SerializedName("explain")
    public String explain;

    @SerializedName("content")
    public String content;

    @SerializedName("essential_yn")
    public String essentialYn;

    @SerializedName("thumbnail_file_seq")
    public int thumbnailFileSeq;

    @SerializedName("thumbnail_url")
    public String thumbnailUrl;

    @SerializedName("url")
    public String url;

    /**
     * This key is camelCase while the others use underscores, so it must match the server field
     * exactly as written.
     */
    @SerializedName("registeredDate")
    public String registeredDate;

    public String imageUri;

    // youtube info
    public String youtubeTitle;
    public String channelTitle;
    /**
     * Bitmap is not Serializable, so this field is transient and left out of Java serialization,
     * and Gson skips transient fields by default. After the object passes through an Intent this
     * field is null and must be set again.
     */
    public transient Bitmap thumbnail;

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getContent() {
        return content;
    }

    public String getContentsNm() {
        return contentsNm;
    }

    public int getContentsSeq() {
        return contentsSeq;
    }

    public String getEssentialYn() {
        return essentialYn;
    }

    public String getExplain() {
        return explain;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getProcessCd() {
        return processCd;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getThumbnailFileSeq() {
        return thumbnailFileSeq;
    }

    /**
     * This accessor pair for thumbnailUrl keeps the underscore spelling of the JSON key rather
     * than the field name.
     */
    public String getThumbnail_url() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getYoutubeSeq() {
        return youtubeSeq;
    }

    public String getYoutubeTitle() {
        return youtubeTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setProcessCd(String processCd) {
        this.processCd = processCd;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailFileSeq(int thumbnailFileSeq) {
        this.thumbnailFileSeq = thumbnailFileSeq;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnailUrl = thumbnail_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYoutubeSeq(int youtubeSeq) {
        this.youtubeSeq = youtubeSeq;
    }

    public void setYoutubeTitle(String youtubeTitle) {
        this.youtubeTitle = youtubeTitle;
    }

    @Override
    public TourYoutubeData clone() throws CloneNotSupportedException {
        // Object.clone copies field values only, so the copy shares the same String and Bitmap
        // references as the original.
        return (TourYoutubeData)super.clone();
    }
}
