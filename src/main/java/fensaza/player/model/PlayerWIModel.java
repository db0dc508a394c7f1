/*
 * Holds the state of a video session whose course, take sequence, chapter, frame and user come
 * from the intent extras, while most player hooks return fixed values. The constructor sets
 * defaults, reads the extras through loadArguments, runs the init steps in a fixed order and then
 * derives the resume position from the current mark. Play logs go straight to the local database
 * with no retry, and saving state yields a blank StudyPlayData that restoring ignores.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.ArrayList;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public class PlayerWIModel extends PlayerModelBase {
    public static final String TAG = "PlayerWIModel";
    public String courseCd = "";
    /**
     * These fields have no initializers; the constructor assigns their defaults before reading
     * extras.
     */
    public int takeCourseSeq;
    public String chapterNo;
    public int frameNo;
    public String userId;
    public String progressRestrictionYn;
    public boolean hasPpt;
    /**
     * Returned unchanged by GetPlayerUrl; the constructor sets it to an empty string.
     */
    public String playerUrl;
    /**
     * Resume position in seconds, derived from the current mark at the end of the constructor.
     */
    public int lastViewSec;

    @Override public Boolean getAlertRepeatYN() {
        return true;
    }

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

    @Override public boolean hasNextVideo() {
        return false;
    }

    @Override public boolean loadVideo(int position, String mediaUrl, int videoType) {
        return false;
    }

    @Override public boolean HasPpt() {
        return hasPpt;
    }

    @Override public String getFrameHtmlUrl(String movie_id) {
        return "";
    }

    @Override public String getPromiseUrl() {
        return null;
    }

    @Override public String getQuizUrl() {
        // The frame number is passed as an int here but as text in requestQuizMissing.
        return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId);
    }

    @Override public void requestQuizMissing(Callback callback) {
        new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, String.valueOf(frameNo), userId)).call(callback);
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

    @Override public int getMaxViewSec() {
        return 0;
    }

    @Override public int getTotalViewSec() {
        return 0;
    }

    @Override public int getMobileTotalViewSec() {
        return 0;
    }

    @Override public Call getCallCheckRefundProgress() {
        return null;
    }

    public PlayerWIModel(Activity context) {
        super(context);

        // Defaults are set before the null-extras check, so an Activity started without extras
        // still leaves every field defined, with lastViewSec 0.
        takeCourseSeq = 0;
        chapterNo = "";
        frameNo = 0;
        userId = "";
        progressRestrictionYn = "";
        hasPpt = false;
        playerUrl = "";
        lastViewSec = 0;

        Bundle args = context.getIntent().getExtras();

        m_arMarkList = new ArrayList<MarkDataModel>();
        m_CurMarkData = new MarkDataModel();

        if (args == null)
            return;

        // Arguments are read first because the init steps that follow run after the identifiers
        // are known.
        loadArguments(args);
        initStudyState();
        initSubtitles();
        initMarks();
        initPlayback();

        // 현재 마크가 마지막 마크이면 처음부터 재생
        long tempSec = m_CurMarkData.markValue;
        if(m_arMarkList.size() > 0 && m_arMarkList.get(m_arMarkList.size()-1).markNo == m_CurMarkData.markNo){
            tempSec = 0;
        }
        lastViewSec = (int)(tempSec/1000);
    }

    @Override public StudyPlayData getSavingPlayData() {
        // Returns an empty StudyPlayData, and restoreSavedPlayData ignores what it is given, so no
        // session fields survive a save and restore.
        return new StudyPlayData();
    }

    @Override public void restoreSavedPlayData(StudyPlayData saved) {
    }

    @Override public boolean CheckOverlapStudyRestriction() {
        return false;
    }

    @Override public boolean CheckProgressRestriction() {
        // Only an exact "Y" restricts seeking; the pass state is not considered here.
        return TextUtils.equals("Y", progressRestrictionYn);
    }

    @Override public void CheckOverlapStudy() {
    }

    @Override public boolean IsOverlapStudy() {
        return false;
    }

    @Override public float getMinSpeedRate() {
        return 0.8f;
    }

    @Override public float getMaxSpeedRate() {
        return 2.0f;
    }

    @Override public float getDefaultRate() {
        return -1.0f;
    }

    @Override public String GetPlayerUrl() {
        return playerUrl;
    }

    @Override public boolean ShowSpeedControl() {
        return true;
    }

    @Override public int GetLastViewSec() {
        return lastViewSec;
    }

    /**
     * Always numbers the end log with GetPlayLogCourseCount, with no HTML or sync-preference
     * check.
     */
    @Override public void EndPlayLog(int last_sec) {
        PlayLogCourseModel playLogCourse = new PlayLogCourseModel();

        playLogCourse.play_no = m_SqlManager.GetPlayLogCourseCount();
        playLogCourse.end_date = m_SqlManager.GetCurrentTime();
        playLogCourse.end_sec = last_sec;
        // 종료 로그 저장
        m_SqlManager.SetEndPlayLogCourse(playLogCourse);
    }

    /**
     * Stores a start log built the same way as in PlayerWHModel; the number returned by
     * SetStartPlayLogCourse is not kept, so EndPlayLog depends on the log count.
     */
    @Override public void StartPlayLog(int start_sec, String study_guid, long viewTime, String currentFile, float playRate) {
        PlayLogCourseModel playLogCourse = new PlayLogCourseModel();

        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + start_sec);

        playLogCourse.course_cd = courseCd;
        playLogCourse.chapter_no = chapterNo;
        playLogCourse.frame_no = frameNo;
        playLogCourse.take_course_seq = takeCourseSeq;
        playLogCourse.user_id = userId;
        playLogCourse.reg_ip = Utilities.getLocalIpAddress();

        if (TextUtils.isEmpty(playLogCourse.reg_ip)) {
            playLogCourse.reg_ip = "0";
        }

        playLogCourse.start_date = m_SqlManager.GetCurrentTime();
        playLogCourse.start_sec = start_sec;
        playLogCourse.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLogCourse.study_guid = study_guid;
        playLogCourse.synced = 0;
        playLogCourse.movie_path = currentFile;

        // 시작 로그 저장
        m_SqlManager.SetStartPlayLogCourse(playLogCourse);
    }

    /**
     * Runs a full sync on every call, without the preference check that PlayerWHModel uses.
     */
    @Override public void SavePlayLogProgress() {
        // 서버에 업데이트
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override public String getSubtitle(long CurrentTime) {
        // Returns null rather than an empty string, and hasSubtitle reports false.
        return null;
    }

    @Override public boolean hasSubtitle() {
        return false;
    }

    public final void initPlayback() {

    }

    public final void initStudyState() {

    }

    public final void initMarks() {

    }

    public final void initSubtitles() {
    }

    /**
     * The int extras are read directly with integer defaults, with no string parsing;
     * progressRestrictionYn, hasPpt and playerUrl are not read here and keep their constructor
     * defaults.
     */
    public final void loadArguments(Bundle args) {

        courseCd = BundleUtility.getValue(args, "course_cd", "");
        takeCourseSeq = BundleUtility.getValue(args, "take_course_seq", 0);
        chapterNo = BundleUtility.getValue(args, "chapter_no", "");
        frameNo = BundleUtility.getValue(args, "frame_no", 0);
        userId = BundleUtility.getValue(args, "user_id", "");
    }

}
