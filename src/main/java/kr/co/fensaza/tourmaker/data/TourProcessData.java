/*
 * Holds one process as Gson maps it from JSON, with its title, image, three category levels with
 * names, status code and credit flag. Some getters derive a value and store it back into the field
 * they read. getCategoryText joins the category names into a path, and getImageUri turns a
 * relative image path into a full one by prefixing SamApi.BASE_HOST. The five status constants and
 * the ProcessStatus annotation give the allowed values of statusCode, and isEditableProcess checks
 * statusCode against two of them.
 */
package kr.co.fensaza.tourmaker.data;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kr.co.fensaza.tourmaker.common.SamApi;

public class TourProcessData implements Serializable {
    @SerializedName("process_cd")
    public String processCode;

    @SerializedName("process_nm")
    public String title;

    @SerializedName("process_explain")
    public String description;

    @SerializedName("image_file_url")
    public String imageUri;

    @SerializedName("image_file_seq")
    public int imageFileSeq;

    @SerializedName("image_file_seq_old")
    public int imageFileSeqOld;

    @SerializedName("category_no1")
    public int categoryNoLevel1;
    @SerializedName("category_no2")
    public int categoryNoLevel2;
    @SerializedName("category_no3")
    public int categoryNoLevel3;

    @SerializedName("category_nm1")
    public String categoryName1;
    @SerializedName("category_nm2")
    public String categoryName2;
    @SerializedName("category_nm3")
    public String categoryName3;

    public String categoryText;

    @SerializedName("process_status_cd")
    @ProcessStatus
    public String statusCode;


    @SerializedName("target_nm")
    public String targetStudent;

    public boolean appear;

    /**
     * Kept as a String here, while TourSettingInfoData holds the same setting sequence as an int.
     */
    public String processSettingSeq;

    @SerializedName("maker_credit_setting_yn")
    public String makerCreditSettingYn;

    /**
     * Status codes that statusCode may hold; the Korean notes give the meaning of each one.
     */
    public static final String PROCESS_STATUS_MAKING = "007001";    // 제작중
    public static final String PROCESS_STATUS_CONFIRM_WAIT = "007002";    // 승인대기
    public static final String PROCESS_STATUS_CONFIRM = "007003";    // 승인완료
    public static final String PROCESS_STATUS_NOSTUDY = "007004";    // 학습전
    public static final String PROCESS_STATUS_REJECT = "007005";    // 승인반려

    /**
     * SOURCE retention means the annotation only guides lint checks and leaves no trace at run
     * time; nothing stops other strings from being assigned.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PROCESS_STATUS_MAKING, PROCESS_STATUS_CONFIRM_WAIT, PROCESS_STATUS_CONFIRM, PROCESS_STATUS_NOSTUDY, PROCESS_STATUS_REJECT})
    public @interface ProcessStatus {
    }

    public TourProcessData() {
    }

    /**
     * Returns the third (deepest) level, the same field as getCategoryNolevel3.
     */
    public int getCategoryNo() {
        return categoryNoLevel3;
    }

    public int getCategoryNoLevel1() {
        return categoryNoLevel1;
    }

    public int getCategoryNolevel2() {
        return this.categoryNoLevel2;
    }

    public int getCategoryNolevel3() {
        return this.categoryNoLevel3;
    }

    /**
     * Resets the text to categoryName1 when it is non-empty, then appends each later non-empty
     * name after " > ". For example, "A", "B", "C" gives "A > B > C", and "A", "", "C" gives "A >
     * C". When categoryName1 is empty, the appends build on whatever categoryText already held.
     */
    public String getCategoryText() {
        if (!TextUtils.isEmpty(categoryName1)) {
            this.categoryText = categoryName1;
        }
        if (!TextUtils.isEmpty(categoryName2)) {
            this.categoryText += " > " + categoryName2;
        }
        if (!TextUtils.isEmpty(categoryName3)) {
            this.categoryText += " > " + categoryName3;
        }
        return this.categoryText;
    }

    public String getDescription() {
        return description;
    }

    public int getImageFileSeq() {
        return imageFileSeq;
    }

    public int getImageFileSeqOld() {
        return imageFileSeqOld;
    }

    /**
     * A null value and any value starting with "http" are returned unchanged. Otherwise the host
     * is prepended with its trailing slash dropped, and the result is written back into imageUri.
     * For example, a host ending in "/" plus "/img/a.png" yields host-without-slash +
     * "/img/a.png".
     */
    public String getImageUri() {
        if (imageUri != null && !imageUri.startsWith("http")) {
            if (SamApi.BASE_HOST.endsWith("/")) {
                this.imageUri = SamApi.BASE_HOST.substring(0, SamApi.BASE_HOST.length() - 1) + imageUri;
            } else {
                this.imageUri = SamApi.BASE_HOST + imageUri;
            }
        }
        return imageUri;
    }

    public String getProcessCode() {
        return processCode;
    }

    public String getProcessSettingSeq() {
        return processSettingSeq;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getTargetStudent() {
        return targetStudent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAppear() {
        return appear;
    }

    /**
     * True only for "Y" or "y" in maker_credit_setting_yn; null and any other text give false.
     */
    public boolean isEditableCredit() {
        return "Y".equals(makerCreditSettingYn) || "y".equals(makerCreditSettingYn);
    }

    /**
     * A process is editable only while it is still being made (007001) or after it has been
     * rejected (007005); every other status, or null, returns false.
     */
    public boolean isEditableProcess() {
        return TourProcessData.PROCESS_STATUS_MAKING.equals(statusCode) || TourProcessData.PROCESS_STATUS_REJECT.equals(statusCode);
    }

    public void setAppear(boolean appear) {
        this.appear = appear;
    }

    public void setCategoryNo(int categoryNo) {
        this.categoryNoLevel3 = categoryNo;
    }

    public void setCategoryNoLevel1(int categoryNo1) {
        this.categoryNoLevel1 = categoryNo1;
    }

    public void setCategoryNolevel2(int categoryNo2) {
        this.categoryNoLevel2 = categoryNo2;

    }

    public void setCategoryNolevel3(int categoryNo3) {
        this.categoryNoLevel3 = categoryNo3;

    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageFileSeq(int imageFileSeq) {
        this.imageFileSeq = imageFileSeq;
    }

    public void setImageFileSeqOld(int imageFileSeqOld) {
        this.imageFileSeqOld = imageFileSeqOld;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void setProcessSettingSeq(String processSettingSeq) {
        this.processSettingSeq = processSettingSeq;
    }

    public void setTargetStudent(String targetStudent) {
        this.targetStudent = targetStudent;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
