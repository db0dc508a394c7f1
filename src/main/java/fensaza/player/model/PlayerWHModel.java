/*
 * Holds the state of one course video session, read from the launching Activity's intent extras.
 * It decides where playback comes from, whether seeking and speed changes are allowed, and how far
 * the learner has watched, and it writes start and end play logs to a local database. The
 * constructor reads the extras and then fires an asynchronous overlap check, whose JSON answer
 * arrives in onResponse and sets overlapStudy and guid. getSavingPlayData and restoreSavedPlayData
 * copy the course fields to and from a CoursePlayData. StartPlayLog is expected before EndPlayLog:
 * it records playNo, or keeps an unsaved start log in pendingPlayLogCourse for EndPlayLog to
 * retry. When htmlLanguageType is true, the local database lookups, play logging and subtitle
 * handling are skipped.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.DeviceInfo;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so that this instance can be handed straight to Call in
 * checkCourseOverlapInfo and receive the answer in onResponse.
 */
public class PlayerWHModel extends PlayerModelBase implements Callback {
    public static final String TAG = "PlayerWHModel";

    // region 내부 변수
    /** 과목 중복학습 체크 */
    public boolean overlapStudy = false;
    /**
     * Token taken from the Data field of the last overlap check response and sent back as the guid
     * parameter of the next check; it is empty for the first request.
     */
    public String guid = "";

    public Activity activity;

    /** 비디오 URL */
    public String contentsUrl = "";

    /**
     * 이어 보기 제한 유무(Y: 동영상 스크롤 제한, N:동영상 스크롤 허용)
     */
    public String progressRestrictionYn = "";

    /** 과목 코드 */
    public String courseCd = "";

    /** 수강 일련번호 */
    public int takeCourseSeq = 0;

    /** 차시 번호 */
    public int progressNo = 0;

    /** 현재 프레임 */
    public int currentFrame = 0;

    /** 전체 프레임 수 */
    public int totalFrame = 0;

    /** 마지막으로 본 초시간 */
    public int lastViewSec = 0;

    /** 챕터 번호 */
    public String chapterNo = "";

    /** html 컨텐츠 인지 확인하는 변수 */
    public Boolean htmlLanguageType = Boolean.FALSE;

    /**
     * 제목
     */
    public String studyTitle = "";

    /**
     * Current frame number kept as text; it is parsed with Integer.parseInt or Integer.valueOf for
     * database lookups, logs, quiz URLs and subtitles, so it must hold a decimal integer whenever
     * those run.
     */
    public String frameNoText = "";

    /** 과목명 */
    public String courseName = "";

    /**
     * 목차명
     */
    public String indexName = "";

    /**
     * 목차 번호
     */
    public String indexNo = "";

    /**
     * 학습한 초시간
     */
    public int studySec = 0;

    /**
     * 통과 유무
     */
    public String passYn = "N";

    /**
     * 학습 종료일
     */
    public String studyEndDate = "";

    /**
     * 로컬 파일
     */
    public String localFilePath = "";

    /**
     * 컴퓨션 스터디 유무
     */
    public boolean compulsionStudy = false;

    /**
     * 실제 유저 ID
     */
    public String userId = "0";

    /**
     * 진도 제어 커스텀 여부
     */
    public boolean progressControlCustom;

    /**
     * Created only when the content is not HTML, in the constructor and in restoreSavedPlayData,
     * because it is keyed by course, chapter and frame.
     */
    public SubtitleTool subtitleTool;

    /**
     * Number returned by SetStartPlayLogCourse for the current start log; a value at or below zero
     * means no start log has been stored yet, and -1 is the initial value.
     */
    public long playNo = -1L;

    // 저장하지 못한 시작 로그
    public PlayLogCourseModel pendingPlayLogCourse = null;

    /**
     * Created lazily by the first play-log method that needs it, then reused.
     */
    public PlayerPreference playerPreference = null;
    // endregion
    @Override public Boolean getAlertRepeatYN() {
        return true;
    }

    /**
     * This model plays a single video, so the navigation hooks below report no frame content, no
     * direction button, no next video and no slides.
     */
    @Override public FrameContentType getFrameContentType() {
        return FrameContentType.NONE;
    }

    @Override public FrameContentType setPrevVideo(boolean stopPlaying) {
        return FrameContentType.NONE;
    }

    @Override public FrameContentType setNextVideo(boolean isDirectionButton, boolean isExam, String state) {
        return FrameContentType.NONE;
    }

    @Override public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.NONE;
    }

    @Override public boolean isMultiVideo() {
        return false;
    }

    @Override public boolean loadVideo(int position, String mediaUrl, int videoType) {
        return false;
    }

    @Override public boolean hasNextVideo() {
        return false;
    }

    @Override public boolean HasPpt() {
        return false;
    }

    @Override public String getFrameHtmlUrl(String movie_id) {
        return "";
    }

    /**
     * Builds the progress update URL from the current fields; the int values pass through %s as
     * their decimal text, and lastViewSec uses %d. For example, courseCd "C1", takeCourseSeq 3,
     * progressNo 2, currentFrame 4 and lastViewSec 90 end the URL with
     * "courseCd=C1&takeCourseSeq=3&progressNo=2&frameNo=4&lastViewSec=90".
     */
    public String callSaveApi() {
        return String.format(
                DomainAddress.getUrlMoc(m_ParentActivity) + "/Fensaza_Player/Android.aspx?action=ProgressUpdateByHtmlModule&courseCd=%s&takeCourseSeq=%s&progressNo=%s&frameNo=%s&lastViewSec=%d",
                courseCd, takeCourseSeq, progressNo, currentFrame, lastViewSec);
    }

    @Override public String getPromiseUrl() {
        // The inherited promise_url template takes the take sequence first and the course code
        // second.
        return String.format(promise_url, takeCourseSeq, courseCd);
    }

    @Override public String getQuizUrl() {
        // frameNoText is converted to an Integer before formatting, so this throws
        // NumberFormatException if it is not numeric.
        return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, Integer.valueOf(frameNoText), userId);
    }

    @Override public void requestQuizMissing(Callback callback) {
        // Sends the same identifiers as getQuizUrl, but the frame number stays text; the answer
        // goes to the caller's callback, not to this model's onResponse.
        new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, frameNoText, userId)).call(callback);
    }

    @Override public String getAlertMessage() {
        return null;
    }

    @Override public long getAlertSec() {
        return 0;
    }

    @Override public int getAlertShowType() {
        return 0;
    }

    /**
     * 로컬 DB에 저장된 최대 시청 초시간
     */
    @Override public int getMaxViewSec() {
        // HTML content has no local viewing record, so 0 is returned without a database query.
        if (htmlLanguageType) {
            return 0;
        }
        return m_SqlManager.GetLocalDBModulerMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId,
                Integer.parseInt(frameNoText));
    }

    /**
     * 학습한 초시간
     */
    @Override public int getTotalViewSec() {
        // Comes from the study_sec extra or restored data, not from the local database as the
        // neighbouring view-time getters do.
        return studySec;
    }

    @Override public int getMobileTotalViewSec() {
        if (htmlLanguageType) {
            return 0;
        }
        return m_SqlManager.GetLocalDBModulerMobileTotalViewSec(courseCd, takeCourseSeq, chapterNo, userId,
                Integer.parseInt(frameNoText));
    }

    @Override public Call getCallCheckRefundProgress() {
        return null;
    }

    /**
     * The mark list and current mark are created before the null-extras check, so they exist even
     * when the Activity was started without extras.
     */
    public PlayerWHModel(Activity context) {
        super(context);
        this.activity = context;

        Bundle args = context.getIntent().getExtras();

        m_arMarkList = new ArrayList<MarkDataModel>();

        m_CurMarkData = new MarkDataModel();

        // Without extras every field keeps its default, no overlap check is sent and subtitleTool
        // stays null.
        if (args == null)
            return;

        contentsUrl = BundleUtility.getValue(args, "contentsUrl", "");
        progressRestrictionYn = BundleUtility.getValue(args, "progress_restriction_yn", "");

        htmlLanguageType = args.getBoolean("htmlLanguageType", false);
        // HTML content stops here with only the URL and restriction flag set, so the course fields
        // keep their defaults, no overlap check runs and no subtitle tool is created.
        if (htmlLanguageType) {
            return;
        }
        if (BundleUtility.getValue(args, "indexNo", "") != null && BundleUtility.getValue(args,
                "currentFrame", "") != null && BundleUtility.getValue(args,
                "totalFrame", "") != null) {
            // Fills the inherited title as "<index> <chapter unit text> (<current>/<total>)", for
            // example index_no "3", currentFrame "2" and totalFrame "5" give "3 … (2/5)" with the
            // localized unit in the middle.
            title = String.format("%s " + m_ParentActivity.getString(R.string.chapter_unit) + " (%s/%s)",
                    BundleUtility.getValue(args, "index_no", ""), BundleUtility.getValue(args,
                            "currentFrame", ""), BundleUtility.getValue(args, "totalFrame", ""));
        }
        studyTitle = BundleUtility.getValue(args, "title", "");

        courseCd = BundleUtility.getValue(args, "course_cd", "");
        takeCourseSeq = Integer.parseInt(BundleUtility.getValue(args, "take_course_seq", "0"));
        chapterNo = BundleUtility.getValue(args, "chapter_no", "");
        // frameNoText and currentFrame both come from the currentFrame extra; only their fallbacks
        // differ, "1" here and 0 below.
        frameNoText = BundleUtility.getValue(args, "currentFrame", "1");
        // Any case of "y" marks compulsory study, which later hides the speed control.
        compulsionStudy = "y".equalsIgnoreCase(
                BundleUtility.getValue(args, "compulsion_study_type", "").toLowerCase());

        userId = BundleUtility.getValue(args, "user_id", "");
        courseName = BundleUtility.getValue(args, "course_nm", "");
        indexName = BundleUtility.getValue(args, "index_nm", "");
        indexNo = BundleUtility.getValue(args, "index_no", "");
        lastViewSec = BundleUtility.getValue(args, "last_view_sec", 0);
        studySec = BundleUtility.getValue(args, "study_sec", 0);
        passYn = BundleUtility.getValue(args, "pass_yn", "");
        currentFrame = Integer.parseInt(BundleUtility.getValue(args, "currentFrame", "0"));
        totalFrame = Integer.parseInt(BundleUtility.getValue(args, "totalFrame", "0"));
        progressNo = Integer.parseInt(BundleUtility.getValue(args, "progressNo", "0"));
        studyEndDate = BundleUtility.getValue(args, "study_end_date", "");
        localFilePath = BundleUtility.getValue(args, "localFilePath", "");
        progressControlCustom = BundleUtility.getValue(args, "progress_control_custom_yn", false);

        // Runs after userId is read because the overlap request carries user_id; the result
        // arrives later in onResponse.
        checkCourseOverlapInfo();

        // Last constructor step, once course, chapter and frame are known.
        subtitleTool = new SubtitleTool(courseCd, chapterNo, Integer.valueOf(frameNoText));
    }

    /**
     * Copies the course fields into a CoursePlayData; guid, overlapStudy, playNo and the pending
     * log are not included, so they are not carried across a restore.
     */
    @Override public StudyPlayData getSavingPlayData() {
        CoursePlayData pd = new CoursePlayData();
        pd.contentsUrl = this.contentsUrl;
        pd.progressRestrictionYn = this.progressRestrictionYn;
        pd.htmlLanguageType = this.htmlLanguageType;
        pd.title = this.studyTitle;
        pd.courseCd = this.courseCd;
        pd.takeCourseSeq = this.takeCourseSeq;
        pd.chapterNo = this.chapterNo;
        pd.isCompulsionStudy = this.compulsionStudy;
        pd.userId = this.userId;
        pd.courseName = this.courseName;
        pd.indexName = this.indexName;
        pd.lastViewSec = this.lastViewSec;
        pd.studySec = this.studySec;
        pd.passYn = this.passYn;
        pd.currentFrame = this.currentFrame;
        pd.totalFrame = this.totalFrame;
        pd.progressNo = this.progressNo;
        pd.studyEndDate = this.studyEndDate;
        pd.localFilePath = this.localFilePath;
        pd.progressControlCustom = this.progressControlCustom;

        // frameNo is parsed before indexNo, so a non-numeric index still keeps the parsed frame;
        // after any failure the error is logged and reported, and pd is returned with the field
        // that failed left at its default.
        try {
            pd.frameNo = Integer.valueOf(this.frameNoText);
            pd.indexNo = Integer.valueOf(this.indexNo);
        } catch (NumberFormatException e) {
            FensazaLog.get(m_ParentActivity).printStackTrace(e);
            ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext())
                    .printException("frame_no : " + frameNoText + "\nindex_no : " + indexNo, e);
        }

        return pd;
    }

    @Override public void restoreSavedPlayData(StudyPlayData savedata) {
        // The saved data must be the CoursePlayData built by getSavingPlayData, otherwise the cast
        // throws ClassCastException.
        CoursePlayData pd = (CoursePlayData) savedata;
        this.contentsUrl = pd.contentsUrl;
        this.progressRestrictionYn = pd.progressRestrictionYn;
        this.htmlLanguageType = pd.htmlLanguageType;
        this.studyTitle = pd.title;
        this.courseCd = pd.courseCd;
        this.takeCourseSeq = pd.takeCourseSeq;
        this.chapterNo = pd.chapterNo;
        this.frameNoText = String.valueOf(pd.frameNo);
        this.compulsionStudy = pd.isCompulsionStudy;
        this.userId = pd.userId;
        this.courseName = pd.courseName;
        this.indexName = pd.indexName;
        this.indexNo = String.valueOf(pd.indexNo);
        this.lastViewSec = pd.lastViewSec;
        this.studySec = pd.studySec;
        this.passYn = pd.passYn;
        this.currentFrame = pd.currentFrame;
        this.totalFrame = pd.totalFrame;
        this.progressNo = pd.progressNo;
        this.studyEndDate = pd.studyEndDate;
        this.localFilePath = pd.localFilePath;
        this.progressControlCustom = pd.progressControlCustom;

        // The subtitle tool is not part of the saved data, so it is rebuilt from the restored
        // identifiers.
        if (!htmlLanguageType)
            subtitleTool = new SubtitleTool(courseCd, chapterNo, Integer.valueOf(frameNoText));
    }

    /**
     * 과목 중복학습 체크
     */
    @Override public void CheckOverlapStudy() {
        checkCourseOverlapInfo();
    }

    /**
     * 과목 중복학습 성공 여부
     */
    @Override public boolean IsOverlapStudy() {
        return overlapStudy;
    }

    /**
     * 과목 중복학습 불가
     */
    @Override public boolean CheckOverlapStudyRestriction() {
        // Returns the same overlapStudy flag as IsOverlapStudy; it stays false until a response
        // with ResultCode 0 arrives.
        return overlapStudy;
    }

    /**
     * 동영상 스크롤 제한 여부
     */
    @Override public boolean CheckProgressRestriction() {
        // Seeking is restricted when custom progress control is on, or when the course is not
        // passed and restriction is requested. For example, passYn "N" with progressRestrictionYn
        // "Y" gives true, and passYn "Y" gives false unless progressControlCustom is set; both
        // comparisons are case sensitive.
        return progressControlCustom || (TextUtils.equals("N", passYn) && TextUtils.equals("Y", progressRestrictionYn));
    }

    /**
     * 과목 정보 호출<br/>
     * isCourseOverlap : 중복 확인 유무<br/>
     * overlapStudy : 중복 학습 여부
     */
    public final void checkCourseOverlapInfo() {
        // No request is made on a local IP address, so overlapStudy keeps its current value.
        if (DeviceInfo.isLocalIp(activity)) {
            return;
        }

        Log.i("HDRM", "CheckCourseOverlapInfo : " + isCourseOverlap);
        // Requests only against the real server and only when the inherited isCourseOverlap flag
        // is on; the call is asynchronous, so overlapStudy is unchanged until onResponse runs.
        if (DomainAddress.isRealServer() && isCourseOverlap) {
            String url = DomainAddress.getUrlMoc(activity) + "/api.aspx";
            String parameter = String.format("action=CoursePlayerOverlapCheck&user_id=%s&guid=%s", userId, guid);

            new Call(url + "?" + parameter).call(this);
        }
    }

    @Override public void onResponse(Call call, int code, Response resp) {
        // Non-JSON responses are ignored, leaving overlapStudy and guid as they were; the HTTP
        // code is not examined.
        if (resp instanceof JsonResponse == false) {
            return;
        }

        JsonResponse jsonResp = (JsonResponse)resp;

        // ResultCode
        if (jsonResp.getInt("ResultCode") == 0) {
            overlapStudy = true;
        } else {
            overlapStudy = false;
        }

        // Data
        guid = jsonResp.getString("Data");

        FensazaLog.get(m_ParentActivity).d("TEST", "url : " + call.getUrl());
        FensazaLog.get(m_ParentActivity).i("OverLap", "isOverlapStudy : " + overlapStudy + " / guid : " + guid);
    }

    @Override public float getMinSpeedRate() {
        return 0.8f;
    }

    @Override public float getMaxSpeedRate() {
        // A negative course rate means no course-specific maximum, so the default maximum of 2.0
        // applies.
        float rate = CompanyCustomAction.getMaxRate(courseCd);
        return rate < 0 ? 2.0f : rate;
    }

    @Override public float getDefaultRate() {
        return CompanyCustomAction.getStartRate(courseCd);
    }

    /**
     * 재생할 URL (로컬 파일이 있으면 로컬 경로)
     */
    @Override public String GetPlayerUrl() {
        // The local file is preferred only when a path is set and the file exists; otherwise the
        // streaming contentsUrl is played.
        if (TextUtils.isEmpty(localFilePath)) {
            return contentsUrl;
        } else {
            if (new File(localFilePath).exists()) {
                return localFilePath;
            } else {
                return contentsUrl;
            }
        }
    }

    /**
     * db에 저장된 마지막 초시간과 전달받은 마지막 초시간 중 큰 값
     */
    @Override public int GetLastViewSec() {
        // Resumes from the later of the locally stored position and the one passed in, and a tie
        // returns the local value. For example, a local 120 and an extra of 90 give 120.
        if (htmlLanguageType) {
            return 0;
        }
        int localSqlTime = m_SqlManager.GetLocalDBModulerLastViewSec(courseCd, takeCourseSeq, chapterNo, userId,
                Integer.parseInt(frameNoText));
        if (localSqlTime >= lastViewSec) {
            return localSqlTime;
        } else {
            return lastViewSec;
        }
    }

    /**
     * Checks run in order: an unpassed course ("N" or "n") hides the control when the course needs
     * a pass check or the hidden-pass flag is set, a course without play-rate support hides it,
     * and compulsory study hides it last. passYn "Y" on a rate-enabled, non-compulsory course
     * shows it.
     */
    @Override public boolean ShowSpeedControl() {
        if (CompanyCustomAction.isPassCheckCourse(courseCd)) {
            if ("N".equals(passYn) || "n".equals(passYn)) {
                return false;
            }
        }
        if (CompanyCustomAction.isHiddenPassCheckPlayRate()) {
            if ("N".equals(passYn) || "n".equals(passYn)) {
                return false;
            }
        }
        if (!CompanyCustomAction.isEnablePlayRate(courseCd)) {
            return false;
        }
        return !compulsionStudy;
    }

    @Override public void EndPlayLog(int last_sec) {
        if (htmlLanguageType) {
            return;
        }
        if (playerPreference == null) {
            playerPreference = new PlayerPreference(activity);
        }
        // With syncing turned off no log is written; only the last position is kept in
        // lastViewSec.
        if (playerPreference.isNotuseSyncWhenModule()) {
            lastViewSec = last_sec;
            return;
        }
        // Retries a start log that failed to save in StartPlayLog, and clears it once the database
        // returns a positive number.
        if (playNo <= 0 && pendingPlayLogCourse != null) {
            // 시작 로그 저장
            playNo = m_SqlManager.SetStartPlayLogCourse(pendingPlayLogCourse);
            if (playNo > 0) pendingPlayLogCourse = null;
        }

        // If the start log is still unsaved, its own model carries the end data so that its start
        // fields go along; play_no falls back to GetPlayLogCourseCount when no start log was
        // stored.
        PlayLogCourseModel playLogCourse = pendingPlayLogCourse != null ? pendingPlayLogCourse : new PlayLogCourseModel();
        playLogCourse.play_no = (playNo > 0 ? playNo : m_SqlManager.GetPlayLogCourseCount());
        playLogCourse.end_date = m_SqlManager.GetCurrentTime();
        playLogCourse.end_sec = last_sec;
        // 종료 로그 저장
        m_SqlManager.SetEndPlayLogCourse(playLogCourse);
    }

    /**
     * Builds a start log for the current course, chapter and frame and stores it in the local
     * database.
     */
    @Override public void StartPlayLog(int start_sec, String guid, long viewTime, String currentFile, float playRate) {
        if (htmlLanguageType) {
            return;
        }
        if (playerPreference == null) {
            playerPreference = new PlayerPreference(activity);
        }
        if (playerPreference.isNotuseSyncWhenModule()) {
            return;
        }
        PlayLogCourseModel playLogCourse = new PlayLogCourseModel();

        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + start_sec);

        playLogCourse.course_cd = courseCd;
        playLogCourse.chapter_no = chapterNo;
        playLogCourse.frame_no = Integer.parseInt(frameNoText);
        playLogCourse.take_course_seq = takeCourseSeq;
        playLogCourse.user_id = userId;
        playLogCourse.reg_ip = Utilities.getLocalIpAddress();

        // An empty local IP is stored as "0".
        if (TextUtils.isEmpty(playLogCourse.reg_ip)) {
            playLogCourse.reg_ip = "0";
        }

        playLogCourse.start_date = m_SqlManager.GetCurrentTime();
        playLogCourse.start_sec = start_sec;
        // Each start log gets a fresh uppercase random UUID as its sync id and starts with synced
        // = 0.
        playLogCourse.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLogCourse.study_guid = guid;
        playLogCourse.synced = 0;
        playLogCourse.movie_path = currentFile;

        // 시작 로그 저장
        playNo = m_SqlManager.SetStartPlayLogCourse(playLogCourse);
        // On failure the model is kept so that EndPlayLog can store it before writing the end log.
        if (playNo <= 0) {
            pendingPlayLogCourse = playLogCourse;  // 저장에 실패하면 종료 시 다시 저장한다.
        }
    }

    @Override public void SavePlayLogProgress() {
        if (htmlLanguageType) {
            return;
        }
        if (playerPreference == null) {
            playerPreference = new PlayerPreference(activity);
        }
        if (playerPreference.isNotuseSyncWhenModule()) {
            return;
        }

        // 서버에 업데이트
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override public String getSubtitle(long CurrentTime) {
        if (!htmlLanguageType) {
            // Looks up the cue for the given playback time; when there is no cue, or the content
            // is HTML, an empty string is returned rather than null.
            SubtitleTool.SubtitleData sub = subtitleTool.getCurrentSubtitle(CurrentTime);

            if (sub != null) {
                return sub.subtitle;
            }
        }
        return "";
    }

    @Override public boolean hasSubtitle() {
        if (!htmlLanguageType) {
            return subtitleTool.hasSubtitle();
        }

        return false;
    }
}
