/*
 * Holds one frame entry of a course for playback and download bookkeeping, and builds it from
 * server data through the static parseData factory. parseData copies progress values from a
 * PlayCourseInfo and adds the caller's identifiers. It also sets the download state of a fresh
 * entry that has not been downloaded. Fields that parseData does not touch, such as frame_type and
 * drm_type, keep their declared defaults, and drm_type starts null rather than empty.
 */
package fensaza.drm.models;

import android.content.Context;
import android.text.TextUtils;

import fensaza.library.Utilities;
import fensaza.net.model.PlayCourseInfo;

/**
 * 정규과정 차시별 데이터 담기 위한 클래스
 * assembly_type : TYPE_ASSEMBLY_NORMAL(1) 또는 TYPE_ASSEMBLY_MODULE(2)
 */
public class StudyIndexModel{
    /**
     * These are plain static ints rather than final constants, so they are not compile-time values
     * and can be reassigned; assembly_type defaults to the normal value.
     */
    public static int TYPE_ASSEMBLY_NORMAL = 1;
    public static int TYPE_ASSEMBLY_MODULE = 2;

    /**
     * num becomes frame_no and is also the last part of the download path. The path is computed
     * even when it is then discarded for an entry with no content URL.
     */
    public static StudyIndexModel parseData(
            Context context,
            PlayCourseInfo data,
            int takeCourseSeq,
            String chapterNo,
            String viewIndex,
            int num,
            String userId
    ) {
        String downloadPullPath = Utilities.getDownloadPullPath(context, String.valueOf(takeCourseSeq), chapterNo, String.valueOf(num));
        StudyIndexModel studyIndexModel = new StudyIndexModel();

        studyIndexModel.take_course_seq = takeCourseSeq;
        studyIndexModel.chapter_no = chapterNo;
        studyIndexModel.index_no = data.index_no;
        studyIndexModel.index_nm = data.index_nm;
        // A new entry starts with no mark position, and study_sec takes the server's view_sec.
        studyIndexModel.max_mark_sec = 0;
        studyIndexModel.study_sec = data.view_sec;
        studyIndexModel.last_view_sec = data.last_view_sec;
        studyIndexModel.max_view_sec = data.max_view_sec;
        // An empty viewIndex maps to 0. Anything else must parse as an int, so null or non-numeric
        // text throws NumberFormatException.
        studyIndexModel.view_index = (!"".equals(viewIndex)) ? Integer.parseInt(viewIndex) : 0;
        studyIndexModel.frame_no = num;
        studyIndexModel.user_id = userId;
        studyIndexModel.pass_yn = data.pass_yn;
        // External memory starts blank and download_complete starts as "N", so a newly parsed
        // entry always reads as not downloaded.
        studyIndexModel.external_memory = "";
        // An empty or null contents_url marks a non-video entry, with full_path null and
        // frame_content_type "etc". Otherwise the entry gets the computed download path and the
        // type "movie".
        studyIndexModel.full_path = TextUtils.isEmpty(data.contents_url) ? null : downloadPullPath;
        studyIndexModel.download_complete = "N";
        studyIndexModel.assembly_type = data.assembly_type;
        studyIndexModel.current_study_frame = data.current_study_frame;
        studyIndexModel.total_frame_count = data.total_frame_count;
        studyIndexModel.frame_content_type = TextUtils.isEmpty(data.contents_url) ? "etc" : "movie";
        studyIndexModel.progress_restriction_yn = data.progress_restriction_yn;
        studyIndexModel.vertical_use_yn = data.vertical_use_yn;

        return studyIndexModel;
    }

    public int take_course_seq = 0;
    public String chapter_no = "";
    public int index_no = 0;
    public String index_nm = "";
    public int max_mark_sec = 0;
    public int max_view_sec = 0;
    public int view_index = 0;
    public int study_sec = 0;
    public int last_view_sec = 0;

    public String full_path = "";
    public String external_memory = "";
    public int frame_no = 0;
    public int current_study_frame = 0;
    public int total_frame_count = 0;
    public int assembly_type = TYPE_ASSEMBLY_NORMAL;
    public String user_id = "";
    public String pass_yn = "";
    public String download_complete = "";
    public String frame_type = "";
    public String frame_content_type = "";
    public String progress_restriction_yn = "";
    public String drm_type;
    public String vertical_use_yn;

    /**
     * Debug text listing fields in declaration order, with string values single-quoted.
     */
    @Override
    public String toString() {
        return "StudyIndexModel{" +
                "take_course_seq=" + take_course_seq +
                ", chapter_no='" + chapter_no + '\'' +
                ", index_no=" + index_no +
                ", index_nm='" + index_nm + '\'' +
                ", max_mark_sec=" + max_mark_sec +
                ", max_view_sec=" + max_view_sec +
                ", view_index=" + view_index +
                ", study_sec=" + study_sec +
                ", last_view_sec=" + last_view_sec +
                ", full_path='" + full_path + '\'' +
                ", external_memory='" + external_memory + '\'' +
                ", frame_no=" + frame_no +
                ", current_study_frame=" + current_study_frame +
                ", total_frame_count=" + total_frame_count +
                ", assembly_type=" + assembly_type +
                ", user_id='" + user_id + '\'' +
                ", pass_yn='" + pass_yn + '\'' +
                ", download_complete='" + download_complete + '\'' +
                ", frame_type='" + frame_type + '\'' +
                ", frame_content_type='" + frame_content_type + '\'' +
                ", progress_restriction_yn='" + progress_restriction_yn +"'" +
                '}';
    }

}
