/*
 * Holds the study settings of one process as Gson maps them from JSON: study period, order type,
 * pass rule, credit use, whether the quiz and survey are required, and who the target learners
 * are. Most yes/no values stay as raw strings and are not turned into booleans. getContents_cnt
 * replaces an empty count with "0" and stores it.
 */
package kr.co.fensaza.tourmaker.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TourSettingInfoData implements Serializable {
    @SerializedName("process_cd")
    public String processCode;
    @SerializedName("process_setting_seq")
    public int processSettingSeq;
    /**
     * Dates are kept as the strings sent by the server; nothing here parses or checks their
     * format.
     */
    @SerializedName("study_start_date")
    public String studyStartDate;
    @SerializedName("study_end_date")
    public String studyEndDate;
    /**
     * Kept as an int code; nothing here limits it to a range.
     */
    @SerializedName("study_order_type")
    public int studyOrderType;
    /**
     * The pass setting, credit use and required flags are returned as raw text; callers compare
     * them against "Y" or "N" themselves.
     */
    @SerializedName("pass_setting_yn")
    public String passSettingYn;
    /**
     * Count of contents needed to pass, kept as a String, so it may be null or non-numeric.
     */
    @SerializedName("pass_contents_cnt")
    public String passContentsCnt;
    @SerializedName("credit")
    public String credit;
    @SerializedName("credit_use_yn")
    public String creditUseYn;

    @SerializedName("quiz_required_yn")
    public String quizRequiredYn;
    @SerializedName("survey_required_yn")
    public String surveyRequiredYn;

    /**
     * targetType and targetTypeCd come from separate keys; the constants below have the form of
     * target_type_cd codes.
     */
    @SerializedName("target_type")
    public String targetType;
    @SerializedName("contents_cnt")
    public String contentsCnt;
    @SerializedName("target_type_cd")
    public String targetTypeCd;

    /**
     * 수강자 지정.
     */
    public static final String TARGET_APPOINT = "008002";
    /**
     * 수강자 자율신청
     */
    public static final String TARGET_AUTONOMY = "008001";

    public TourSettingInfoData() {
    }

    /**
     * Stores and returns "0" when the count is null or empty (TextUtils.isEmpty), so callers never
     * get null back. Other values, including non-numeric text, pass through unchanged.
     */
    public String getContents_cnt() {
        if (TextUtils.isEmpty(contentsCnt)) {
            contentsCnt = "0";
        }
        return contentsCnt;
    }

    public String getCredit() {
        return credit;
    }

    public String getCreditUseYn() {
        return this.creditUseYn;
    }

    public String getPassContentsCnt() {
        return passContentsCnt;
    }

    public String getPassSettingYn() {
        return passSettingYn;
    }

    public String getProcessCd() {
        return processCode;
    }

    public int getProcessSettingSeq() {
        return processSettingSeq;
    }

    public String getQuizRequiredYn() {
        return this.quizRequiredYn;
    }

    public String getStudyEndDate() {
        return studyEndDate;
    }

    public int getStudyOrderType() {
        return studyOrderType;
    }

    public String getStudyStartDate() {
        return studyStartDate;
    }

    public String getSurveyRequiredYn() {
        return this.surveyRequiredYn;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTarget_type_cd() {
        return this.targetTypeCd;
    }

    public void setContents_cnt(String contents_cnt) {
        this.contentsCnt = contents_cnt;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setCreditUseYn(String creditUseYn) {
        this.creditUseYn = creditUseYn;
    }

    public void setPassContentsCnt(String passContentsCnt) {
        this.passContentsCnt = passContentsCnt;
    }

    public void setPassSettingYn(String passSettingYn) {
        this.passSettingYn = passSettingYn;
    }

    public void setProcessCd(String processCd) {
        this.processCode = processCd;
    }

    public void setProcessSettingSeq(int processSettingSeq) {
        this.processSettingSeq = processSettingSeq;
    }

    public void setQuizRequiredYn(String quizRequiredYn) {
        this.quizRequiredYn = quizRequiredYn;
    }

    public void setStudyEndDate(String studyEndDate) {
        this.studyEndDate = studyEndDate;
    }

    public void setStudyOrderType(int studyOrderType) {
        this.studyOrderType = studyOrderType;
    }

    public void setStudyStartDate(String studyStartDate) {
        this.studyStartDate = studyStartDate;
    }

    public void setSurveyRequiredYn(String surveyRequiredYn) {
        this.surveyRequiredYn = surveyRequiredYn;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTarget_type_cd(String target_type_cd) {
        this.targetTypeCd = target_type_cd;
    }
}
