/*
 * Fields shared by every tour component, mapped from JSON by Gson: sequence, process code, name,
 * description, order, type code, pass settings, upload URL, transcoding details, duration, and two
 * Y/N flags. The flags arrive as strings. isRequirement, isPassUse and isShowAnswer read them as
 * true only for "y" or "Y". setRequirement and setAnswerState write uppercase "Y" or "N".
 * compareTo orders components by contents_order.
 */
package kr.co.fensaza.tourmaker.data;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * common properties of components
 */
public class TourComponentData implements Serializable, Comparable<TourComponentData> {

    /**
     * Type codes carried in contents_type_cd; the ComponentType annotation below lists these seven
     * as the allowed values.
     */
    public static final String COMPONENT_TYPE_FILE = "001100";
    public static final String COMPONENT_TYPE_CONTENT = "001200";
    public static final String COMPONENT_TYPE_SURVEY = "001300";
    public static final String COMPONENT_TYPE_QUIZ = "001400";
    public static final String COMPONENT_TYPE_LINK = "001500";
    public static final String COMPONENT_TYPE_TEXT = "001600";
    public static final String COMPONENT_TYPE_YOUTUBE = "001700";

    /**
     * SOURCE retention means the check exists only for lint at build time; Gson can still store
     * any string in componentType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({COMPONENT_TYPE_FILE, COMPONENT_TYPE_CONTENT, COMPONENT_TYPE_SURVEY, COMPONENT_TYPE_QUIZ, COMPONENT_TYPE_LINK, COMPONENT_TYPE_TEXT, COMPONENT_TYPE_YOUTUBE})
    public @interface ComponentType {
    }

    @SerializedName("contents_seq")
    public int contentsSeq;

    @SerializedName("process_cd")
    public String processCode;

    @SerializedName("contents_nm")
    public String name;

    @SerializedName("explain")
    public String description;

    @SerializedName("contents_order")
    public int sort;

    @SerializedName("essential_yn")
    public String essentialYn;

    @ComponentType
    @SerializedName("contents_type_cd")
    public String componentType;

    @SerializedName("requirement")
    public boolean requirement;

    @SerializedName("pass_use_yn")
    public String passUseYn;

    /**
     * Kept as a string exactly as received; no numeric parsing happens here.
     */
    @SerializedName("pass_check_cnt")
    public String passCheckCount;

    @SerializedName("upload_file_url")
    public String uploadFileUrl;

    @SerializedName("transcodingid")
    public String transcodingId;

    @SerializedName("transcodingstate")
    public String transcodingState;

    @SerializedName("transcodingstate_ko")
    public String transcodingStateDisplay;

    /**
     * Filled from the "time" key and returned unchanged by getMovieDuration.
     */
    @SerializedName("time")
    public String movieDuration;

    @SerializedName("quiz_answer_open_yn")
    public String showAnswerYn;

    public String getComponentType() {
        return componentType;
    }

    public int getContentsSeq() {
        return contentsSeq;
    }

    public String getDescription() {
        return description;
    }

    public String getMovieDuration() {
        return movieDuration;
    }

    public String getName() {
        return name;
    }

    public String getPassCheckCount() {
        return passCheckCount;
    }

    public String getPassUseYn() {
        return passUseYn;
    }

    public String getProcessCode() {
        return processCode;
    }

    public int getSort() {
        return sort;
    }

    public String getTranscodingId() {
        return transcodingId;
    }

    public String getTranscodingState() {
        return transcodingState;
    }

    public String getTranscodingStateDisplay() {
        return transcodingStateDisplay;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    /**
     * A null flag, or any value other than "y" or "Y", gives false.
     */
    public boolean isShowAnswer() {
        requirement = "y".equals(showAnswerYn) || "Y".equals(showAnswerYn);
        return requirement;
    }

    /**
     * Reads passUseYn on each call; unlike isRequirement, it stores no boolean.
     */
    public boolean isPassUse() {
        return "Y".equals(passUseYn) || "y".equals(passUseYn);
    }

    /**
     * Recomputes requirement from essentialYn on each call, so null or anything other than y/Y
     * gives false.
     */
    public boolean isRequirement() {
        requirement = "y".equals(essentialYn) || "Y".equals(essentialYn);
        return requirement;
    }

    /**
     * Always writes uppercase, which isShowAnswer accepts.
     */
    public void setAnswerState(boolean showAnswer) {
        if (showAnswer) {
            showAnswerYn = "Y";
        } else {
            showAnswerYn = "N";
        }
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public void setContentsSeq(int contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassCheckCount(String passCheckCount) {
        this.passCheckCount = passCheckCount;
    }

    public void setPassUseYn(String passUseYn) {
        this.passUseYn = passUseYn;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    /**
     * Updates the boolean and the "Y"/"N" string together, so a later isRequirement returns the
     * same value.
     */
    public void setRequirement(boolean requirement) {
        this.requirement = requirement;
        if (requirement) {
            this.essentialYn = "Y";
        } else {
            this.essentialYn = "N";
        }
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    @Override
    public int compareTo(@NonNull TourComponentData another) {
        // Ascending by sort: values 3 and 1 give 2, so the component with order 1 comes first.
        return sort - another.sort;
    }
}
