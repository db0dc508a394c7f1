/*
 * Runs a course player over frames stored in a local database. The constructor reads intent
 * extras, fills the query-string template, and loads the enrolment record and the current frame
 * record. Navigation methods then replace studyIndex through changeStudyIndex, which rebuilds
 * subtitles, recomputes the title and triggers a sync. StartPlayLog and EndPlayLog share playNo
 * and playLogCourse, so a start-log insert that gets no row id is retried at the end. Frame, quiz
 * and promise URLs are built from the current frame record. The overlap check sends an
 * asynchronous request, and onResponse stores its result in overlapStudy and overlapGuid.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.DeviceInfo;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so that the overlap-check request in checkCourseOverlap can deliver its
 * reply to onResponse on this same object.
 */
public class PlayerWHAModel extends PlayerModelBase implements Callback {
    public String courseCd;
    public StudyIndexModel studyIndex;
    public TakeCourseModel takeCourse;
    public PlayLogCourseModel playLogCourse;
    /**
     * Row id returned by SetStartPlayLogCourse; it stays -1 until a log starts, and any value of
     * zero or less means the start insert produced no usable row.
     */
    public long playNo;

    /**
     * Template with eleven placeholders, filled once in the constructor; after that the field
     * holds the finished query string that every frame HTML URL appends.
     */
    public String queryParams =
            "userId=%s&companySeq=%d&processCd=%s&processYear=%s&processTerm=%s&courseCd=%s&takeCourseSeq=%d&chapterNo=%s&indexNo=%s&progressNo=%s&studyStartFirstDay=%s&groupNo=&quizResult=&appYn=Y&drmYn=N&parentMenuNo=0&freeYn=N";

    public SubtitleTool subtitleTool;

    public PlayerWHAModel(Activity activity) {
        super(activity);

        playNo = -1;
        playLogCourse = null;
        Bundle bundle = activity.getIntent().getExtras();
        courseCd = bundle.getString("courseCd");
        // Integer.valueOf throws NumberFormatException when the extra is not a decimal number.
        int takeCourseSeq = Integer.valueOf(bundle.getString("takeCourseSeq"));
        String chapterNo = bundle.getString("chapterNo");
        int currentFrame = bundle.getInt("currentFrame");

        String userId = bundle.getString("userId");
        int companySeq = bundle.getInt("companySeq");
        String processCd = bundle.getString("processCd");
        String processYear = bundle.getString("processYear");
        String processTerm = bundle.getString("processTerm");
        String indexNo = bundle.getString("indexNo");
        String progressNo = bundle.getString("progressNo");
        String studyStartFirstDay = "";
        try {
            // The date is URL-encoded because it is placed inside a query string; if encoding
            // fails the value stays empty.
            studyStartFirstDay = URLEncoder.encode(bundle.getString("studyStartFirstDay"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Argument order must match the placeholders; companySeq and takeCourseSeq fill the two %d
        // slots, and every other value fills a %s slot.
        queryParams = String.format(queryParams, userId, companySeq, processCd, processYear, processTerm, courseCd, takeCourseSeq, chapterNo, indexNo, progressNo, studyStartFirstDay);
        takeCourse = m_SqlManager.GetDownTakeCourseData(takeCourseSeq);
        // Both records must be loaded before SubtitleTool and updateTitle run, because each of
        // those reads studyIndex.
        studyIndex = m_SqlManager.GetDownModulerIndexData(takeCourseSeq, chapterNo, currentFrame);
        subtitleTool = new SubtitleTool(courseCd, chapterNo, currentFrame);
        updateTitle();
    }

    @Override
    public boolean isMultiVideo() {
        return true;
    }

    @Override
    public boolean HasPpt() {
        return false;
    }

    @Override
    public void StartPlayLog(int start_sec, String study_guid, long playTime, String movie_path, float speed) {

        // Builds a new log record for one viewing session of the current frame, using the keys
        // from studyIndex.
        PlayLogCourseModel model = new PlayLogCourseModel();
        model.course_cd = courseCd;
        model.chapter_no = studyIndex.chapter_no;
        model.frame_no = studyIndex.frame_no;
        model.take_course_seq = studyIndex.take_course_seq;
        model.user_id = studyIndex.user_id;

        model.reg_ip = Utilities.getLocalIpAddress();
        if (TextUtils.isEmpty(model.reg_ip)) {
            // A missing local IP is stored as "0" rather than left empty.
            model.reg_ip = "0";
        }
        model.start_date = m_SqlManager.GetCurrentTime();
        model.start_sec = start_sec;
        // An upper-case random UUID gives the record an identity for syncing.
        model.sync_guid = UUID.randomUUID().toString().toUpperCase();
        model.study_guid = study_guid;
        model.synced = 0;
        model.movie_path = movie_path;
        playNo = m_SqlManager.SetStartPlayLogCourse(model);
        // When the insert yields no positive id, the unsaved model is kept in playLogCourse so
        // EndPlayLog can insert it again.
        if (playNo <= 0) {
            playLogCourse = model;
        }
    }

    @Override
    public boolean hasNextVideo() {
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no + 1);
        // A returned record with take_course_seq above zero counts as an existing next frame; zero
        // counts as none.
        return model.take_course_seq > 0;
    }

    @Override
    public FrameContentType setNextVideo(boolean showLastTostMessage, boolean isCompleteClick, String endMessage) {
        int index = studyIndex.frame_no;
        // On a completion click, the stored record of the current frame is re-read, written back
        // with pass_yn "Y", and index moves one frame forward.
        if (isCompleteClick) {
            StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, index);
            model.pass_yn = "Y";
            m_SqlManager.SetDownHtmlModuleIndexData(model);
            index += 1;
        } else {
            if (!"y".equalsIgnoreCase(studyIndex.pass_yn)) {
                // Forward moves are blocked while the frame is not passed and current_study_frame
                // has not gone past it. For example, frame_no 3 with current_study_frame 3 and
                // pass_yn "N" shows the toast and stays put, while current_study_frame 4 lets the
                // move go ahead.
                if (studyIndex.current_study_frame <= studyIndex.frame_no) {
                    m_ParentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(m_ParentActivity,
                                    "동영상을 모두 시청하셔야 이동이 가능합니다.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                    // Returns NONE without changing studyIndex, so the player keeps the current
                    // frame.
                    return FrameContentType.NONE;
                }
            }
        }

        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no + 1);
        // A zero take_course_seq means there is no next frame in this chapter. In that case the
        // method shows the optional last-frame toast and, on a completion click, the
        // chapter-complete toast, and returns NONE.
        if (model.take_course_seq == 0) {
            if (showLastTostMessage) {
                m_ParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(m_ParentActivity, "마지막 프레임 입니다.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            for (int i = index; i <= studyIndex.total_frame_count; i++) {
            }

            if (isCompleteClick) {
                m_ParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(m_ParentActivity, "해당 차시 학습을 완료합니다.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return FrameContentType.NONE;
        } else {
            // changeStudyIndex also starts a sync, so each forward move pushes the study records.
            changeStudyIndex(model);
        }
        for (int i = index; i < studyIndex.frame_no; i++) {
        }

        // The "etc" comparison is case-sensitive; any other value is treated as a movie frame.
        if ("etc".equals(model.frame_content_type)) {
            return FrameContentType.ETC;
        }
        return FrameContentType.MOVIE;
    }

    @Override
    public boolean loadVideo(int take_course_seq, String chapter_no, int index) {
        // Jumps to any frame number in the chapter; false means no such record, and studyIndex is
        // left unchanged.
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(take_course_seq, chapter_no, index);
        if (model.take_course_seq > 0) {
            changeStudyIndex(model);
            return true;
        }
        return false;
    }

    @Override
    public FrameContentType setPrevVideo(boolean showFirstMessage) {
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no - 1);
        if (model.take_course_seq == 0) {
            if (showFirstMessage) {
                m_ParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(m_ParentActivity, "첫번째 페이지 입니다.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return FrameContentType.NONE;
        }
        // The previous frame is marked passed only on the in-memory record; unlike the completion
        // path, nothing is written back here.
        model.pass_yn = "Y";

        changeStudyIndex(model);
        if ("etc".equals(model.frame_content_type)) {
            return FrameContentType.ETC;
        }
        return FrameContentType.MOVIE;
    }

    @Override
    public String GetPlayerUrl() {
        return studyIndex.full_path;
    }

    @Override
    public StudyPlayData getSavingPlayData() {
        // Snapshot of the fields needed to rebuild player state; restoreSavedPlayData copies the
        // same fields back.
        CoursePlayData info = new CoursePlayData();
        info.contentsUrl = studyIndex.full_path;
        info.title = title;
        info.courseCd = courseCd;
        info.takeCourseSeq = studyIndex.take_course_seq;
        info.chapterNo = studyIndex.chapter_no;
        info.frameNo = studyIndex.frame_no;
        // The compulsion type is reduced to a boolean, and restore writes it back as lower-case
        // "y" or "n".
        info.isCompulsionStudy = "y".equalsIgnoreCase(takeCourse.compulsion_study_type);
        info.userId = studyIndex.user_id;
        info.courseName = takeCourse.course_nm;
        info.indexName = studyIndex.index_nm;
        info.indexNo = studyIndex.index_no;
        info.lastViewSec = studyIndex.last_view_sec;
        info.studySec = studyIndex.study_sec;
        info.passYn = studyIndex.pass_yn;
        info.currentFrame = studyIndex.current_study_frame;
        info.totalFrame = studyIndex.total_frame_count;
        info.studyEndDate = takeCourse.study_end_date;
        return info;
    }

    @Override
    public void restoreSavedPlayData(StudyPlayData data) {
        // The cast requires a CoursePlayData, such as the one getSavingPlayData returns; any other
        // StudyPlayData throws ClassCastException.
        CoursePlayData info = (CoursePlayData) data;
        // Values are written into the existing studyIndex and takeCourse objects without reloading
        // from the database, so fields outside the snapshot, such as max_view_sec or
        // frame_content_type, keep their current values.
        studyIndex.full_path = info.contentsUrl;
        title = info.title;
        courseCd = info.courseCd;
        studyIndex.take_course_seq = info.takeCourseSeq;
        studyIndex.chapter_no = info.chapterNo;
        studyIndex.frame_no = info.frameNo;
        takeCourse.compulsion_study_type = info.isCompulsionStudy ? "y" : "n";
        studyIndex.user_id = info.userId;
        takeCourse.course_nm = info.courseName;
        studyIndex.index_nm = info.indexName;
        studyIndex.index_no = info.indexNo;
        studyIndex.last_view_sec = info.lastViewSec;
        studyIndex.study_sec = info.studySec;
        studyIndex.pass_yn = info.passYn;
        studyIndex.current_study_frame = info.currentFrame;
        studyIndex.total_frame_count = info.totalFrame;
        takeCourse.study_end_date = info.studyEndDate;

        // Subtitles and the title are rebuilt because the restored frame can differ from the one
        // loaded in the constructor.
        subtitleTool = new SubtitleTool(info.courseCd, info.chapterNo, info.frameNo);
        updateTitle();
    }

    @Override
    public boolean CheckProgressRestriction() {
        // Only an upper-case "N" counts as restricted here, while ShowSpeedControl accepts either
        // case.
        return TextUtils.equals("N", studyIndex.pass_yn);
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.TEXT;
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBModulerMobileTotalViewSec(courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.user_id, studyIndex.frame_no);
    }

    @Override
    public void EndPlayLog(int end_sec) {

        // Retries the start insert kept by StartPlayLog; on success the pending model is dropped,
        // so the end data goes onto a fresh model.
        if (playNo <= 0) {
            if (playLogCourse != null) {
                playNo = m_SqlManager.SetStartPlayLogCourse(playLogCourse);
                if (playNo > 0) {
                    playLogCourse = null;
                }
            }
        }
        PlayLogCourseModel model = playLogCourse;
        if (model == null) {
            model = new PlayLogCourseModel();
        }

        // Without a row id, play_no falls back to the log-row count. The end update is written
        // only when play_no is zero or more.
        if (playNo > 0) {
            model.play_no = playNo;
        } else {
            model.play_no = m_SqlManager.GetPlayLogCourseCount();
        }
        model.end_date = m_SqlManager.GetCurrentTime();
        model.end_sec = end_sec;
        if (model.play_no >= 0) {
            m_SqlManager.SetEndPlayLogCourse(model);
        }
    }

    @Override
    public int GetLastViewSec() {
        String userId = studyIndex.user_id;
        int takeCourseSeq = studyIndex.take_course_seq;
        String chapterNo = studyIndex.chapter_no;
        int frameNo = studyIndex.frame_no;
        int lastViewSec = m_SqlManager.GetLocalDBCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);//-- 로컬DB에 저장된 마지막 시청 초를 얻어옴
        // Takes the larger of the locally logged position and the record's last_view_sec; for
        // example, local 120 and record 90 give 120.
        if (lastViewSec <= studyIndex.last_view_sec) {
            lastViewSec = studyIndex.last_view_sec;
        }

        // 시청 통과이지만 최대 시청율이 이어볼 위치보다 작으면 처음부터 재생한다.
        if ("y".equalsIgnoreCase(studyIndex.pass_yn) && studyIndex.max_view_sec < lastViewSec) {
            // For example, pass_yn "y" with max_view_sec 100 and a resume point of 120 restarts
            // playback at 0.
            lastViewSec = 0;
        }

        return lastViewSec;
    }

    @Override
    public void SavePlayLogProgress() {
        // Runs a full sync through the SyncUtility for this activity; changeStudyIndex calls this
        // on every frame change.
        SyncUtility sync = SyncUtility.get(m_ParentActivity);
        sync.syncAll(false, false);
    }

    @Override
    public int getTotalViewSec() {
        // Reads study_sec from the in-memory record and does not query the database.
        return studyIndex.study_sec;
    }

    @Override
    public int getMaxViewSec() {
        return m_SqlManager.GetLocalDBModulerMaxViewSec(courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.user_id, studyIndex.frame_no);
    }

    @Override
    public float getMinSpeedRate() {
        return 0.8f;
    }

    @Override
    public float getMaxSpeedRate() {
        float maxRate = CompanyCustomAction.getMaxRate(courseCd);
        // A negative value from getMaxRate means no course-specific limit, so the maximum falls
        // back to 2.0x.
        if (maxRate < 0) {
            maxRate = 2.0f;
        }
        return maxRate;
    }

    @Override
    public float getDefaultRate() {
        return CompanyCustomAction.getStartRate(courseCd);
    }

    @Override
    public boolean ShowSpeedControl() {
        // Speed control is hidden for a frame that is not passed when the course is in the
        // pass-check list or the global pass-check flag is on, and it is always hidden for
        // compulsion study.
        if (CompanyCustomAction.isPassCheckCourse(courseCd) && ("N".equals(studyIndex.pass_yn) || "n".equals(studyIndex.pass_yn))) {
            return false;
        }

        if (CompanyCustomAction.isHiddenPassCheckPlayRate() && ("N".equals(studyIndex.pass_yn) || "n".equals(studyIndex.pass_yn))) {
            return false;
        }

        if ("y".equalsIgnoreCase(takeCourse.compulsion_study_type)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean hasSubtitle() {
        // subtitleTool is checked for null before it is used.
        return null != subtitleTool && subtitleTool.hasSubtitle();
    }

    @Override
    public String getSubtitle(long currentPosition) {
        if (null != subtitleTool) {
            SubtitleTool.SubtitleData currentSubtitle = subtitleTool.getCurrentSubtitle(currentPosition);
            if (null != currentSubtitle) {
                return currentSubtitle.subtitle;
            }
        }
        // An empty string means no subtitle covers the given position.
        return "";
    }

    @Override
    public Boolean getAlertRepeatYN() {
        // Alert settings are fixed: repeat is on, but there is no message, the time is zero and
        // the show type is zero.
        return true;
    }

    @Override
    public String getAlertMessage() {
        return null;
    }

    @Override
    public long getAlertSec() {
        return 0;
    }

    @Override
    public int getAlertShowType() {
        return 0;
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        // Returns the same flag as IsOverlapStudy, as last set by onResponse.
        return overlapStudy;
    }

    /////////////////////////////////////////////
    // TextBook
    /////////////////////////////////////////////
    public String getFrameHtmlBaseUrl() {
        // Base frame URL without the frame-specific parameters that getFrameHtmlUrl adds.
        return frame_html_url + "?" + queryParams;
    }

    @Override
    public String getFrameHtmlUrl(String frameStartDate) {
        try {
            // If encoding fails, the raw frameStartDate is used unchanged.
            frameStartDate = URLEncoder.encode(frameStartDate, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return frame_html_url + "?" + queryParams + "&frameNo=" + studyIndex.frame_no + "&frameType=" + studyIndex.frame_type + "&studyStartFrameDay=" + frameStartDate;
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.parse(studyIndex.frame_content_type);
    }

    @Override
    public String getPromiseUrl() {
        // promise_url expects the take-course sequence first and the course code second.
        return String.format(promise_url, studyIndex.take_course_seq, courseCd);
    }

    public final void updateTitle() {
        // The title shows the frame's position within the chapter list. For example, with frames
        // 1, 2 and 5 and the current frame 5, the title is "name (3/3)"; if the frame is not
        // found, only the index name is used.
        ArrayList<StudyIndexModel> chapters = m_SqlManager.GetDownStudyIndexDataList(studyIndex.take_course_seq, studyIndex.chapter_no);
        int totalCount = chapters.size();
        int index = 0;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).frame_no == studyIndex.frame_no) {
                index = i + 1;
                break;
            }
        }
        if (index > 0) {
            title = String.format("%s (%d/%d)", studyIndex.index_nm, index, totalCount);
        } else {
            title = studyIndex.index_nm;
        }
    }

    public final void changeStudyIndex(StudyIndexModel newStudyIndex) {
        // Replaces the record first so that the new subtitles, the title and the sync all see the
        // new frame.
        studyIndex = newStudyIndex;
        subtitleTool = new SubtitleTool(courseCd, studyIndex.chapter_no, studyIndex.frame_no);
        updateTitle();

        // 변경될때마다 학습 기록을 동기화한다.
        SavePlayLogProgress();
    }

    @Override
    public void requestQuizMissing(Callback callback) {
        // quiz_missing_url takes course, sequence, chapter, frame and user in that order; the
        // reply goes to the caller's callback.
        String url = String.format(quiz_missing_url, courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no, studyIndex.user_id);
        new Call(url).call(callback);
    }

    /////////////////////////////////////////////
    // 중복 학습 확인
    /////////////////////////////////////////////
    public String overlapGuid = "";
    /**
     * Starts false and changes only when onResponse handles a JSON reply.
     */
    public boolean overlapStudy = false;

    @Override
    public void CheckOverlapStudy() {
        checkCourseOverlap();
    }

    @Override
    public boolean IsOverlapStudy() {
        return overlapStudy;
    }

    public final void checkCourseOverlap() {

        // No check is sent from a local IP or against a non-real server; otherwise the request
        // goes out only when isCourseOverlap is set.
        if (DeviceInfo.isLocalIp(m_ParentActivity)) {
            return;
        }

        Log.i("HDRM", "CheckCourseOverlapInfo : " + isCourseOverlap);

        if (DomainAddress.isRealServer() == false) {
            return;
        }

        if (isCourseOverlap) {
            String baseUrl = DomainAddress.getUrlMoc(m_ParentActivity) + "/api.aspx";
            // Sends the guid from the last reply, which is empty on the first check; each reply
            // replaces it.
            String param = String.format("action=CoursePlayerOverlapCheck&user_id=%s&guid=%s", studyIndex.user_id, overlapGuid);
            // The call is asynchronous, so IsOverlapStudy may still return the previous value
            // right after this method returns.
            new Call(baseUrl + "?" + param).call(this);
        }
    }

    @Override
    public void onResponse(Call call, int status, Response response) {
        if (response instanceof JsonResponse) {

            JsonResponse json = (JsonResponse) response;
            // A ResultCode of 0 marks the study as overlapping.
            overlapStudy = json.getInt("ResultCode") == 0;
            overlapGuid = json.getString("Data");

            Log.i("OverLap", "isOverlapStudy : " + overlapStudy + " / guid : " + overlapGuid);
        }
    }

    @Override
    public Call getCallCheckRefundProgress() {
        // takeCourseSeq is turned into a string so that it fits a %s slot.
        String url = String.format(DomainAddress.getUrlMoc(m_ParentActivity) + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s", courseCd, String.valueOf(studyIndex.take_course_seq), studyIndex.chapter_no);
        Call call = new Call(url);
        // The call is configured as a GET with a JSON request type and is returned unsent, so the
        // caller decides when to run it.
        call.setMethod("GET").setRequestType("application/json");
        return call;
    }

    /////////////////////////////////////////////
    // Quiz
    /////////////////////////////////////////////

    @Override
    public String getQuizUrl() {
        // quiz_url takes the same five values, in the same order, as the quiz-missing request.
        return String.format(quiz_url, courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no, studyIndex.user_id);
    }
}
