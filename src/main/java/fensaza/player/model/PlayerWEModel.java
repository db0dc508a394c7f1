/*
 * Describes playback of a single stream address taken from the launching intent, with speed
 * control always shown at 0.8 to 2.0 and progress restriction always on. The constructor reads the
 * url extra and rewrites one fixed stream prefix; course extras reach setCourseInfo only when both
 * userId and courseCd are present. Playback logging writes start and end rows to the course
 * play-log tables, and progress saving runs the app-wide sync. Resume position, view totals,
 * alerts, saved state and navigation all return fixed empty or zero values.
 */
package fensaza.player.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public class PlayerWEModel extends PlayerModelBase {
    public static final String TAG = PlayerWEModel.class.getSimpleName();

    public String url = "";

    public PlayerWEModel(Activity ParentActivity) {
        super(ParentActivity);

        Intent intent = ParentActivity.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the url stays empty, so GetPlayerUrl returns "".
        if (bundle == null) {
            return;
        }

        this.url = BundleUtility.getValue(bundle, "url", "");
        // Addresses containing the fixed RTSP prefix get the matching HTTP prefix in its place, at
        // every occurrence; other addresses pass through unchanged.
        this.url = this.url.replace("rtsp://vod-stream.example/vod/_definst_/mp4:M_Learning/", "http://vod-web.example/media/M_Learning/");

        // Both userId and courseCd must be present; takeCourseSeq and chapterNo default to empty
        // strings when missing, and chapterNo is passed as the cycleNo parameter.
        if (bundle.containsKey("userId") && bundle.containsKey("courseCd")) {
            setCourseInfo(
                BundleUtility.getValue(bundle, "userId", ""),
                BundleUtility.getValue(bundle, "courseCd", ""),
                BundleUtility.getValue(bundle, "takeCourseSeq", ""),
                BundleUtility.getValue(bundle, "chapterNo", ""));
        }
    }

    public final void setCourseInfo(String userId, String courseCd, String takeCourseSeq, String cycleNo) {
    }

    @Override
    public Boolean getAlertRepeatYN() {
        return true;
    }

    @Override
    public float getDefaultRate() {
        return -1;
    }

    @Override
    public float getMinSpeedRate() {
        return 0.8f;
    }

    @Override
    public float getMaxSpeedRate() {
        return 2.0f;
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
    public String getFrameHtmlUrl(String host) {
        return "";
    }

    @Override
    public String getPromiseUrl() {
        return null;
    }

    @Override
    public boolean CheckOverlapStudyRestriction() { return false; }

    @Override
    public boolean CheckProgressRestriction() {
        // Progress is always restricted for this player, unlike the downloaded-content model,
        // which decides from passYn.
        return true;
    }

    @Override
    public boolean HasPpt() {
        return false;
    }

    @Override
    public boolean IsOverlapStudy() {
        return false;
    }

    @Override
    public String GetPlayerUrl() {
        return this.url;
    }

    @Override
    public boolean loadVideo(int contentsSeq, String userId, int chapterNo) {
        return false;
    }

    /**
     * Playback always starts from the beginning because no resume position is kept.
     */
    @Override
    public int GetLastViewSec() {
        return 0;
    }

    @Override
    public int getAlertShowType() {
        return 0;
    }

    @Override
    public String getAlertMessage() {
        return null;
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.NONE;
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.NONE;
    }

    @Override
    public FrameContentType setPrevVideo(boolean doPlay) {
        return FrameContentType.NONE;
    }

    @Override
    public FrameContentType setNextVideo(boolean set, boolean doPlay, String userCode) {
        return FrameContentType.NONE;
    }

    @Override
    public boolean ShowSpeedControl() {
        return true;
    }

    @Override
    public Call getCallCheckRefundProgress() {
        return null;
    }

    @Override
    public int getTotalViewSec() {
        return 0;
    }

    @Override
    public int getMaxViewSec() {
        return 0;
    }

    @Override
    public int getMobileTotalViewSec() {
        return 0;
    }

    @Override
    public long getAlertSec() {
        return 0;
    }

    @Override
    public void EndPlayLog(int playSec) {
        PlayLogCourseModel endPlayLog = new PlayLogCourseModel();
        // StartPlayLog keeps no row number, so the end record's play_no comes from the course log
        // count at the time of the call.
        endPlayLog.play_no = m_SqlManager.GetPlayLogCourseCount();
        endPlayLog.end_date = m_SqlManager.GetCurrentTime();
        // playSec is written as given, with no check against the start second.
        endPlayLog.end_sec = playSec;
        m_SqlManager.SetEndPlayLogCourse(endPlayLog);
    }

    @Override
    public void StartPlayLog(int startSec, String studyGuid, long stx, String storyUrl, float speedRate) {
        PlayLogCourseModel playLog = new PlayLogCourseModel();

        Log.d(TAG, "StartPlayLog startSec : " + startSec);

        // An empty local address becomes "0"; unlike the downloaded-content log, no speed rate,
        // player type or course identifiers are set.
        playLog.reg_ip = Utilities.getLocalIpAddress();
        if (TextUtils.isEmpty(playLog.reg_ip)) {
            playLog.reg_ip = "0";
        }
        playLog.start_date = m_SqlManager.GetCurrentTime();
        playLog.start_sec = startSec;
        playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLog.study_guid = studyGuid;
        playLog.synced = 0;
        playLog.movie_path = storyUrl;

        // The inserted row's number is discarded; EndPlayLog finds its target through the count
        // instead.
        m_SqlManager.SetStartPlayLogCourse(playLog);
    }

    @Override
    public void SavePlayLogProgress() {
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public String getSubtitle(long playTime) {
        return null;
    }

    @Override
    public String getQuizUrl() {
        return null;
    }

    @Override
    public void requestQuizMissing(Callback callback) {
    }

    @Override
    public StudyPlayData getSavingPlayData() {
        // Nothing is saved, and restoreSavedPlayData ignores its argument, so a recreated player
        // keeps only what the constructor read.
        return new StudyPlayData();
    }

    @Override
    public void restoreSavedPlayData(StudyPlayData data) {
    }

    @Override
    public void CheckOverlapStudy() {
    }
}
