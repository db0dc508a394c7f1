/*
 * An uploaded-file component mapped from JSON by Gson. It holds process and contents identifiers,
 * the file row seq, name, description and required flag, attached-file and thumbnail seqs each
 * with an "_old" counterpart, their URLs, and a display file name. Three fields have no
 * SerializedName, so Gson matches them by their Java field names. Apart from toString, the class
 * has only plain accessors.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * upload file component TourData.
 */
public class TourFileData implements Serializable {
    @SerializedName("process_cd")
    public String processCd;

    /**
     * Like the other int seqs here, this is 0 when the JSON omits the key.
     */
    @SerializedName("contents_seq")
    public int contentsSeq;

    @SerializedName("contents_file_seq")
    public int contentsFileSeq;

    @SerializedName("contents_nm")
    public String contentsNm;

    @SerializedName("explain")
    public String explain;

    @SerializedName("essential_yn")
    public String essentialYn;

    @SerializedName("attach_file_seq")
    public int attachFileSeq;

    /**
     * Travels under its own key beside attachFileSeq; no accessor copies one into the other, so
     * callers keep the pair in step.
     */
    @SerializedName("attach_file_seq_old")
    public int attachFileSeqOld;

    @SerializedName("thumbnail_file_seq")
    public int thumbnailFileSeq;

    /**
     * Paired with thumbnailFileSeq in the same way; only the setters change either value.
     */
    @SerializedName("thumbnail_file_seq_old")
    public int thumbnailFileSeqOld;

    @SerializedName("attach_file_url")
    public String attachFileUrl;

    /**
     * Stored as received, with no URL validation or normalizing.
     */
    @SerializedName("thumbnail_file_url")
    public String thumbnailFileUrl;

    @SerializedName("attach_file_display_name")
    public String displayFileName;

    /**
     * Without an annotation, Gson reads and writes this under the key "transcodingId".
     */
    public String transcodingId;

    /**
     * Also mapped by its field name, "movieDuration".
     */
    public String movieDuration;

    /**
     * Its JSON key is the field name exactly as spelled, so renaming the field changes the key.
     */
    public String trasncodingStateDisplay;

    public int getAttachFileSeq() {
        return attachFileSeq;
    }

    public int getAttachFileSeqOld() {
        return attachFileSeqOld;
    }

    public String getAttachFileUrl() {
        return attachFileUrl;
    }

    public int getContentsFileSeq() {
        return contentsFileSeq;
    }

    public String getContentsNm() {
        return contentsNm;
    }

    public int getContentsSeq() {
        return contentsSeq;
    }

    public String getDisplayFileName() {
        return displayFileName;
    }

    public String getEssentialYn() {
        return essentialYn;
    }

    public String getExplain() {
        return explain;
    }

    public String getMovieDuration() {
        return movieDuration;
    }

    public String getProcessCd() {
        return processCd;
    }

    public int getThumbnailFileSeq() {
        return thumbnailFileSeq;
    }

    public int getThumbnailFileSeqOld() {
        return thumbnailFileSeqOld;
    }

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public String getTranscodingId() {
        return transcodingId;
    }

    /**
     * The accessor name keeps the field's spelling, and callers must use it as written.
     */
    public String getTrasncodingStateDisplay() {
        return trasncodingStateDisplay;
    }

    public void setAttachFileSeq(int attachFileSeq) {
        this.attachFileSeq = attachFileSeq;
    }

    public void setAttachFileSeqOld(int attachFileSeqOld) {
        this.attachFileSeqOld = attachFileSeqOld;
    }

    public void setAttachFileUrl(String attachFileUrl) {
        this.attachFileUrl = attachFileUrl;
    }

    public void setContentsFileSeq(int contentsFileSeq) {
        this.contentsFileSeq = contentsFileSeq;
    }

    public void setContentsNm(String contentsNm) {
        this.contentsNm = contentsNm;
    }

    public void setContentsSeq(int contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setDisplayFileName(String displayFileName) {
        this.displayFileName = displayFileName;
    }

    public void setEssentialYn(String essentialYn) {
        this.essentialYn = essentialYn;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setMovieDuration(String movieDuration) {
        this.movieDuration = movieDuration;
    }

    public void setProcessCd(String processCd) {
        this.processCd = processCd;
    }

    public void setThumbnailFileSeq(int thumbnailFileSeq) {
        this.thumbnailFileSeq = thumbnailFileSeq;
    }

    public void setThumbnailFileSeqOld(int thumbnailFileSeqOld) {
        this.thumbnailFileSeqOld = thumbnailFileSeqOld;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }

    public void setTranscodingId(String transcodingId) {
        this.transcodingId = transcodingId;
    }

    /**
     * The parameter is named trasncodingState but is stored in trasncodingStateDisplay.
     */
    public void setTrasncodingStateDisplay(String trasncodingState) {
        this.trasncodingStateDisplay = trasncodingState;
    }

    @Override
    public String toString() {
        // Includes every field, quoting strings so a null prints as 'null'; the last entry is
        // labeled trasncodingState though it shows trasncodingStateDisplay.
        return "TourFileData{" +
                "processCd='" + processCd + '\'' +
                ", contentsSeq=" + contentsSeq +
                ", contentsFileSeq=" + contentsFileSeq +
                ", contentsNm='" + contentsNm + '\'' +
                ", explain='" + explain + '\'' +
                ", essentialYn='" + essentialYn + '\'' +
                ", attachFileSeq=" + attachFileSeq +
                ", attachFileSeqOld=" + attachFileSeqOld +
                ", thumbnailFileSeq=" + thumbnailFileSeq +
                ", thumbnailFileSeqOld=" + thumbnailFileSeqOld +
                ", attachFileUrl='" + attachFileUrl + '\'' +
                ", thumbnailFileUrl='" + thumbnailFileUrl + '\'' +
                ", displayFileName='" + displayFileName + '\'' +
                ", transcodingId='" + transcodingId + '\'' +
                ", movieDuration='" + movieDuration + '\'' +
                ", trasncodingState='" + trasncodingStateDisplay + '\'' +
                '}';
    }
}
