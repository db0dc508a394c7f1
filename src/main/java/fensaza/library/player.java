/*
 * Turns player links into playback: it parses a link into the shared PlayData or SangSangData
 * fields, checks the local download record, fetches play details from the server, refreshes the
 * local SQLite rows and launches a player screen or floating service. PlayerStep1, PlayOnApp and
 * SangSangStep1 parse the link, then either call a request method at once (a downloaded file
 * exists) or go through playWithNetworkCheck, which may show a dialog first. The request methods
 * read only instance fields, so a parse must fill those fields before any of them runs. For three
 * course and chapter pairs, PlayerStep1 first fetches pledge data through requestEduPromise and
 * runs again from its callback.
 */
package fensaza.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.model.DrmDownloadInfo;
import fensaza.net.model.VideoInfo;
import fensaza.player.PipPlayerService;
import fensaza.player.PlayerActivity;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.enums.ContentsType;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.model.jsons.ResultListMap;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one playback request. The same instance is reused, so each parse overwrites
 * commonData or commonSangSangData, and fields a link does not carry keep their earlier values.
 */
public class player {

    /**
     * Course-play fields parsed from a link, plus server values added later. It is an inner class,
     * so each instance is tied to its player; all fields start as "" except appPlayCode, which
     * starts as null.
     */
    public class PlayData
    {
        /**
         * Set only by PlayOnApp; it stays null on the PlayerStep1 path.
         */
        public String appPlayCode;
        public String courseCd = "";
        public String takeCourseSeq = "";
        /**
         * Kept as a string so leading zeros survive; PlayerStep1 compares it against values such
         * as "0105".
         */
        public String chapterNo = "";
        public String frameNo = "";
        public String subCode = "";
        public String processCd = "";
        public String processYear = "";
        public String processTerm = "";
        public String progressNo = "";
        public String indexNo = "";
        /**
         * Taken from the sixth link segment and "Y" when that segment is absent; passed to the
         * player as save_progress_yn.
         */
        public String saveProgressYn = "";
        public String contentsUrl = "";
        public String indexTitle = "";
        /**
         * Filled by requestEduPromise in upper case and forwarded as an extra by
         * requestPlayCourseInfo; it stays "" when no lookup ran or the lookup failed.
         */
        public String eduPromiseSubmitYn = "";
        public String openSec = "";
    }

    /**
     * Microlearning-play fields parsed by SangSangStep1 and used to build the PlayImagineInfo
     * request and the player extras.
     */
    public class SangSangData
    {
        public int contractNo = 0;
        public int contentsSeq = 0;
        public String goodsId = "";
        public String seGoodsId = "";
        /**
         * Set only when the link has a fifth segment; otherwise it keeps the value from the
         * previous link.
         */
        public String callbackArg = "";
        public String callbackName = "";
        /**
         * True when the sixth segment is "y" or "Y". It selects the alternate playerType value and
         * rules out the new microlearning player.
         */
        public boolean isSam = false;
        public int samStudyContentsSeq = 0;
    }

    /**
     * Used for toasts, dialogs, services and activity starts. When it is an Activity, the new
     * microlearning player is started for a result with REQCD_NEW_PLAYER.
     */
    public Context context;
    public String userId;
    /**
     * Set to "refresh" by the Confirm methods and handed out once by CheckAction.
     */
    public String actionNm = "";
    /**
     * Kept as a string but parsed with Integer.parseInt for the imagine request. Only
     * ConfirmSangSangDrmPlayer reloads it from LoginPreference; the other paths use whatever value
     * it already holds.
     */
    public String companySeq = "0";
    public PlayData commonData;
    public SangSangData commonSangSangData;
    /**
     * At most one dialog is kept; showProgressDialog does nothing while this is non-null, and
     * dismissProgressDialog clears it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Created from the application context, so it does not hold a reference to an Activity.
     */
    public SQLiteManager database;
    /**
     * The link PlayerStep1 parked while the pledge lookup runs; requestEduPromise replays it once
     * and clears it.
     */
    private String pendingStep1Url = null;
    /**
     * Lets the replayed PlayerStep1 call skip the pledge lookup. It is cleared again right away,
     * so the next play of those chapters queries the server again.
     */
    private boolean eduPromiseReady = false;

    /**
     * Request code for starting PlayerActivity for a result when the context is an Activity.
     */
    public static final int REQCD_NEW_PLAYER = 8448;

    /**
     * Selects which request method runs after the network check. ONLINE and MODULAR both end in
     * requestPlayCourseInfo.
     */
    public enum PlayType {
        ONLINE, MODULAR, MICROLEARNING, PLAY_ON_APP;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static PlayType[] getAllTypes() {
            return new PlayType[] { ONLINE, MODULAR, MICROLEARNING, PLAY_ON_APP };
        }
    }

    /**
     * Creates a new instance.
     * @param act context
     * @param mem_id member Id
     */
    public player(Context act, String mem_id)
    {
        // Each instance keeps the caller's context for UI work; the database helper uses only the
        // application context.
        context = act;
        userId = mem_id;
        commonData = new PlayData();
        commonSangSangData = new SangSangData();
        database = new SQLiteManager(act.getApplicationContext());
    }

    /**
     * Static entry point to requestDrmDownloadInfo; the dialog listener in playWithNetworkCheck
     * calls these wrappers with player.this.
     */
    public static void runDrmDownloadInfo(player target)
    {
        target.requestDrmDownloadInfo();
    }

    public static void runImagineInfo(player target)
    {
        target.requestImagineInfo();
    }

    public static void runPlayCourseInfo(player target)
    {
        target.requestPlayCourseInfo();
    }

    /**
     * Static entry point to dismissProgressDialog for callers that hold only a player reference.
     */
    public static void closeProgressDialog(player target)
    {
        target.dismissProgressDialog();
    }

    /**
     * Each call returns a new mapper from getMapper; no mapper is shared.
     */
    public static ObjectMapper mapperOf(player target)
    {
        return target.getMapper();
    }

    public static SQLiteManager databaseOf(player target)
    {
        return target.database;
    }

    /**
     * Returns action name and reset action name.
     * @return action name
     */
    public String CheckAction()
    {
        // Read-and-clear: the first call after a Confirm method returns "refresh", and any later
        // call returns "" until another Confirm runs.
        String actionTmp = actionNm;
        actionNm = "";

        return actionTmp;
    }

    /**
     * Starts DRM playback and sets the action name to refresh.
     * @param url url
     */
    public void ConfirmDrmPlayer(String url)
    {
        // actionNm is set after PlayerStep1 returns, even when PlayerStep1 returned early on a
        // short link or to wait for the pledge lookup.
        PlayerStep1(url);
        actionNm = "refresh";
    }

    /**
     * 앱플레이 드로이드
     *
     * @param url String
     * @param downloadIndex int
     */
    public void ConfirmDrmPlayerOnApp(String url, int downloadIndex)
    {
        // downloadIndex is handed to PlayOnApp unchanged; the refresh flag is set whichever branch
        // PlayOnApp took.
        PlayOnApp(url, downloadIndex);
        actionNm = "refresh";
    }

    /**
     * Confirm drm player.
     * @param url url
     */
    public void ConfirmSangSangDrmPlayer(String url)
    {
        // companySeq is refreshed here because requestImagineInfo builds its URL and extras from
        // it.
        LoginPreference loginPref = new LoginPreference(context);
        companySeq = String.valueOf(loginPref.getCompanySeq());
        SangSangStep1(url);
        actionNm = "refresh";
    }

    /**
     * 앱플레이
     *
     * @param url String
     * @param downloadIndex int
     */
    public void PlayOnApp(String url, int downloadIndex)
    {
        String optUrl = url.replace("htmlplayonapp://", "").replaceAll("'", "").replaceAll("\"", "");
        String[] optArr = optUrl.split("/");

        commonData.appPlayCode = optArr[0];
        commonData.processCd = optArr[1];
        commonData.processYear = optArr[2];
        commonData.processTerm = optArr[3];
        commonData.progressNo = optArr[4];
        commonData.courseCd = optArr[5];
        commonData.takeCourseSeq = optArr[6];
        commonData.chapterNo = optArr[7];
        commonData.frameNo = optArr[8];
        commonData.indexNo = optArr[9];

        SQLiteManager db = new SQLiteManager(context);
        // Looks up the local download row for this enrollment and chapter. Its download_complete
        // flag decides whether a stored file is considered at all.
        StudyIndexModel model = db.GetDownStudyIndexData(Integer.valueOf(commonData.takeCourseSeq).intValue(), commonData.chapterNo);

        // A row that is not marked complete always goes through the network check before the
        // server request.
        if("Y".equalsIgnoreCase(model.download_complete) == false)
        {
            playWithNetworkCheck(PlayType.PLAY_ON_APP);
            return;
        }

        // The download path is keyed by takeCourseSeq and chapterNo, the same key
        // requestPlayCourseInfo uses.
        String filePathName = Utilities.getDownloadPullPath(context, commonData.takeCourseSeq, commonData.chapterNo);
        File file =  new File(filePathName);

        // A stored file skips the network check and its dialogs. Only the toast is shown before
        // the info request.
        if(file.exists() == true)
        {
            Toast.makeText(context, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
            requestDrmDownloadInfo();
        }
        else
        {
            // Marked complete but the file is gone, so the play is treated as online and checked
            // against the network settings.
            playWithNetworkCheck(PlayType.PLAY_ON_APP);
        }
    }

    /**
     * Play step 1.
     *
     * @param url  drm url
     */
    public void PlayerStep1(String url)
    {
        String optUrl = url.replace("drmplay://", "").replace("player://", "").replaceAll("'", "").replaceAll("\"", "");
        String[] optArr = optUrl.split("/");
        if(optArr.length < 4) {
            return;
        }

        commonData.courseCd = optArr[0].toUpperCase();
        commonData.takeCourseSeq = optArr[1];
        commonData.chapterNo = optArr[2];
        commonData.frameNo = optArr[3];
        // When the fifth segment is absent, subCode keeps the value from an earlier call on this
        // instance.
        if(optArr.length > 4) { commonData.subCode = optArr[4]; }

        String liveStudyYn = "Y";
        if(optArr.length > 5) { liveStudyYn = optArr[5]; }
        commonData.saveProgressYn = liveStudyYn;

        // 교육 서약 정보를 조회하는 과정
        if((commonData.courseCd.equals("HLSC34151") && commonData.chapterNo.equals("0105")) ||
                (commonData.courseCd.equals("HLSC34152") && commonData.chapterNo.equals("0106")) ||
                (commonData.courseCd.equals("HLSC34607") && commonData.chapterNo.equals("0102")))
        {
            // On the first pass the link is parked and the method returns; the pledge callback
            // sets eduPromiseReady and calls this method again with the same link, which parses it
            // again and continues below.
            if(eduPromiseReady == false) {
                pendingStep1Url = url;
                requestEduPromise(commonData.takeCourseSeq, commonData.courseCd);
                return;
            }
            // Consumed here, so only the replayed call skips the lookup.
            eduPromiseReady = false;
        }

        SQLiteManager db = new SQLiteManager(context);
        StudyIndexModel model = db.GetDownStudyIndexData(Integer.valueOf(commonData.takeCourseSeq).intValue(), commonData.chapterNo);

        // Same decision as in PlayOnApp, but the online case uses PlayType.ONLINE and ends in
        // requestPlayCourseInfo.
        if("Y".equalsIgnoreCase(model.download_complete) == false)
        {
            playWithNetworkCheck(PlayType.ONLINE);
            return;
        }

        String filePathName = Utilities.getDownloadPullPath(context, commonData.takeCourseSeq, commonData.chapterNo);
        File file =  new File(filePathName);

        if(file.exists() == true)
        {
            Toast.makeText(context, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
            requestPlayCourseInfo();
        }
        else
        {
            playWithNetworkCheck(PlayType.ONLINE);
        }
    }

    /**
     * Play step 1.
     * @param url url
     */
    public void SangSangStep1(String url)
    {
        String optUrl = url.replace("sangsangdrmplayer://", "").replace("sangsangplayer://", "").replaceAll("'", "").replaceAll("\"", "");
        String[] optArr = optUrl.split("/");

        commonSangSangData.contractNo = Integer.parseInt(optArr[0]);
        commonSangSangData.contentsSeq = Integer.parseInt(optArr[1]);
        commonSangSangData.goodsId = optArr[2].toUpperCase();
        if(optArr.length > 3) { commonSangSangData.seGoodsId = optArr[3].toUpperCase(); }
        else{commonSangSangData.seGoodsId = commonSangSangData.goodsId;}

        if(optArr.length > 4) { commonSangSangData.callbackArg = optArr[4]; }
        // callbackName always mirrors callbackArg, including a value left over from an earlier
        // link.
        commonSangSangData.callbackName = commonSangSangData.callbackArg;

        String samYn = "N";
        String samStudyContentsSeq = "0";
        // The sam fields are read only when both the sixth and seventh segments exist; a link with
        // exactly six segments keeps the defaults "N" and "0".
        if(optArr.length > 6)
        {
            samYn = optArr[5];
            samStudyContentsSeq = optArr[6];
        }

        commonSangSangData.isSam = "y".equals(samYn) || "Y".equals(samYn);
        // Zero means no sam content. requestImagineInfo adds the sam_study_contents_seq extra and
        // positionPopup only when this is above zero.
        commonSangSangData.samStudyContentsSeq = Integer.valueOf(samStudyContentsSeq);

        SQLiteManager db = new SQLiteManager(context);
        // The microlearning download row is keyed by goodsId and contentsSeq, not by enrollment.
        StudySangSangModel model = db.GetDownStudySangSangData(commonSangSangData.goodsId, commonSangSangData.contentsSeq);

        if("Y".equalsIgnoreCase(model.download_complete) == false)
        {
            playWithNetworkCheck(PlayType.MICROLEARNING);
            return;
        }

        // The file path is keyed by userId and contentsSeq, matching the path requestImagineInfo
        // passes to the player.
        String filePathName = Utilities.getDownloadPullPath(context, userId, String.valueOf(commonSangSangData.contentsSeq));
        File file =  new File(filePathName);

        if(file.exists() == true)
        {
            Toast.makeText(context, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
            requestImagineInfo();
        }
        else
        {
            playWithNetworkCheck(PlayType.MICROLEARNING);
        }
    }

    /**
     * 앱플레이 정보 호출
     */
    public final void requestDrmDownloadInfo() {

        // The local time of the request is captured before the network call and passed to the
        // player as studyStartFirstDay.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = Calendar.getInstance().getTime();
        final String studyStartFirstDay = dateFormat.format(date);

        String url = String.format("%s/Fensaza_Player/Android.aspx?action=DrmDownloadInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s",
                DomainAddress.getUrlMoc(context),
                commonData.courseCd,
                commonData.takeCourseSeq,
                commonData.chapterNo);

        // Everything below runs in the response callback and reads commonData then, so a parse
        // that runs before the response arrives changes the extras.
        new Call(url).call(new Callback() {

            @Override
            public void onResponse(Call call, int code, Response response) {

                // isStart records whether the player was launched, and ex records any parse or
                // transport exception. Together they pick one of the three log entries at the end.
                DrmDownloadInfo drmDownloadInfo = null;
                boolean isStart = false;
                Exception ex = null;

                Map<String, String> params = new HashMap<>();
                // The response code is logged with every outcome.
                params.put("errorCode", String.valueOf(code));

                try {
                    // Unknown JSON properties are ignored by the mapper. Any parse failure leaves
                    // drmDownloadInfo null, so the failure toast is shown and ex holds the cause.
                    drmDownloadInfo = getMapper().readValue(response.toString().getBytes(), DrmDownloadInfo.class);
                }
                catch (JsonParseException e)
                {
                    ex = e;
                    e.printStackTrace();
                }
                catch (JsonMappingException e)
                {
                    ex = e;
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    ex = e;
                    e.printStackTrace();
                }

                // Playback needs the whole chain down to the video list; any null link in it ends
                // in the failure toast.
                if (drmDownloadInfo != null &&
                    drmDownloadInfo.module_drm != null &&
                    drmDownloadInfo.module_drm.videos != null) {


                    // Saves the enrollment summary before the per-video rows, on a helper made
                    // from the caller's context.
                    SQLiteManager db = new SQLiteManager(context);
                    TakeCourseModel takeCourse = new TakeCourseModel();
                    takeCourse.take_course_seq = drmDownloadInfo.take_course_seq;
                    takeCourse.course_cd = drmDownloadInfo.course_cd;
                    takeCourse.course_nm = drmDownloadInfo.course_nm;
                    takeCourse.study_end_date = drmDownloadInfo.study_end_date;
                    takeCourse.compulsion_study_type = drmDownloadInfo.compulsion_study_type;
                    db.SetDownTakeCourseData(takeCourse);

                    // Writes one index row per video, each marked download_complete "N", with the
                    // position fields taken from the response.
                    for (VideoInfo videoInfo : drmDownloadInfo.module_drm.videos) {

                        StudyIndexModel model = new StudyIndexModel();

                        model.take_course_seq = drmDownloadInfo.take_course_seq;
                        model.chapter_no = drmDownloadInfo.chapter_no;
                        model.index_no = drmDownloadInfo.index_no;
                        model.index_nm = drmDownloadInfo.index_nm;
                        model.max_mark_sec = 0;
                        model.study_sec = drmDownloadInfo.module_drm.study_sec;
                        model.last_view_sec = videoInfo.last_view_sec;
                        model.full_path = videoInfo.mov_path;
                        model.external_memory = "";
                        model.frame_no = videoInfo.frame_no;
                        model.user_id = drmDownloadInfo.user_id;
                        model.pass_yn = drmDownloadInfo.module_drm.pass_yn;
                        model.current_study_frame = drmDownloadInfo.module_drm.current_study_frame;
                        model.total_frame_count = drmDownloadInfo.module_drm.total_frame_count;
                        model.assembly_type = drmDownloadInfo.assembly_type;
                        model.download_complete = "N";
                        model.frame_type = videoInfo.frame_type;

                        // Only the frame the learner is currently on keeps its last position as
                        // max_view_sec. For example, with current_study_frame 3, frame 3 gets its
                        // last_view_sec and every other frame gets 0.
                        if (model.current_study_frame == model.frame_no)
                        {
                            model.max_view_sec = model.last_view_sec;
                        }
                        else
                        {
                            model.max_view_sec = 0;
                        }

                        // A non-empty path ending in ".mp4" is a movie frame; an empty path or any
                        // other ending is stored as "etc".
                        if (TextUtils.isEmpty(videoInfo.mov_path) == false && videoInfo.mov_path.endsWith(".mp4") == true)
                        {
                            model.frame_content_type = "movie";
                        }
                        else
                        {
                            model.frame_content_type = "etc";
                        }

                        db.SetDownHtmlModuleIndexData(model);
                    }

                        int currentFrame = drmDownloadInfo.module_drm.current_study_frame;

                        // A passed course at its last frame restarts at frame 1. For example,
                        // pass_yn "Y" with current frame 5 of 5 gives frame 1, while pass_yn "N"
                        // at frame 5 of 5 stays at 5.
                        if ("y".equals(drmDownloadInfo.module_drm.pass_yn.toLowerCase()) && drmDownloadInfo.module_drm.current_study_frame == drmDownloadInfo.module_drm.total_frame_count)
                        {
                            currentFrame = 1; // 전체 영상 합격이면 1번 영상부터 재생(비합격일 경우 마지막으로 보던 영상까지 재생)
                        }

                        // A current frame of zero or less is treated as a failed response and no
                        // player starts.
                        if (currentFrame > 0) {

                            Intent intent = new Intent(context, FensazaStwPlayerActivity.class);
                            // REORDER_TO_FRONT brings an existing player activity forward instead
                            // of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            intent.putExtra("playerType", "htmlonapp");
                            intent.putExtra("courseCd", commonData.courseCd);
                            intent.putExtra("takeCourseSeq", commonData.takeCourseSeq);
                            intent.putExtra("chapterNo", commonData.chapterNo);
                            intent.putExtra("currentFrame", currentFrame);
                            intent.putExtra("userId", userId);
                            intent.putExtra("companySeq", companySeq);
                            intent.putExtra("processCd", commonData.processCd);
                            intent.putExtra("processYear", commonData.processYear);
                            intent.putExtra("processTerm", commonData.processTerm);
                            intent.putExtra("progressNo", commonData.progressNo);
                            intent.putExtra("indexNo", commonData.indexNo);
                            intent.putExtra("studyStartFirstDay", studyStartFirstDay);
                            // positionPopup is always set on this path.
                            intent.putExtra("positionPopup", true);
                            context.startActivity(intent);

                            isStart = true;
                        }
                        else
                        {
                            Toast.makeText(context, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
                        }
                }
                else
                {
                    Toast.makeText(context, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
                }

                // A transport error replaces any parse exception as the logged cause.
                if (response instanceof ErrorResponse) {
                    ex = ((ErrorResponse) response).getException();
                }

                // A launch logs at debug level; a failure without an exception logs a warning with
                // the call and response; a failure with an exception logs the exception and adds
                // the URL to params.
                if (isStart) {
                    LogSendManager.sendLog(context, "_DEBUG_", "PlayCourseInfo_\ud638\ucd9c", "B2B_API_CallPlayCourseInfo", call, response, params);
                }
                else if (ex == null) {
                    LogSendManager.sendLog(context, "_WARN_", "PlayCourseInfo_\ud638\ucd9c(\uc2e4\ud328)", "B2B_API_WarnPlayCourseInfo", call, response, params);
                }
                else {
                    params.put("url", call.getUrl());
                    LogSendManager.sendLog(context, "_WARN_", "PlayCourseInfo_\ud638\ucd9c(\uc2e4\ud328)", "B2B_EXCEPTION_WarnConnException", ex, params);
                }
            }
        });
    }

    /**
     * 비정형 학습 정보를 가져온다.
     */
    public final void requestImagineInfo() {

        // Cancelable dialog. It is dismissed as the first step of the callback, so every outcome
        // closes it.
        showProgressDialog(context, context.getString(R.string.player_msg_request_info), true);

        // companySeq must parse as an integer here because of the %d placeholder.
        String url = String.format("%s/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s",
                DomainAddress.getUrlApi(context),
                userId,
                Integer.parseInt(companySeq),
                commonSangSangData.contractNo,
                commonSangSangData.contentsSeq,
                commonSangSangData.goodsId,
                commonSangSangData.seGoodsId);
        // The URL is written to the debug log only when not on the real server.
        if (!DomainAddress.isRealServer()){
            Log.d("TEST", "sangsang : "+ url);
        }
        new Call(url).call(new Callback() {

            @Override
            public void onResponse(Call call, int code, Response response) {

                dismissProgressDialog();

                Exception ex = null;
                Map<String, String> params = new HashMap<>();
                params.put("errorCode", String.valueOf(code));

                // Only a JsonResponse is read. An ErrorResponse only supplies the exception, and
                // any other response type ends in the debug log with nothing launched.
                if (response != null && response instanceof JsonResponse) {

                    try {

                        JSONObject jsonAddData = new JSONObject(response.toString());

                        // The play-control check runs only when both keys are present. Any
                        // can_play_yn other than "Y" shows the server message, or a default text
                        // when it is empty, and returns before logging.
                        if(jsonAddData.has("can_play_yn") == true && jsonAddData.has("return_msg") == true) {

                            if("Y".equals(jsonAddData.getString("can_play_yn")) == false) {
                                String returnMsg = jsonAddData.getString("return_msg");
                                if(TextUtils.isEmpty(returnMsg) == true) {
                                    returnMsg = context.getString(R.string.dialog_play_control_restricted_message);
                                }

                                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
                                builder.setMessage(returnMsg);
                                builder.setPositiveButton(R.string.button_ok, null);
                                builder.show();
                                return;
                            }
                        }

                        PlayerPreference pref = new PlayerPreference(context);
                        // Server fields the model does not declare are ignored.
                        ResultImagineListMap result = getMapper().readValue(response.toString().getBytes(), ResultImagineListMap.class);

                        //File
                        String filePathName = Utilities.getDownloadPullPath(context, userId, String.valueOf(commonSangSangData.contentsSeq));

                        //DB에 최신화된 내용으로 Update 처리
                        StudySangSangModel studyModel = database.GetDownStudyImagineModel(result, commonSangSangData.goodsId, Integer.parseInt(companySeq), commonSangSangData.contentsSeq, commonSangSangData.seGoodsId, commonSangSangData.contractNo, userId, filePathName);
                        studyModel.external_memory = Utilities.getExternalMemorySettingValue(context);

                        // The current row's download_complete is copied onto the new model so this
                        // update does not reset the download state.
                        StudySangSangModel model = database.GetDownStudySangSangData(commonSangSangData.goodsId, commonSangSangData.contentsSeq, studyModel.external_memory);
                        studyModel.download_complete = model.download_complete;

                        database.SetDownStudySangSangData(studyModel);

                        File file =  new File(filePathName);

                        // 어느 플레이어로 재생하든 끝나면 아래에서 로그를 남긴다.
                        startPlayer:
                        {
                            // The new player needs the preference on, a non-vertical ratio,
                            // Android 5.0 or later and a non-sam item; any other case uses the
                            // floating or full web player below.
                            if(pref.isUseNewMicrolearningPlayer() && !("V".equalsIgnoreCase(result.vod_ratio)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !commonSangSangData.isSam)
                            {
                                ContentsType contentsType = ContentsType.MICRO_LEARNING;

                                SangSangPlayData playData = new SangSangPlayData();
                                playData.userId = userId;
                                playData.companySeq = Integer.valueOf(companySeq);
                                playData.contentsSeq = commonSangSangData.contentsSeq;
                                playData.contractNo = commonSangSangData.contractNo;
                                playData.goodsId = commonSangSangData.goodsId;
                                playData.seGoodsId = commonSangSangData.seGoodsId;
                                playData.goodsName = result.goods_nm;
                                playData.contentsName = result.contents_nm;
                                playData.contentsUrl = result.contents_url;
                                playData.lastViewSec = result.last_view_sec;
                                playData.maxViewSec = result.max_view_sec;
                                playData.passYn = result.pass_yn;
                                playData.viewSec = result.view_sec;
                                playData.studyEndDate = Utilities.getFormattedDateString(result.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                                playData.externalMemory = studyModel.external_memory;
                                playData.localFilePath = filePathName;
                                // vod_ratio "V" is excluded by the branch condition, so this
                                // branch always sends "N".
                                playData.vertical_use_yn = "V".equalsIgnoreCase(result.vod_ratio) ? "Y" : "N";
                                playData.seriesTotalCount = result.series_total_count;
                                playData.seriesThisNumber = result.series_this_num;
                                playData.acceptViewSec = result.accept_view_sec;
                                playData.contentsPassYn = result.contents_pass_yn;
                                // The alert time is added only when the result's alert flag is "Y"
                                // in any case; the same test guards the extras on the other paths.
                                if(TextUtils.isEmpty(result.lgcare_player_alert) == false && "Y".equals(result.lgcare_player_alert.toUpperCase())) {
                                    playData.showAlertTime = CompanyCustomAction.getAlertSec(companySeq);
                                }

                                // Tells the player whether the downloaded file exists at the time
                                // of launch.
                                contentsType.setLocal(file.exists());

                                if(commonSangSangData.isSam == false)
                                    jsonAddData.put("playerType", "sangsangWeb");
                                else
                                    jsonAddData.put("playerType", "samsangsangweb");

                                jsonAddData.put("company_seq", companySeq);
                                jsonAddData.put("contents_seq", commonSangSangData.contentsSeq);
                                jsonAddData.put("contract_no", commonSangSangData.contractNo);
                                jsonAddData.put("goods_id", commonSangSangData.goodsId);
                                jsonAddData.put("se_goods_id", commonSangSangData.seGoodsId);
                                jsonAddData.put("callback", commonSangSangData.callbackName);
                                jsonAddData.put("sam_yn", commonSangSangData.isSam ? "Y" : "N");
                                jsonAddData.put("sam_study_contents_seq", commonSangSangData.samStudyContentsSeq);
                                jsonAddData.put("external_memory", studyModel.external_memory);
                                jsonAddData.put("localFilePath", filePathName);
                                jsonAddData.put("vertical_use_yn", "V".equalsIgnoreCase(result.vod_ratio) ? "Y" : "N");
                                if(TextUtils.isEmpty(result.lgcare_player_alert) == false && "Y".equals(result.lgcare_player_alert.toUpperCase())) {
                                    jsonAddData.put("alert_sec", CompanyCustomAction.getAlertSec(companySeq));
                                }

                                Intent intent = new Intent(context, PlayerActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("study_play_data", playData);
                                intent.putExtra("contents_type", contentsType);
                                intent.putExtra("jsonString", jsonAddData.toString());
                                // From an Activity, the result comes back with REQCD_NEW_PLAYER;
                                // from another context it is a plain start with no result.
                                if(context instanceof Activity) {
                                    ((Activity)context).startActivityForResult(intent, REQCD_NEW_PLAYER);
                                }
                                else {
                                    context.startActivity(intent);
                                }

                                // Stops the picture-in-picture service after launching the new
                                // player.
                                context.stopService(new Intent(context, PipPlayerService.class));
                                break startPlayer;
                            }

                            // The floating and full web players share this payload, so it is
                            // filled once before choosing between them.
                            if(commonSangSangData.isSam == false)
                                jsonAddData.put("playerType", "sangsangWeb");
                            else
                                jsonAddData.put("playerType", "samsangsangweb");

                            jsonAddData.put("company_seq", companySeq);
                            jsonAddData.put("contents_seq", commonSangSangData.contentsSeq);
                            jsonAddData.put("contract_no", commonSangSangData.contractNo);
                            jsonAddData.put("goods_id", commonSangSangData.goodsId);
                            jsonAddData.put("se_goods_id", commonSangSangData.seGoodsId);
                            jsonAddData.put("callback", commonSangSangData.callbackName);
                            jsonAddData.put("sam_yn", commonSangSangData.isSam ? "Y" : "N");
                            jsonAddData.put("sam_study_contents_seq", commonSangSangData.samStudyContentsSeq);
                            jsonAddData.put("external_memory", studyModel.external_memory);
                            jsonAddData.put("localFilePath", filePathName);
                            jsonAddData.put("vertical_use_yn", "V".equalsIgnoreCase(result.vod_ratio) ? "Y" : "N");
                            if(TextUtils.isEmpty(result.lgcare_player_alert) == false && "Y".equals(result.lgcare_player_alert.toUpperCase())) {
                                jsonAddData.put("alert_sec", CompanyCustomAction.getAlertSec(companySeq));
                            }

                            // Floating play needs the preference on and a last player other than
                            // "full_player"; otherwise control falls through to the full-screen
                            // player.
                            if(pref.isUseFloatingPlayer() && !pref.getLastPlayer().equals("full_player"))
                            {
                                // 플로팅 플레이어
                                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))
                                {
                                    // Without overlay permission on API 23 and later, only the
                                    // settings screen opens; nothing plays until the user allows
                                    // it and starts again.
                                    Intent intentDraw = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    context.startActivity(intentDraw);
                                    break startPlayer;
                                }
                                else
                                {
                                    // The size extras are computed only from an Activity; from
                                    // other contexts the service gets no width or height.
                                    int[] param_player_size = null;
                                    if(context instanceof Activity) {
                                        param_player_size = Utilities.getFloatingViewSize((Activity)context, pref.getFloatingPlayerWidthRate());
                                    }
                                    // Registers the receiver before the service starts.
                                    FloatingUtility.registerReceiver(context);

                                    // Recorded so later plays keep choosing the floating player.
                                    pref.setLastPlayer("floating_player");
                                    Intent serviceIntent = new Intent(context, FloatingViewService.class);
                                    // Uses the local file when it exists, otherwise contents_url
                                    // from the response with the host prefixes rewritten by the
                                    // two replace calls. A missing key throws JSONException, which
                                    // is caught and logged below.
                                    serviceIntent.putExtra("playerPath", file.exists() ? filePathName : jsonAddData.getString("contents_url").replace("m.fensaza","w.fensaza").replace("m2.fensaza","w2.fensaza"));
                                    serviceIntent.putExtra("lastViewSec", jsonAddData.getInt("last_view_sec"));
                                    serviceIntent.putExtra("userId",userId);
                                    serviceIntent.putExtra("speedRate", pref.getPlayrate());
                                    if(null != param_player_size) {
                                        serviceIntent.putExtra("paramWidth", param_player_size[0]);
                                        serviceIntent.putExtra("paramHeight", param_player_size[1]);
                                    }
                                    serviceIntent.putExtra("jsonData", jsonAddData.toString());

                                    context.startService(serviceIntent);
                                    break startPlayer;
                                }
                            }

                            // Default path: the full web player gets the values as separate extras
                            // as well as the JSON payload.
                            Intent intent = new Intent(context, FensazaStwPlayerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            if(commonSangSangData.isSam == false)
                                intent.putExtra("playerType", "sangsangWeb");
                            else
                                intent.putExtra("playerType", "samsangsangweb");
                            intent.putExtra("company_seq", companySeq);
                            intent.putExtra("contract_no", commonSangSangData.contractNo);
                            intent.putExtra("contents_seq", commonSangSangData.contentsSeq);
                            intent.putExtra("goods_id", commonSangSangData.goodsId);
                            intent.putExtra("se_goods_id", commonSangSangData.seGoodsId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("contents_nm", result.contents_nm);
                            intent.putExtra("contents_url", result.contents_url);
                            intent.putExtra("goods_nm", result.goods_nm);
                            intent.putExtra("pass_yn", result.pass_yn);
                            intent.putExtra("study_end_date", Utilities.getFormattedDateString(result.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            intent.putExtra("last_view_sec", result.last_view_sec);
                            intent.putExtra("view_no", result.view_no);
                            intent.putExtra("view_sec", result.view_sec);
                            intent.putExtra("view_sec_mobile", result.view_sec_mobile);
                            intent.putExtra("lgcare_player_custom", result.lgcare_player_custom);
                            // Sam-related extras and positionPopup are added only for a positive
                            // sam content number.
                            if (commonSangSangData.samStudyContentsSeq > 0)
                            {
                                intent.putExtra("sam_study_contents_seq", commonSangSangData.samStudyContentsSeq);
                                intent.putExtra("positionPopup", true);
                            }
                            intent.putExtra("external_memory", studyModel.external_memory);
                            intent.putExtra("localFilePath", filePathName);
                            intent.putExtra("vertical_use_yn", "V".equalsIgnoreCase(result.vod_ratio) ? "Y" : "N");
                            intent.putExtra("contents_pass_yn", result.contents_pass_yn);
                            if(TextUtils.isEmpty(result.lgcare_player_alert) == false && "Y".equals(result.lgcare_player_alert.toUpperCase())) {
                                intent.putExtra("alert_sec", CompanyCustomAction.getAlertSec(companySeq));
                            }

                            // callback_name is sent only when the link carried a callback.
                            if(TextUtils.isEmpty(commonSangSangData.callbackName) == false) {
                                intent.putExtra("callback_name", commonSangSangData.callbackName);
                            }

                            intent.putExtra("jsonString", jsonAddData.toString());

                            context.startActivity(intent);
                        }
                    }
                    catch (JSONException e) {
                        // JSON and mapping errors are recorded so the exception log entry is sent.
                        ex = e;
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        ex = e;
                        e.printStackTrace();
                    }
                }
                else if (response instanceof ErrorResponse) {
                    ex = ((ErrorResponse) response).getException();
                }

                // With no exception the call is logged at debug level even when nothing was
                // launched, for example after an unknown response type.
                if (ex == null) {
                    LogSendManager.sendLog(context, "_DEBUG_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30", "B2B_API_CallPlayImagineInfo", call, response, params);
                } else {
                    params.put("url", call.getUrl());
                    LogSendManager.sendLog(context, "_WARN_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30_Exception", "B2B_EXCEPTION_WarnConnException", ex, params);
                }
            }
        });
    }

    /**
     * Runs the request for playType now, after a confirmation dialog, or not at all, depending on
     * the network setting code.
     */
    public final void playWithNetworkCheck(final PlayType playType)
    {
        // The code selects both the case below and the text of any dialog shown.
        int networkSetting = PlayerMessageUtility.getNetworkSettings(context);
        final String message = PlayerMessageUtility.getPlayMessage(context, networkSetting);

        // -1, 1, 3: 재생 불가 안내, 0, 2: 바로 재생, 4: 필요 시 안내 후 재생
        switch(networkSetting)
        {
            case PlayerMessageUtility.MOBILE_CONFIRM:
            {
                // When the company does not require a warning, the case breaks out and the request
                // runs at once as on Wi-Fi. When it does, only the OK button starts the request;
                // dismissing the dialog plays nothing.
                if(CompanyCustomAction.isNeedShowMobileDataWarnPopup(context)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle(R.string.message_notice)
                            .setMessage(message)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same dispatch as the switch at the end, done through the
                                    // static wrappers from inside the listener.
                                    switch (playType) {
                                        case PLAY_ON_APP:
                                            runDrmDownloadInfo(player.this);
                                            break;
                                        case MICROLEARNING:
                                            runImagineInfo(player.this);
                                            break;
                                        default:
                                            runPlayCourseInfo(player.this);
                                            break;
                                    }
                                }
                            });

                    builder.show();
                    return;
                }

                break;
            }

            case PlayerMessageUtility.NO_NETWORK:
            case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
            case PlayerMessageUtility.MOBILE_ROAMING:
            {
                // Blocked cases only show the message; there is no path from here to playback.
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.message_notice)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, null);

                builder.show();
                return;
            }

            case PlayerMessageUtility.WIFI:
            case PlayerMessageUtility.MOBILE_DATA_FREE:
                break;

            // An unlisted code returns silently with no message and no request.
            default:
                return;
        }

        // PLAY_ON_APP and MICROLEARNING have their own requests; ONLINE and MODULAR both fall to
        // requestPlayCourseInfo.
        switch(playType)
        {
            case PLAY_ON_APP:
                requestDrmDownloadInfo();
                break;
            case MICROLEARNING:
                requestImagineInfo();
                break;
            default:
                requestPlayCourseInfo();
        }
    }

    /**
     * Built on each call; FAIL_ON_UNKNOWN_PROPERTIES is off so extra server fields do not fail the
     * parse.
     */
    public final ObjectMapper getMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Fetches the pledge status and open seconds into commonData, then replays any parked
     * PlayerStep1 link.
     */
    public final void requestEduPromise(String takeCourseSeq, String courseCd)
    {
        String url = String.format(DomainAddress.getUrlApi(context) + "/Custom/Popup3823/GetEduPromiseInfo?take_course_seq=%s&course_cd=%s", takeCourseSeq, courseCd);
        Log.d("onResponse:","promise url : "+ url);
        new Call(url).call(new Callback() {

            @Override
            public void onResponse(Call call, int code, Response response) {

                if (response instanceof JsonResponse) {

                    Log.d("onResponse:","response : "+ response.toString());
                    JsonResponse jsonResponse = (JsonResponse) response;

                    // Only an "m" of "OK" updates the fields; on any other result, or a JSON
                    // error, they keep their earlier values.
                    if(jsonResponse.getString("m").equals("OK"))
                    {
                        JSONObject node = jsonResponse.getObject("d");

                        try
                        {
                            commonData.eduPromiseSubmitYn = node.getString("edu_promise_submit_yn").toUpperCase();
                            commonData.openSec = node.getString("open_sec");

                            Log.d("onResponse:","edu_promise_submit_yn : "+ commonData.eduPromiseSubmitYn + ", open_sec : " + commonData.openSec);
                        }
                        catch (JSONException jsonEx)
                        {
                            jsonEx.printStackTrace();
                        }
                    }
                }

                // The parked link is replayed whether or not the lookup succeeded, so a failed
                // lookup still lets playback go on. It is cleared before the call so the replay
                // cannot park it again.
                if (pendingStep1Url != null) {
                    String step1Url = pendingStep1Url;
                    pendingStep1Url = null;
                    eduPromiseReady = true;
                    PlayerStep1(step1Url);
                }
            }
        });
    }


    /**
     * Clears the field even when the dialog is not showing, so the next showProgressDialog can
     * create a new one.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Fetches course-play details, refreshes the local index row and starts the web player for
     * commonData's course, enrollment, chapter and frame.
     */
    public final void requestPlayCourseInfo() {

        showProgressDialog(context, context.getString(R.string.player_msg_request_info), true);

        // takeCourseSeq and frameNo must parse as integers for the %d placeholders.
        String url = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%d",
                DomainAddress.getUrlApi(context),
                commonData.courseCd,
                Integer.parseInt(commonData.takeCourseSeq),
                commonData.chapterNo,
                Integer.parseInt(commonData.frameNo));

        new Call(url).call(new Callback() {

            @Override
            public void onResponse(Call call, int code, Response response) {

                // Closed before any branch so an early return cannot leave it showing.
                dismissProgressDialog();

                boolean isSingle = false;
                Exception ex = null;
                Map<String, String> params = new HashMap<>();
                params.put("errorCode", String.valueOf(code));

                // Same response handling as requestImagineInfo: only a JsonResponse is parsed, and
                // an ErrorResponse only supplies the logged exception.
                if (response != null && response instanceof JsonResponse) {

                    try {
                        ResultListMap result = getMapper().readValue(response.toString().getBytes(), ResultListMap.class);
                        // The URL and title are stored in commonData and then forwarded to the
                        // player.
                        commonData.contentsUrl = result.contents_url;
                        commonData.indexTitle = result.index_nm;

                        String studyEndDate = Utilities.getFormattedDateString(result.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                        // A negative remaining value means the study period has ended; the toast
                        // is shown and the method returns before launching or logging.
                        long remainStudyDateValue = Utilities.getRemainStudyDate(studyEndDate);
                        if(remainStudyDateValue < 0) {
                            Toast.makeText(context, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent stw_intent = new Intent(context, FensazaStwPlayerActivity.class);
                        stw_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Packs the play keys into one slash-separated extra, for example
                        // "ABC12/77/0105/3/user1".
                        stw_intent.putExtra("defaultInfo", String.format("%s/%s/%s/%s/%s", commonData.courseCd, commonData.takeCourseSeq, commonData.chapterNo, commonData.frameNo, userId));
                        stw_intent.putExtra("progress_restriction_yn", result.progress_restriction_yn);

                        // For courses under progress-bar control, the two extras are added only
                        // when moving the bar is not allowed.
                        if(CompanyCustomAction.isControlProgressBarCourse(commonData.courseCd) == true) {
                            final boolean isCanMoveProgressBar = CompanyCustomAction.canMoveProgressBar(commonData.courseCd);
                            if(isCanMoveProgressBar == false) {
                                stw_intent.putExtra("progress_control_custom_yn", !isCanMoveProgressBar);
                                stw_intent.putExtra("progress_not_move_message", true);
                            }
                        }

                        stw_intent.putExtra("contentsUrl", commonData.contentsUrl);
                        stw_intent.putExtra("title", commonData.indexTitle);
                        stw_intent.putExtra("compulsion_study_type", result.compulsion_study_type);
                        stw_intent.putExtra("course_nm", result.course_nm);
                        stw_intent.putExtra("index_nm", result.index_nm);
                        stw_intent.putExtra("index_no", result.index_no);
                        stw_intent.putExtra("last_view_sec", result.last_view_sec);
                        stw_intent.putExtra("study_sec", result.view_sec);
                        stw_intent.putExtra("pass_yn", result.pass_yn);
                        stw_intent.putExtra("study_end_date", studyEndDate);
                        stw_intent.putExtra("vertical_use_yn", result.vertical_use_yn);
                        stw_intent.putExtra("max_view_sec", result.max_view_sec);

                        String filePathName = Utilities.getDownloadPullPath(context, commonData.takeCourseSeq, commonData.chapterNo);

                        // Builds a fresh index model from the response, then keeps
                        // download_complete from the existing row so this update does not reset
                        // the download state.
                        StudyIndexModel studyModel = database.
                                GetDownStudyIndexModel(result, Integer.parseInt(commonData.takeCourseSeq), commonData.chapterNo,
                                        commonData.subCode, Integer.parseInt(commonData.frameNo), userId, filePathName);

                        studyModel.external_memory = Utilities.getExternalMemorySettingValue(context);
                        StudyIndexModel model = database.
                                GetDownStudyIndexData(Integer.parseInt(commonData.takeCourseSeq), commonData.chapterNo, studyModel.external_memory);

                        studyModel.download_complete = model.download_complete;
                        database.SetDownStudyIndexData(studyModel);

                        stw_intent.putExtra("external_memory", studyModel.external_memory);
                        stw_intent.putExtra("localFilePath", filePathName);
                        stw_intent.putExtra("save_progress_yn", commonData.saveProgressYn);
                        // Forwards the pledge values, which are "" unless requestEduPromise filled
                        // them.
                        stw_intent.putExtra("edu_promise_submit_yn", commonData.eduPromiseSubmitYn);
                        stw_intent.putExtra("open_sec", commonData.openSec);

                        // The quiz is shown only for an unpassed item with a positive display
                        // time, the quiz flag "Y" and attempt_type 0. For example, pass_yn "N",
                        // display_sec 30, flag "Y" and type 0 send quiz_display_sec 30.
                        if("N".equals(result.pass_yn) == true && result.display_sec > 0 && "Y".equals(result.accident_quiz_use_yn) == true && result.attempt_type == 0) {
                            stw_intent.putExtra("quiz_display_sec", result.display_sec);
                        }

                        context.startActivity(stw_intent);

                        isSingle = true;
                    } catch (IOException e) {
                        ex = e;
                        e.printStackTrace();
                    }
                }
                else if (response instanceof ErrorResponse) {
                    ex = ((ErrorResponse) response).getException();
                    ex.printStackTrace();
                }

                // Same three-way logging as the other requests, but the exception entry uses the
                // warning event name here.
                if (isSingle) {
                    LogSendManager.sendLog(context, "_DEBUG_", "PlayCourseInfo_\ud638\ucd9c", "B2B_API_CallPlayCourseInfo", call, response, params);
                } else if (ex == null) {
                    LogSendManager.sendLog(context, "_WARN_", "PlayCourseInfo_\ud638\ucd9c(\uc2e4\ud328)", "B2B_API_WarnPlayCourseInfo", call, response, params);
                } else {
                    params.put("url", call.getUrl());
                    LogSendManager.sendLog(context, "_WARN_", "PlayCourseInfo_\ud638\ucd9c(\uc2e4\ud328)", "B2B_API_WarnPlayCourseInfo", ex, params);
                }
            }
        });

    }

    /**
     * Show progress dialog.
     * @param context context
     * @param message message
     * @param isCancel is cancel
     */
    public final void showProgressDialog(Context context, String message, boolean isCancel) {
        // A dialog already held is left as is and the new message is ignored. The context
        // parameter shadows the field, and an empty message falls back to the loading text.
        if (progressDialog != null) return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("".equals(message) ? context.getString(R.string.message_loading) : message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(isCancel);
        progressDialog.show();
    }

}
