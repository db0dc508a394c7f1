/*
 * Holds one text item of a process as Gson maps it from JSON, with name, description, body text
 * and an essential flag. The essential_yn string is read and written as a boolean, in the same way
 * TourLinkData handles it.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TourTextData implements Serializable{

    @SerializedName("process_cd")
    public String processCode;

    @SerializedName("contents_seq")
    public String contentsSeq;

    @SerializedName("contents_nm")
    public String name;

    @SerializedName("explain")
    public String description;

    /**
     * Body text from the "content" key, kept apart from the short description in "explain".
     */
    @SerializedName("content")
    public String textContents;

    @SerializedName("essential_yn")
    public String essential;

    public TourTextData() {

    }

    public String getContentsSeq() {
        return contentsSeq;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getProcessCode() {
        return processCode;
    }

    public String getTextContents() {
        return textContents;
    }

    /**
     * Only "Y" or "y" count as required; null or any other text reads as false.
     */
    public boolean isRequire() {
        return "Y".equals(essential) || "y".equals(essential);
    }

    public void setContentsSeq(String contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    /**
     * Writes the upper-case "Y" or "N" form, which isRequire reads back.
     */
    public void setRequire(boolean require) {
        if (require) {
            this.essential = "Y";
        } else {
            this.essential = "N";
        }
    }

    public void setTextContents(String textContents) {
        this.textContents = textContents;
    }
}
