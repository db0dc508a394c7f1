/*
 * Player model for a downloaded course file played from local storage. The constructor copies
 * launch extras from the Activity's Intent into fields and loads the downloaded index record from
 * SQLite; getSavingPlayData and restoreSavedPlayData carry the same fields across a save and
 * restore. Playback is logged to the local database: StartPlayLog inserts a row and EndPlayLog
 * closes it, retrying the insert if it failed, while SavePlayLogProgress starts a sync. PPT,
 * subtitles, multiple videos, overlap checks and direction buttons all return fixed false, empty
 * or NONE answers.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.BundleUtility;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.net.Network;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.HashMap;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

/*
    로컬 파일 재생용 플레이어 모델
 */
public class PlayerOGModel extends PlayerModelBase {
    public static final String TAG = "PlayerOGModel";

    /**
     * Local file path from the localFilePath extra; GetPlayerUrl returns it.
     */
    public String playerUrl = "";
    public int takeCourseSeq = 0;
    public String chapterNo = "";
    public int lastViewSec = 0;
    public int maxViewSec = 0;
    public String externalMemory = "";
    public String courseCd = "";
    public String userId = "";
    public int frameNo = 0;
    public String passYn = "N";
    /**
     * Checked for "N"/"n" to skip play logging and for "Y"/"y" to sync, so any other value logs
     * without syncing.
     */
    public String saveProgressYn = "Y";
    public String progressRestrictionYn = "";
    public StudyIndexModel studyIndexModel;
    public String indexName = "";
    public String indexNo = "";
    public int studySec = 0;
    public boolean progressControlCustom;

    public Network network;

    //PlayLog 관련 변수
    public long playLogNo = -1;
    /**
     * Holds a start record whose insert failed, so EndPlayLog can retry it; it is null once
     * stored.
     */
    public PlayLogCourseModel playLogCourse = null;

    public PlayerOGModel(Activity parent) {
        super(parent);

        Bundle bundle = parent.getIntent().getExtras();
        // Without extras the constructor stops here, leaving network and studyIndexModel null;
        // restoreSavedPlayData creates network later if it is missing.
        if (bundle == null) {
            return;
        }

        network = new Network(parent);

        takeCourseSeq = BundleUtility.getValue(bundle, "take_course_seq", 0);
        courseCd = BundleUtility.getValue(bundle, "course_cd", "");
        chapterNo = BundleUtility.getValue(bundle, "chapter_no", "");
        indexNo = BundleUtility.getValue(bundle, "index_no", "");
        indexName = BundleUtility.getValue(bundle, "index_nm", "");
        BundleUtility.getValue(bundle, "max_mark_sec", 0);
        studySec = BundleUtility.getValue(bundle, "study_sec", 0);
        lastViewSec = BundleUtility.getValue(bundle, "last_view_sec", 0);
        maxViewSec = BundleUtility.getValue(bundle, "max_view_sec", 0);
        BundleUtility.getValue(bundle, "view_index", 0);

        frameNo = BundleUtility.getValue(bundle, "frame_no", 0);
        userId = BundleUtility.getValue(bundle, "user_id", "");
        // The fallback passed here is "", not the field's "N"; CheckProgressRestriction restricts
        // only on an exact "N".
        passYn = BundleUtility.getValue(bundle, "pass_yn", "");

        externalMemory = BundleUtility.getValue(bundle, "external_memory", "");
        playerUrl = BundleUtility.getValue(bundle, "localFilePath", "");


        progressRestrictionYn = BundleUtility.getValue(bundle, "progress_restriction_yn", "Y");
        progressControlCustom = BundleUtility.getValue(bundle, "progress_control_custom_yn", false);
        saveProgressYn = BundleUtility.getValue(bundle, "save_progress_yn", "Y");

        // Loads the downloaded index record for this course and chapter from the given storage
        // location, then stamps it with the same sequence and chapter.
        studyIndexModel = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);
        title = indexName;

        studyIndexModel.take_course_seq = takeCourseSeq;
        studyIndexModel.chapter_no = chapterNo;
    }

    @Override
    public void CheckOverlapStudy() {
    }

    @Override
    public Call getCallCheckRefundProgress() {
        return null;
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        return false;
    }

    @Override
    public boolean CheckProgressRestriction() {
        // && binds tighter than ||, so the restriction holds when the custom flag is set, or when
        // passYn is exactly "N" and progressRestrictionYn exactly "Y". Without the custom flag,
        // "N" and "Y" give true, while a lowercase "n" gives false.
        return progressControlCustom || TextUtils.equals("N", passYn) && TextUtils.equals("Y", progressRestrictionYn);
    }

    @Override
    public void EndPlayLog(int min_end_sec) {
        if ("N".equals(saveProgressYn) || "n".equals(saveProgressYn)) {
            return;
        }

        // A start insert that failed earlier is retried here; on success the pending record is
        // dropped and a fresh model closes the stored row.
        if (playLogNo <= 0 && playLogCourse != null) {
            playLogNo = m_SqlManager.SetStartPlayLogCourse(playLogCourse);
            if (playLogNo > 0) {
                playLogCourse = null;
            }
        }

        PlayLogCourseModel curPlayLogCourse = playLogCourse;
        if (curPlayLogCourse == null) {
            curPlayLogCourse = new PlayLogCourseModel();
        }

        // Without a stored row, play_no falls back to the value GetPlayLogCourseCount returns.
        if (playLogNo > 0) {
            curPlayLogCourse.play_no = playLogNo;
        } else {
            curPlayLogCourse.play_no = m_SqlManager.GetPlayLogCourseCount();
        }
        curPlayLogCourse.end_date = m_SqlManager.GetCurrentTime();

        // 시작시간 가져와서 최소시간 검사
        HashMap<String, String> itemPlayLog = m_SqlManager.GetPlayLogCourseItem(curPlayLogCourse.play_no);

        int _min_end_sec = min_end_sec;
        // The end position never drops below the logged start: with start_sec 120 and min_end_sec
        // 90, end_sec becomes 120; with no stored row, min_end_sec is kept.
        if (!itemPlayLog.isEmpty() && itemPlayLog.containsKey("start_sec")) {
            int _start_sec = Integer.parseInt(itemPlayLog.get("start_sec"));
            if (_min_end_sec < _start_sec) {
                _min_end_sec = _start_sec;
            }
        }
        curPlayLogCourse.end_sec = _min_end_sec;

        m_SqlManager.SetEndPlayLogCourse(curPlayLogCourse);
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.NONE;
    }

    @Override
    public String getFrameHtmlUrl(String indexNo) {
        return "";
    }

    @Override
    public int GetLastViewSec() {
        // Takes the larger of the local DB value and the last_view_sec extra, so 300 and 200 give
        // 300.
        int iLastViewSec = m_SqlManager.GetLocalDBCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
        if (iLastViewSec <= lastViewSec) iLastViewSec = lastViewSec;

        // When offline, a nonzero offline-mode value replaces that result even if it is smaller:
        // with 300 above and 250 offline, 250 is returned.
        if (!network.isConnect()) {
            int offlineModeLastViewSec = m_SqlManager.GetOfflineModeCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
            if (offlineModeLastViewSec != 0) iLastViewSec = offlineModeLastViewSec;
        }

        return iLastViewSec;
    }

    @Override
    public String GetPlayerUrl() {
        return playerUrl;
    }

    @Override
    public boolean HasPpt() {
        return false;
    }

    @Override
    public void SavePlayLogProgress() {
        if ("Y".equals(saveProgressYn) || "y".equals(saveProgressYn)) {
            SyncUtility.get(m_ParentActivity).syncAll(false, false);
        }
    }

    @Override
    public String getSubtitle(long posInMillis) {
        return "";
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public boolean IsOverlapStudy() {
        return false;
    }

    @Override
    public boolean isMultiVideo() {
        return false;
    }

    @Override
    public boolean hasNextVideo() {
        return false;
    }

    @Override
    public boolean loadVideo(int moduleNo, String filePath, int startSec) {
        return false;
    }

    @Override
    public FrameContentType setNextVideo(boolean willAutoPlay, boolean isNextFloated, String condition) {
        return FrameContentType.NONE;
    }

    @Override
    public FrameContentType setPrevVideo(boolean willAutoPlay) {
        return FrameContentType.NONE;
    }

    @Override
    public boolean ShowSpeedControl() {
        // Speed control is hidden as soon as one check fails, in this order: a pass-check course
        // with passYn N, a hidden-rate setting with passYn N, a course with rates disabled, or a
        // downloaded course whose compulsion_study_type is Y.
        if (CompanyCustomAction.isPassCheckCourse(courseCd) && ("N".equals(passYn) || "n".equals(passYn))) {
            return false;
        }

        if (CompanyCustomAction.isHiddenPassCheckPlayRate()) {
            if ("N".equals(passYn) || "n".equals(passYn)) {
                return false;
            }
        }

        if (!CompanyCustomAction.isEnablePlayRate(courseCd)) {
            return false;
        }

        if ("y".equalsIgnoreCase(m_SqlManager.GetDownTakeCourseData(takeCourseSeq).compulsion_study_type)) {
            return false;
        }

        return true;
    }

    @Override
    public void StartPlayLog(int startSec, String study_guid, long videoTotal, String filePath, float startRate) {
        if ("N".equals(saveProgressYn) || "n".equals(saveProgressYn)) {
            return;
        }

        PlayLogCourseModel playLogCourseModel = new PlayLogCourseModel();

        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + startSec);

        playLogCourseModel.course_cd = this.courseCd;
        playLogCourseModel.chapter_no = this.chapterNo;
        playLogCourseModel.frame_no = this.frameNo;
        playLogCourseModel.take_course_seq = this.takeCourseSeq;
        playLogCourseModel.user_id = this.userId;
        playLogCourseModel.reg_ip = TextUtils.isEmpty(playLogCourseModel.reg_ip) ? "0" : Utilities.getLocalIpAddress();
        // Start and end get the same time and position, so the row starts as a zero-length span
        // that EndPlayLog later extends.
        playLogCourseModel.start_date = m_SqlManager.GetCurrentTime();
        playLogCourseModel.end_date = m_SqlManager.GetCurrentTime();
        playLogCourseModel.start_sec = startSec;
        playLogCourseModel.end_sec = startSec;
        playLogCourseModel.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLogCourseModel.study_guid = study_guid;
        playLogCourseModel.synced = 0;
        playLogCourseModel.movie_path = filePath;

        playLogNo = m_SqlManager.SetStartPlayLogCourse(playLogCourseModel);
        // If the insert returns 0 or less, the record is kept for EndPlayLog to retry.
        if (playLogNo <= 0) {
            playLogCourse = playLogCourseModel;
        }
    }

    @Override
    public Boolean getAlertRepeatYN(){
        return true;
    }

    @Override
    public String getAlertMessage() {
        return null;
    }

    @Override
    public int getAlertShowType(){
        return 0;
    }

    @Override
    public long getAlertSec() {
        return 0;
    }

    @Override
    public float getDefaultRate() {
        return CompanyCustomAction.getStartRate(courseCd);
    }

    @Override
    public float getMaxSpeedRate() {
        float maxRate = CompanyCustomAction.getMaxRate(courseCd);

        // A negative course maximum falls back to the player-wide maximum.
        return maxRate < 0 ? CompanyCustomAction.getPlayerMaxRate() : maxRate;
    }

    @Override
    public int getMaxViewSec() {
        return m_SqlManager.GetLocalDBCourseMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
    }

    @Override
    public float getMinSpeedRate() {
        return CompanyCustomAction.getPlayerMinRate();
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBCourseMobileTotalViewSec(courseCd, takeCourseSeq, chapterNo, userId);
    }

    @Override
    public String getPromiseUrl() {
        // Argument order follows promise_url: sequence first, then course code.
        return String.format(promise_url, takeCourseSeq, courseCd);
    }

    @Override
    public String getQuizUrl() {
        // Fills quiz_url in its placeholder order, passing frameNo as an int for its %d.
        return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId);
    }

    @Override
    public StudyPlayData getSavingPlayData() {
        CoursePlayData saveData = new CoursePlayData();

        saveData.takeCourseSeq = takeCourseSeq;
        saveData.courseCd = courseCd;
        saveData.chapterNo = chapterNo;
        saveData.indexName = indexName;
        saveData.studySec = studySec;
        saveData.lastViewSec = lastViewSec;
        saveData.maxViewSec = maxViewSec;
        saveData.frameNo = frameNo;
        saveData.userId = userId;
        saveData.passYn = passYn;
        saveData.externalMemory = externalMemory;
        saveData.localFilePath = playerUrl;
        saveData.title = title;
        saveData.progressRestrictionYn = progressRestrictionYn;
        saveData.progressControlCustom = progressControlCustom;

        try {
            // indexNo is kept as a String but saved as a number; a non-numeric value such as "" is
            // logged and reported, and the saved indexNo is left unset.
            saveData.indexNo = Integer.valueOf(indexNo);
        } catch (NumberFormatException e) {
            FensazaLog.get(m_ParentActivity).printStackTrace(e);
            ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext()).printException("index_no : " + indexNo, e);
        }

        return saveData;
    }

    @Override
    public int getTotalViewSec() {
        return studySec;
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.NONE;
    }

    @Override
    public void requestQuizMissing(Callback callback) {
        // frameNo goes in as a String because quiz_missing_url uses %s for it; the callback
        // receives the response.
        new Call(String.format(quiz_missing_url
                , courseCd
                , takeCourseSeq
                , chapterNo
                , String.valueOf(frameNo)
                , userId
        )).call(callback);
    }

    @Override
    public void restoreSavedPlayData(StudyPlayData data) {
        // The data must be a CoursePlayData, as produced by getSavingPlayData; any other
        // StudyPlayData throws ClassCastException.
        CoursePlayData playData = (CoursePlayData) data;
        takeCourseSeq = playData.takeCourseSeq;
        courseCd = playData.courseCd;
        chapterNo = playData.chapterNo;
        indexNo = String.valueOf(playData.indexNo);
        indexName = playData.indexName;
        studySec = playData.studySec;
        lastViewSec = playData.lastViewSec;
        maxViewSec = playData.maxViewSec;
        frameNo = playData.frameNo;
        userId = playData.userId;
        passYn = playData.passYn;
        externalMemory = playData.externalMemory;
        playerUrl = playData.localFilePath;
        title = playData.title;
        progressRestrictionYn = playData.progressRestrictionYn;
        progressControlCustom = playData.progressControlCustom;

        // Reloads the index record for the restored course; as in the constructor, the title is
        // then reset to indexName.
        studyIndexModel = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);
        title = indexName;

        studyIndexModel.take_course_seq = takeCourseSeq;
        studyIndexModel.chapter_no = chapterNo;

        // Covers the case where the constructor returned early because there were no extras.
        if (network == null) {
            network = new Network(m_ParentActivity);
        }
    }
}
