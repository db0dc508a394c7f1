/*
 * Holds the state of a single-video course lesson for the player and answers the player's
 * questions about progress limits, speed control, subtitles, alerts and which URL to play. The
 * constructor reads the launching intent: a slash-separated "defaultInfo" string supplies the
 * lesson identifiers, and the other extras fill the display and progress fields. Once those
 * identifiers are set, it looks up the download record, may start an async title request and an
 * overlap-study check, and builds the subtitle tool. Play logs go into the local database through
 * StartPlayLog and EndPlayLog, which share playLogNo and pendingPlayLog so that a failed start
 * insert can be retried at the end. getSavingPlayData and restoreSavedPlayData carry the
 * intent-derived fields across a save/restore cycle.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.BundleUtility;
import fensaza.library.DeviceInfo;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.File;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class PlayerWGModel extends PlayerModelBase implements Callback {
	public static final String TAG = "PlayerWGModel";
	public static String getTag() {
		return TAG;
	}

    public Activity activity;
	/**
	 * Set from the last overlap-check response: true only when the server returned ResultCode 0;
	 * it keeps its earlier value when a response is not JSON.
	 */
	public boolean overlapStudy = false;
	/**
	 * The "Data" value from the previous overlap response, sent back as the guid parameter on the
	 * next check.
	 */
	public String overlapData = "";
	public String courseCd = "";
	public int takeCourseSeq = 0;
    public String chapterNo = "";
    public int frameNo = 0;
    public String userId = "";
	public String progressRestrictionYn = "";
    public int studySec = 0;
    public boolean hasPpt = false;

	public String courseName = "";
    public String indexName = "";
    public int indexNo = 0;
    public int lastViewSec = 0;
    public String passYn = "N";
    public String studyEndDate = "";
    public String localFilePath = "";
    public String externalMemory = "";

    /**
     * StartPlayLog and EndPlayLog skip logging only for "N" or "n", while SavePlayLogProgress
     * syncs only for "Y" or "y". Any other value, such as "", is logged but not synced.
     */
    public String savePlayLogYn = "Y";

	public StudyIndexModel downStudyIndex;

	public boolean isCompulsionStudy = false;

	public String contentsUrl = "";
	public boolean progressControlCustom;

	public SubtitleTool subtitleTool;

    public PlayerWGModel(Activity activity) {
        super(activity);
        FensazaLog.get(m_ParentActivity).d(TAG, "PlayerStudyDataWeb");
        this.activity = activity;
        Bundle intentBundle = activity.getIntent().getExtras();
        // Without extras, or below when defaultInfo fails to parse, the constructor stops early:
        // fields keep their defaults, no requests are sent and subtitleTool stays null, so
        // hasSubtitle returns false.
        if(intentBundle == null)
            return;

		String defaultInfo = BundleUtility.getValue(intentBundle, "defaultInfo", "");
		if(!parseDefaultInfo(defaultInfo))
			return;

		title = BundleUtility.getValue(intentBundle, "title", "");
		contentsUrl = BundleUtility.getValue(intentBundle, "contentsUrl", "");

		progressRestrictionYn = BundleUtility.getValue(intentBundle, "progress_restriction_yn", "");

        courseName = BundleUtility.getValue(intentBundle, "course_nm", "");
        indexName = BundleUtility.getValue(intentBundle, "index_nm", "");
        indexNo = BundleUtility.getValue(intentBundle, "index_no", 0);
        lastViewSec = BundleUtility.getValue(intentBundle, "last_view_sec", 0);
        studySec = BundleUtility.getValue(intentBundle, "study_sec", 0);
        passYn = BundleUtility.getValue(intentBundle, "pass_yn", "");
        studyEndDate = BundleUtility.getValue(intentBundle, "study_end_date", "");
        localFilePath = BundleUtility.getValue(intentBundle, "localFilePath", "");
        externalMemory = BundleUtility.getValue(intentBundle, "external_memory", "");

		isCompulsionStudy = "y".equalsIgnoreCase(BundleUtility.getValue(intentBundle, "compulsion_study_type", ""));

        progressControlCustom = BundleUtility.getValue(intentBundle, "progress_control_custom_yn", false);

        savePlayLogYn = BundleUtility.getValue(intentBundle, "save_progress_yn", "Y");

		// Runs after parseDefaultInfo and the external_memory read because the lookup is keyed by
		// takeCourseSeq, chapterNo and externalMemory.
		downStudyIndex = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);

		// Both requests build their URLs from the parsed identifiers, and requestIndexTitle only
		// fires when the intent gave no title.
		requestIndexTitle();
		requestOverlapCheck();

        subtitleTool = new SubtitleTool(courseCd, chapterNo, frameNo);
    }

	@Override
	public void CheckOverlapStudy() {
		requestOverlapCheck();
	}
	@Override
	public boolean CheckOverlapStudyRestriction() {
		return overlapStudy;
	}
	@Override
	public boolean CheckProgressRestriction() {
        // TextUtils.equals is case-sensitive: passYn "N" with restriction "Y" restricts, but "n"
        // does not, unless the custom flag alone forces it.
        return progressControlCustom || (TextUtils.equals("N", passYn) && TextUtils.equals("Y", progressRestrictionYn));
    }

	@Override
	public void EndPlayLog(int end_sec) {
        // If the start insert failed, this retries inserting the pending start row once and clears
        // the pending copy only when an id comes back.
        if (!"N".equals(savePlayLogYn) && !"n".equals(savePlayLogYn)) {
            if(playLogNo <= 0) {
                if(pendingPlayLog != null) {
                    playLogNo = m_SqlManager.SetStartPlayLogCourse(pendingPlayLog);
                    if(playLogNo > 0)
                        pendingPlayLog = null;
                }
            }

            PlayLogCourseModel playLogCourseModel = pendingPlayLog;
            if (playLogCourseModel == null)
                playLogCourseModel = new PlayLogCourseModel();

            // When no row id was ever obtained, the pending model (or a fresh one) is ended using
            // the current play-log row count as its play_no.
            if (playLogNo > 0) {
                playLogCourseModel.play_no = playLogNo;
            } else {
                playLogCourseModel.play_no = m_SqlManager.GetPlayLogCourseCount();
            }

            playLogCourseModel.end_date = m_SqlManager.GetCurrentTime();
            playLogCourseModel.end_sec = end_sec;
            m_SqlManager.SetEndPlayLogCourse(playLogCourseModel);
        }
	}

	@Override
	public int GetLastViewSec() {
		int lastViewSecFromDB = m_SqlManager.GetLocalDBCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
		FensazaLog.get(m_ParentActivity).d(TAG, "GetLastViewSec() lastViewSecFromDB=" + lastViewSecFromDB);
		FensazaLog.get(m_ParentActivity).d(TAG, "GetLastViewSec() last_view_sec by server=" + this.lastViewSec);

		// Returns the larger of the local and server positions. For example, local 120 and server
		// 90 resumes at 120.
		return lastViewSecFromDB < lastViewSec ? lastViewSec : lastViewSecFromDB;
	}

	@Override
	public String GetPlayerUrl() {
		// The local file is used only when the download record is marked complete
		// (case-insensitive "y") and the file still exists on disk. Otherwise playback streams
		// contentsUrl.
		if(downStudyIndex != null && "y".equalsIgnoreCase(downStudyIndex.download_complete)) {
			File dlFile = new File(localFilePath);
			if(dlFile.exists()) {
				return localFilePath;
			}
		}
		return contentsUrl;
	}

    @Override
    public boolean hasSubtitle() {
        if(subtitleTool != null)
            return subtitleTool.hasSubtitle();
        return false;
    }
    @Override
    public String getSubtitle(long timeMsec) {
        if(subtitleTool != null) {
            SubtitleTool.SubtitleData tmpData = subtitleTool.getCurrentSubtitle(timeMsec);
            if(tmpData != null)
                return tmpData.subtitle;
        }
        return "";
    }

	@Override
	public boolean HasPpt() {
        return hasPpt;
    }
	@Override
	public boolean IsOverlapStudy() {
        return overlapStudy;
    }
	@Override
	public void SavePlayLogProgress() {
        if ("Y".equals(savePlayLogYn) || "y".equals(savePlayLogYn)) {
            // Starts a sync of every pending record; the two false flags are passed through to
            // SyncUtility.syncAll.
            SyncUtility.get(m_ParentActivity).syncAll(false, false);
        }
    }

    @Override
    public boolean ShowSpeedControl(){
        // Checks run in order and the first failing rule hides the control. A failing pass check
        // for this course or the global hidden-pass rule needs passYn "N" or "n". After that, the
        // course must allow play-rate changes and the lesson must not be compulsory study.
        if(CompanyCustomAction.isPassCheckCourse(courseCd))
        {
            if("N".equals(passYn) || "n".equals(passYn))
            {
                return false;
            }
        }

        if(CompanyCustomAction.isHiddenPassCheckPlayRate())
        {
            if("N".equals(passYn) || "n".equals(passYn))
            {
                return false;
            }
        }

        if(!CompanyCustomAction.isEnablePlayRate(courseCd))
        {
            return false;
        }

        if(isCompulsionStudy)
            return false;
        else
            return true;
    }

	/**
	 * -1 means no start row has been stored yet. A positive value is the row id returned by
	 * SetStartPlayLogCourse.
	 */
	public long playLogNo = -1;
	/**
	 * Keeps a start log whose insert failed, so EndPlayLog can retry it or end it without a row
	 * id.
	 */
	public PlayLogCourseModel pendingPlayLog = null;
	@Override
	public void StartPlayLog(int startSec, String guidStudy, long startTimeMillis, String movie_path, float playSpeed) {
        // 플레이로그를 기록하지 않게 요청이 들어온 경우
        if("N".equals(savePlayLogYn) || "n".equals(savePlayLogYn)) {
            return;
        }
            PlayLogCourseModel playLogCourseModel = new PlayLogCourseModel();
            int start_sec = startSec;
            FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + startSec);

            playLogCourseModel.course_cd = courseCd;
            playLogCourseModel.chapter_no = chapterNo;
            playLogCourseModel.frame_no = frameNo;
            playLogCourseModel.take_course_seq = takeCourseSeq;
            playLogCourseModel.user_id = userId;
             playLogCourseModel.reg_ip = Utilities.getLocalIpAddress();
             if(TextUtils.isEmpty(playLogCourseModel.reg_ip))
				 playLogCourseModel.reg_ip = "0";
            playLogCourseModel.start_date = m_SqlManager.GetCurrentTime();
            playLogCourseModel.start_sec = start_sec;
            // A new upper-case random UUID per start identifies this log row when it is synced.
            playLogCourseModel.sync_guid = UUID.randomUUID().toString().toUpperCase();
            playLogCourseModel.study_guid = guidStudy;
			playLogCourseModel.synced = 0;
			playLogCourseModel.movie_path = movie_path;

             // A result of 0 or less means the insert failed. The model is then kept as pending,
             // and playLogNo keeps that non-positive value.
             playLogNo = m_SqlManager.SetStartPlayLogCourse(playLogCourseModel);

            if(playLogNo <= 0) {
                pendingPlayLog = playLogCourseModel;
            }
	}

	public final void requestOverlapCheck() {
		// 중복 수강을 체크하는 페이지를 실제 서버일 경우에만 수행(테스트서버에선 수행하지 않음)
		if(DeviceInfo.isLocalIp(activity))
			return;

		// Sends the overlap check only on the real server and when isCourseOverlap is set. The
		// reply arrives asynchronously in onResponse, so overlapStudy is not updated on return.
		if(DomainAddress.isRealServer() && isCourseOverlap) {
			String url = DomainAddress.getUrlMoc(activity) + "/api.aspx";
			String params = String.format("action=CoursePlayerOverlapCheck&user_id=%s&guid=%s", userId, overlapData);
			new Call(url + "?" + params).call(this);
		}
	}

	/**
	 * Expects exactly five slash-separated fields: course code, take-course sequence, chapter,
	 * frame number and user id. For example, "C1/12/3/4/u" sets takeCourseSeq 12 and frameNo 4. A
	 * non-numeric second or fourth field makes Integer.parseInt throw NumberFormatException.
	 */
	public final boolean parseDefaultInfo(String param) {
		if(TextUtils.isEmpty(param))
			return false;

		String splitStr[] = param.split("/");
		if(splitStr.length != 5)
			return false;

		courseCd = splitStr[0];
		takeCourseSeq = Integer.parseInt(splitStr[1]);
		chapterNo = splitStr[2];
		frameNo = Integer.parseInt(splitStr[3]);
		userId = splitStr[4];

		return true;
	}

	/**
	 * Sends a request only when title is empty. The title is set later, from the JSON "Title"
	 * value, when the reply arrives; if the reply is not JSON, title stays empty and the error
	 * code is logged.
	 */
	public final void requestIndexTitle() {
		if(TextUtils.isEmpty(title)) {
			String url = DomainAddress.getUrlMoc(activity) + "/Fensaza_Player/Android.aspx?";
			String params = String.format("action=GetIndexNm&courseCd=%s&chapterNo=%s&frameNo=%s", courseCd, chapterNo, frameNo);

			Call call = new Call(url + params);
			call.call(new Callback() {
				@Override
				public void onResponse(Call call, int errorCode, Response response) {
					String strTitle = "";
					if (response == null || !(response instanceof JsonResponse)) {
						FensazaLog.get(m_ParentActivity).d(getTag(), "request title fail. error code : " + errorCode);
					} else {
						JsonResponse json = (JsonResponse) response;
						strTitle = json.getString("Title");
						title = strTitle;
					}
				}
			});
		}
	}

	/**
	 * Copies the intent-derived fields into a CoursePlayData so the lesson can be rebuilt without
	 * reading the intent again.
	 */
	@Override
	public StudyPlayData getSavingPlayData() {
		CoursePlayData data = new CoursePlayData();
		data.title = title;
		data.contentsUrl = contentsUrl;
		data.progressRestrictionYn = progressRestrictionYn;
		data.courseName = courseName;
		data.indexName = indexName;
		data.indexNo = indexNo;
		data.lastViewSec = lastViewSec;
		data.studySec = studySec;
		data.passYn = passYn;
		data.studyEndDate = studyEndDate;
		data.localFilePath = localFilePath;
		data.externalMemory = externalMemory;
		data.isCompulsionStudy = isCompulsionStudy;
		data.progressControlCustom = progressControlCustom;

		return data;
	}

	@Override
	public String getFrameHtmlUrl(String alertMsg) {
		return "";
	}

	@Override
	public void restoreSavedPlayData(StudyPlayData data) {
		// The cast requires a CoursePlayData, such as the one from getSavingPlayData; any other
		// StudyPlayData subtype throws ClassCastException.
		CoursePlayData dataStudy = (CoursePlayData)data;

		title = dataStudy.title;
		contentsUrl = dataStudy.contentsUrl;
		progressRestrictionYn = dataStudy.progressRestrictionYn;
		courseName = dataStudy.courseName;
		indexName = dataStudy.indexName;
		indexNo = dataStudy.indexNo;
		lastViewSec = dataStudy.lastViewSec;
		studySec = dataStudy.studySec;
		passYn = dataStudy.passYn;
		studyEndDate = dataStudy.studyEndDate;
		localFilePath = dataStudy.localFilePath;
		externalMemory = dataStudy.externalMemory;
		isCompulsionStudy = dataStudy.isCompulsionStudy;

		// The download record and subtitle tool are not part of the saved data, so they are
		// rebuilt from the restored identifiers.
		downStudyIndex = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);

		subtitleTool = new SubtitleTool(courseCd, chapterNo, frameNo);
	}

    @Override
	public FrameContentType setPrevVideo(boolean isDirectCall) {
		return FrameContentType.NONE;
	}
	@Override
	public FrameContentType setNextVideo(boolean isAutomaticCall, boolean isQuizUse, String strJson) {
		return FrameContentType.NONE;
	}

	@Override
	public boolean loadVideo(int loadVideoType, String contentsUrl, int lastViewSec) {
		return false;
	}

	@Override
	public DirectionButtonType showDirectionButton() {
		return DirectionButtonType.NONE;
	}

	@Override
	public boolean hasNextVideo() {
		return false;
	}

	@Override
	public void onResponse(Call call, int errorCode, Response response) {
		if ( response instanceof JsonResponse) {
            FensazaLog.get(m_ParentActivity).d("TEST", "url : "+call.getUrl());
			JsonResponse json = (JsonResponse) response;
			overlapStudy = json.getInt("ResultCode") == 0;
			overlapData = json.getString("Data");
		}else {
            FensazaLog.get(m_ParentActivity).d("TEST", "response : "+String.valueOf(response));
            FensazaLog.get(m_ParentActivity).d("TEST", "isOverlapStudy : "+overlapStudy);
		}
	}

	@Override
	public boolean isMultiVideo() {
		return false;
	}

	@Override
	public void requestQuizMissing(Callback callback) {
		// Fills the inherited quiz_missing_url template with course code, take-course sequence,
		// chapter, frame number as a string, and user id, then runs it with the caller's callback.
		Call call = new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, String.valueOf(frameNo), userId));
		call.call(callback);
	}

	@Override
	public String getPromiseUrl() {
		return String.format(promise_url, takeCourseSeq, courseCd);
	}

	@Override
	public Call getCallCheckRefundProgress()
	{
		// Only builds the GET call for the study-seconds check; the caller is responsible for
		// running it and reading the result.
		String url = String.format(DomainAddress.getUrlMoc(m_ParentActivity) + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s", courseCd, takeCourseSeq, chapterNo);
		Call call = new Call(url);
		call.setMethod("GET").setRequestType("application/x-www-form-urlencoded");
		return call;
	}

	@Override
	public FrameContentType getFrameContentType() {
		return FrameContentType.NONE;
	}

	@Override
	public float getDefaultRate() {
		return CompanyCustomAction.getStartRate(courseCd);
	}

	@Override
	public float getMinSpeedRate() {
		return CompanyCustomAction.getPlayerMinRate();
	}

	@Override
	public float getMaxSpeedRate() {
		// A negative per-course maximum means the course sets none, so the player-wide maximum
		// applies instead.
		float rate = CompanyCustomAction.getMaxRate(courseCd);
		if(rate < 0)
			rate = CompanyCustomAction.getPlayerMaxRate();
		return rate;
	}

	@Override
	public int getTotalViewSec() {
		// Returns the study_sec value from the intent, or the restored one, rather than a database
		// total.
		return studySec;
	}

	@Override
	public int getMaxViewSec() {
		// Reads the furthest position recorded locally for this frame, using the same keys as
		// GetLastViewSec.
		return m_SqlManager.GetLocalDBCourseMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
	}

	@Override
	public int getMobileTotalViewSec() {
		// Unlike getMaxViewSec, no frame number is passed here, so the total is per chapter.
		return m_SqlManager.GetLocalDBCourseMobileTotalViewSec(courseCd, takeCourseSeq, chapterNo, userId);
	}

	@Override
	public String getQuizUrl() {
		return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId);
	}

	@Override
	public String getAlertMessage(){
		// Only this one course gets a fixed confirm-to-continue prompt; every other course returns
		// null.
		if(courseCd.equals("HLSC39181")){
			return "영상을 계속 보시려면 확인을 눌러주세요.";
		}

		return null;
	}

	@Override
	public long getAlertSec(){
		if(courseCd.equals("HLSC39181") && passYn.equals("N")) {
			// Gives 5 * 60 = 300 seconds before the alert, only for this course and only while
			// passYn is exactly "N". Otherwise 0 is returned.
			return 5 * 60;
		}
		return 0;
	}

	@Override
	public int getAlertShowType(){
		if(courseCd.equals("HLSC39181")){
			return 1;
		}
		return 0;
	}

	@Override
	public Boolean getAlertRepeatYN(){
		// This course's alert does not repeat, while all other courses return true.
		if(courseCd.equals("HLSC39181")){
			return false;
		}
		return true;
	}
}
