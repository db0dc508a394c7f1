package fensaza.drm.download.library.downloaddetail;

import android.util.Log;

import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * downloadUrl 를 겍체화
 */
public class DownloadEntity {
    public String courseCd;
    public int takeCourseSeq;
    public String chapterNo;
    public int frameNo;
    public String viewIndex;

    public String downloadUrl;
    public long downloadFileSize;
    public long serverFileSize;
    public long availableByte;

    public boolean valid;

    public TakeCourseModel takeCourseModel;
    public StudyIndexModel studyIndexModel;

    public DownloadEntity(String downloadUrl){
        Log.d("SASA", "download entity : url" + downloadUrl);
        // The parameter shadows the field, so this clean-up changes only the local value, and the
        // downloadUrl field stays null until setDownloadUrl is called. The prefix is removed
        // wherever it appears, and all single and double quotes are stripped.
        downloadUrl = downloadUrl.replace("download://", "");
        downloadUrl = downloadUrl.replaceAll("'", "");
        downloadUrl = downloadUrl.replaceAll("\"", "");

        // String.split drops trailing empty parts, so "abc/12/03/4/" gives four parts and is
        // marked invalid.
        String[] values = downloadUrl.split("/");

        if(values.length >= 5){
            valid = true;

            takeCourseModel = new TakeCourseModel();
            studyIndexModel = new StudyIndexModel();

            courseCd = values[0].toUpperCase();
            // A non-numeric sequence or frame part throws NumberFormatException out of the
            // constructor instead of setting valid to false.
            takeCourseSeq = Integer.parseInt(values[1]);
            // The chapter is kept as text, so leading zeros such as "03" survive into getUrl and
            // getLog.
            chapterNo = values[2];
            frameNo = Integer.parseInt(values[3]);
            viewIndex = values[4];
        }else{
            valid = false;
        }
    }

    public String getChapterNo() {
        return chapterNo;
    }

    public String getCourseCd() {
        return courseCd;
    }

    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getFrameNo() {
        return frameNo;
    }

    /**
     * Returns a new map of the five path values. For an invalid URL, the string entries are null
     * and the numeric entries are "0".
     */
    public Map<String, String> getLog() {
        Map<String, String> stringStringMap = new HashMap<String, String>();

        stringStringMap.put("courseCd", courseCd);
        stringStringMap.put("takeCourseSeq", String.valueOf(takeCourseSeq));
        stringStringMap.put("chapterNo", chapterNo);
        stringStringMap.put("frameNo", String.valueOf(frameNo));
        stringStringMap.put("viewIndex", viewIndex);

        return stringStringMap;
    }

    public long getServerFileSize() {
        return serverFileSize;
    }

    public StudyIndexModel getStudyIndexModel() {
        return studyIndexModel;
    }

    public TakeCourseModel getTakeCourseModel() {
        return takeCourseModel;
    }

    public int getTakeCourseSeq() {
        return takeCourseSeq;
    }

    public String getUrl() {
        return String.format("download://%s/%d/%s/%d/%s", courseCd, takeCourseSeq, chapterNo, frameNo, viewIndex);
    }

    public String getViewIndex() {
        return viewIndex;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAvailableByte(long availableByte) {
        this.availableByte = availableByte;
    }

    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setCourseCd(String courseCd) {
        this.courseCd = courseCd;
    }

    public void setDownloadFileSize(long downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public void setServerFileSize(long serverFileSize) {
        this.serverFileSize = serverFileSize;
    }

    public void setStudyIndexModel(StudyIndexModel studyIndexModel) {
        this.studyIndexModel = studyIndexModel;
    }

    public void setTakeCourseModel(TakeCourseModel takeCourseModel) {
        this.takeCourseModel = takeCourseModel;
    }

    public void setTakeCourseSeq(int takeCourseSeq) {
        this.takeCourseSeq = takeCourseSeq;
    }

    public void setViewIndex(String viewIndex) {
        this.viewIndex = viewIndex;
    }

    @Override
    public String toString() {
        String strOutput =
                "DownloadEntity" +
                        "{takeCourseModel=" + takeCourseModel +
                        ", studyIndexModel=" + studyIndexModel +
                        ", courseCd='" + courseCd + '\'' +
                        ", takeCourseSeq=" + takeCourseSeq +
                        ", chapterNo='" + chapterNo + '\'' +
                        ", frameNo=" + frameNo +
                        ", viewIndex='" + viewIndex + '\'' +
                        ", isValid=" + valid +
                        ", downloadUrl='" + downloadUrl + '\'' +
                        ", downloadFileSize=" + downloadFileSize +
                        ", serverFileSize=" + serverFileSize;

        // availableByte is appended only when it is positive, so the default 0 keeps it out of the
        // text.
        if (availableByte > 0)
            strOutput += ", availableByte=" + availableByte;

        strOutput += '}';

        return strOutput;
    }
}
