/*
 * Abstract base for player models, which the player drives through one common API: resume
 * position, speed limits, play-log start and end, subtitles, video navigation, quiz and promise
 * URLs, and saving and restoring state. The constructor stores the host Activity and opens a
 * SQLiteManager on it. It also makes the relative URL templates absolute with domain prefixes from
 * DomainAddress. Subclasses fill those templates with String.format, so argument order and types
 * must follow each template's placeholders. The base also holds shared state such as the title,
 * mark list and alert flags.
 */
package fensaza.player.model;

import android.app.Activity;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.ArrayList;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

/**
 * 플레이어 모델 기반 클래스
 *
 */
public abstract class PlayerModelBase {
    public Activity m_ParentActivity;
    public SQLiteManager m_SqlManager;
    /**
     * Placeholders in order: course code (%s), take-course sequence (%d), chapter (%s), frame
     * number (%d), user id (%s); the study domain is prepended in the constructor.
     */
    public String quiz_url = "/study/module/page/accidentquiz.aspx?coursecd=%s&takecourseseq=%d&chapterno=%s&frameno=%d&userid=%s";
    public String frame_html_url = "/GateWayForCookie.aspx";
    /**
     * Unlike quiz_url, the frame number here is a %s, so callers pass it as a String.
     */
    public String quiz_missing_url = "/quiz/AccidentQuizInsert/AccidentQuizMissing?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s&user_id=%s";
    public String promise_info_url = "/Custom/Popup3823/GetEduPromiseInfo?take_course_seq=%d&course_cd=%s";
    /**
     * Takes the sequence as %d before the course code as %s.
     */
    public String promise_url = "/My/Popup/Popup_3823.aspx?take_course_seq=%d&course_cd=%s";
    public StudyPlayData playData;
    public String title = "";
    public boolean isCourseOverlap = true;
    public ArrayList<MarkDataModel> m_arMarkList; //마크 정보
    public MarkDataModel m_CurMarkData;
    public boolean isAlertAlreadyShown = false;
    public int alertShowType = 0;

    public PlayerModelBase(Activity parent) {
        m_ParentActivity = parent;
        m_SqlManager = new SQLiteManager(parent);

        // Each field starts as a relative path and is prefixed once per instance, so formatting
        // must wait until construction has finished.
        quiz_url = DomainAddress.getUrlStudy(m_ParentActivity) + quiz_url;
        frame_html_url = DomainAddress.getUrlStudy(m_ParentActivity) + frame_html_url;
        quiz_missing_url = DomainAddress.getUrlApi(m_ParentActivity) + quiz_missing_url;
        promise_info_url = DomainAddress.getUrlApi(m_ParentActivity) + promise_info_url;
        promise_url = DomainAddress.getUrlMLC(m_ParentActivity) + promise_url;
    }

    public abstract String getAlertMessage();

    public abstract int getAlertShowType();

    public abstract Boolean getAlertRepeatYN();

    public abstract void CheckOverlapStudy();

    public abstract Call getCallCheckRefundProgress();

    public abstract boolean CheckOverlapStudyRestriction();

    public abstract boolean CheckProgressRestriction();

    public abstract void EndPlayLog(int min_end_sec);

    public abstract float getDefaultRate();

    public abstract FrameContentType getFrameContentType();

    public abstract String getFrameHtmlUrl(String indexNo);

    public abstract int GetLastViewSec();

    public abstract long getAlertSec();

    /**
     * Maps a pass percentage to a speed ceiling in steps of 0.1, lower for higher percentages: 80
     * falls in 77–83 and returns 1.2, and 95 returns 1.0. Anything below 67, and also values above
     * 100 or below 0, fall through to 1.5.
     */
    public float getMaxByPassPercent(int pass_percent) {
        if (pass_percent >= 92 && pass_percent <= 100) {       // 92~100%
            return 1.0F;                                    // 패스구간
        } else if (pass_percent >= 84 && pass_percent <= 91) { // 84~91%
            return 1.1F;                                    // 패스구간
        } else if (pass_percent >= 77 && pass_percent <= 83) { // 77~83%
            return 1.2F;                                    // 패스구간
        } else if (pass_percent >= 72 && pass_percent <= 76) { // 72~76%
            return 1.3F;                                    // 패스구간
        } else if (pass_percent >= 67 && pass_percent <= 71) { // 67~71%
            return 1.4F;                                    // 패스구간
        } else {                                            // 66% 이하
            return 1.5F;                                    // 패스구간
        }
    }

    public abstract float getMaxSpeedRate();

    public abstract int getMaxViewSec();

    public abstract float getMinSpeedRate();

    public abstract int getMobileTotalViewSec();

    public abstract String getPromiseUrl();

    public abstract String getQuizUrl();

    public abstract StudyPlayData getSavingPlayData();

    public abstract String getSubtitle(long posInMillis);

    public abstract int getTotalViewSec();

    public abstract FrameContentType setNextVideo(boolean willAutoPlay, boolean isNextFloated, String condition);

    public abstract FrameContentType setPrevVideo(boolean willAutoPlay);

    public abstract boolean HasPpt();

    public abstract boolean hasSubtitle(); //서브타이틀이 있는지 여부

    public abstract boolean IsOverlapStudy();

    public abstract boolean isMultiVideo();

    public abstract boolean hasNextVideo();

    public abstract boolean loadVideo(int moduleNo, String moduleName, int pos);

    public abstract void requestQuizMissing(Callback callback);

    public abstract void restoreSavedPlayData(StudyPlayData data);

    public abstract void SavePlayLogProgress();

    public abstract boolean ShowSpeedControl();

    /**
     * PlayerOGModel pairs this with EndPlayLog, which closes the row started here and clamps its
     * end to the logged start.
     */
    public abstract void StartPlayLog(int startSec, String studyGuid, long videoTotal, String filePath, float startRate);

    public abstract String GetPlayerUrl();

    public abstract DirectionButtonType showDirectionButton();
}
