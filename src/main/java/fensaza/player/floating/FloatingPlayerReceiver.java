/*
 * Receives broadcasts from the floating player and turns each one into work: saving watch progress
 * to the local database and starting a sync, reopening the content in a full-screen player, asking
 * the server whether the same study runs elsewhere, or reporting a playback error. onReceive first
 * loads the overlap setting, then picks a branch by the action's suffix. Every branch except the
 * progress one calls saveProgress before anything else, so progress is stored before the session
 * moves to another player or is logged. The static guid links successive overlap checks: it is
 * cleared when a session ends or moves to another player, and refreshed from each server reply.
 */
package fensaza.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.PlayLogSamImagineModel;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import fensaza.player.DialogActivity;
import fensaza.player.PlayerActivity;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.enums.ContentsType;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingPlayerReceiver extends BroadcastReceiver {
    public String logTag = "FloatingPlayerReceiver";
    /**
     * Shared by every instance because it is static. It is sent with each overlap check and
     * replaced by the Data value of every JSON reply, so the server's latest token is echoed back
     * on the next check; empty means no token yet.
     */
    public static String guid = "";
    /**
     * Cached copy of the app setting that enables the overlap check. It stays empty until
     * onReceive loads it, and is reloaded on each broadcast while the loaded value is still empty.
     */
    public String overlapCheckEnabled = "";

    /**
     * Stores the token and returns it; called from the overlap-check callback with the reply's
     * Data value.
     */
    public static String setGuid(String val) {
        guid = val;
        return guid;
    }

    /**
     * 실서버에서만 동작하고,
     * 설정값에서 체크 함
     */
    public final void checkSangSangOverlap(Context context, Intent intent) {
        if (!DomainAddress.isRealServer())
            return;

        String user_id = intent.getStringExtra("userId");
        // Only the value Y, in any letter case, enables the check; an empty or any other value
        // skips it silently.
        if ("Y".equalsIgnoreCase(this.overlapCheckEnabled)) {
            //서버에서 중복학습 여부 취합해서 넘어온다.
            String requestUrl = DomainAddress.getUrlMoc(context) + "/api.aspx";
            // The query carries the current static guid, which is empty on the first check after a
            // session reset.
            String requestParams = String.format("action=SangSangPlayerOverlapCheck&user_id=%s&guid=%s", user_id, guid);

            Call call = new Call(requestUrl + "?" + requestParams);
            call.call(new Callback() {
                @Override
                public void onResponse(Call call, int code, Response response) {
                    // Missing or non-JSON replies are ignored and leave guid unchanged.
                    if (response == null || !(response instanceof JsonResponse))
                        return;

                    JsonResponse result = (JsonResponse) response;
                    // A ResultCode of 0 means the study is running elsewhere; any other code lets
                    // playback continue. The Data token is stored in both cases.
                    Boolean isDouble = result.getInt("ResultCode") == 0;
                    setGuid(result.getString("Data"));
                    if (isDouble) {
                        //중복 학습이면 플로팅 서비스를 종료하고 안내 팝업을 띄운다.
                        context.stopService(new Intent(context, FloatingViewService.class));
                        Intent dlgIntent = new Intent(context, DialogActivity.class);
                        // The start comes from a non-activity context, so NEW_TASK is required;
                        // SINGLE_TOP reuses the dialog if it is already on top when another
                        // duplicate reply arrives.
                        dlgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dlgIntent.putExtra("_key_dialog_message_", "다른위치에서 학습이 시작되었습니다. 현재 기기에서는 학습이 종료됩니다.");
                        dlgIntent.putExtra("_key_dialog_button_style_", 2);
                        dlgIntent.putExtra("_key_dialog_cancelable_", false);
                        context.startActivity(dlgIntent);
                    }
                }
            });
        }
    }

    /**
     * Reopens the content in the full-screen player. Every field comes from the jsonData extra
     * except userId and the watched position, which comes from endViewSec (0 when absent).
     * getString or getInt throws JSONException for a missing key, so one absent field cancels the
     * whole launch and only a stack trace is printed.
     */
    public final void startStwPlayer(Context context, Intent intent) {
        String jsonStr = intent.getStringExtra("jsonData");
        String user_id = intent.getStringExtra("userId");
        int contentViewedSec = intent.getIntExtra("endViewSec", 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            Log.d(logTag, "jsonStr : " + jsonStr);
            Intent intentPlayerActivity = new Intent(context, FensazaStwPlayerActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context, not an
            // activity.
            intentPlayerActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentPlayerActivity.putExtra("playerType", jsonObj.getString("playerType"));
            intentPlayerActivity.putExtra("userId", user_id);
            intentPlayerActivity.putExtra("goods_id", jsonObj.getString("goods_id"));
            intentPlayerActivity.putExtra("goods_nm", jsonObj.getString("goods_nm"));
            intentPlayerActivity.putExtra("contract_no", jsonObj.getInt("contract_no"));
            intentPlayerActivity.putExtra("company_seq", jsonObj.getInt("company_seq"));
            intentPlayerActivity.putExtra("contents_url", jsonObj.getString("contents_url"));
            intentPlayerActivity.putExtra("contents_nm", jsonObj.getString("contents_nm"));
            intentPlayerActivity.putExtra("contents_seq", jsonObj.getInt("contents_seq"));
            intentPlayerActivity.putExtra("study_end_date", jsonObj.getString("study_end_date"));
            intentPlayerActivity.putExtra("contents_view_sec", contentViewedSec);
            intentPlayerActivity.putExtra("last_view_sec", jsonObj.getInt("last_view_sec"));
            intentPlayerActivity.putExtra("view_sec", jsonObj.getInt("view_sec"));
            intentPlayerActivity.putExtra("view_no", jsonObj.getInt("view_no"));
            intentPlayerActivity.putExtra("view_sec_mobile", jsonObj.getInt("view_sec_mobile"));
            intentPlayerActivity.putExtra("se_goods_id", jsonObj.getString("se_goods_id"));

            intentPlayerActivity.putExtra("contract_no", jsonObj.getInt("contract_no"));
            intentPlayerActivity.putExtra("max_view_sec", jsonObj.getInt("max_view_sec"));

            intentPlayerActivity.putExtra("pass_yn", jsonObj.getString("pass_yn"));

            intentPlayerActivity.putExtra("external_memory", jsonObj.getString("external_memory"));
            intentPlayerActivity.putExtra("localFilePath", jsonObj.getString("localFilePath"));

            // alert_sec is the one optional key; when it is absent the extra is simply not set.
            if (jsonObj.has("alert_sec")) {
                intentPlayerActivity.putExtra("alert_sec", jsonObj.getInt("alert_sec"));
            }

            intentPlayerActivity.putExtra("jsonString", jsonStr);

            context.startActivity(intentPlayerActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }//end startStwPlayer()

    /**
     * Same hand-off as startStwPlayer, but the fields are packed into one SangSangPlayData extra
     * for PlayerActivity, tagged with from=pip. It requires more keys (accept_view_sec, the series
     * counts, contents_pass_yn), and any missing one aborts the launch through the JSONException
     * catch.
     */
    public final void startPipPlayer(Context context, Intent intent) {
        String jsonStr = intent.getStringExtra("jsonData");
        String user_id = intent.getStringExtra("userId");
        intent.getIntExtra("endViewSec", 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            Log.d(logTag, "jsonStr : " + jsonStr);

            ContentsType contentsType = ContentsType.MICRO_LEARNING;

            SangSangPlayData playData = new SangSangPlayData();
            playData.userId = user_id;

            playData.companySeq = jsonObj.getInt("company_seq");
            playData.contentsSeq = jsonObj.getInt("contents_seq");
            playData.contractNo = jsonObj.getInt("contract_no");
            playData.goodsId = jsonObj.getString("goods_id");
            playData.seGoodsId = jsonObj.getString("se_goods_id");
            playData.goodsName = jsonObj.getString("goods_nm");
            playData.contentsName = jsonObj.getString("contents_nm");
            playData.contentsUrl = jsonObj.getString("contents_url");
            playData.lastViewSec = jsonObj.getInt("last_view_sec");
            playData.maxViewSec = jsonObj.getInt("max_view_sec");
            playData.passYn = jsonObj.getString("pass_yn");
            playData.viewSec = jsonObj.getInt("view_sec");
            playData.studyEndDate = jsonObj.getString("study_end_date");
            playData.externalMemory = jsonObj.getString("external_memory");
            playData.localFilePath = jsonObj.getString("localFilePath");
            playData.acceptViewSec = jsonObj.getInt("accept_view_sec");
            playData.seriesTotalCount = jsonObj.getInt("series_total_count");
            playData.seriesThisNumber = jsonObj.getInt("series_this_num");
            playData.contentsPassYn = jsonObj.getString("contents_pass_yn");
            if (jsonObj.has("alert_sec")) {
                // alert_sec is read as a long here, unlike the int read in startStwPlayer.
                playData.showAlertTime = jsonObj.getLong("alert_sec");
            }

            // The local flag is true only when a file already exists at localFilePath; a path to a
            // file that does not exist gives false.
            contentsType.setLocal(new File(playData.localFilePath).exists());

            Intent pipIntent = new Intent(context, PlayerActivity.class);
            pipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pipIntent.putExtra("study_play_data", playData);
            pipIntent.putExtra("contents_type", contentsType);
            pipIntent.putExtra("jsonString", jsonObj.toString());
            pipIntent.putExtra("from", "pip");

            context.startActivity(pipIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one progress segment from the broadcast extras and starts a sync. speedRate defaults
     * to 1.0 and the second counts default to 0 when absent. The sam_yn key picks the table:
     * exactly N uses the regular log, any other value uses the SAM log, and a missing key throws
     * and saves nothing.
     */
    public final void saveProgress(Context context, Intent intent) {
        String movie_path = intent.getStringExtra("playerPath");
        String user_id = intent.getStringExtra("userId");
        float speedRate = intent.getFloatExtra("speedRate", 1.0f);
        int start_sec = intent.getIntExtra("startViewSec", 0);
        int end_sec = intent.getIntExtra("endViewSec", 0);
        String start_date = intent.getStringExtra("startDate");
        String end_date = intent.getStringExtra("endDate");
        String jsonStr = intent.getStringExtra("jsonData");
        String sync_guid = intent.getStringExtra("studyGuid");

        try {
            // JSON is parsed before the guard below, so invalid jsonData is caught here even when
            // nothing would be saved.
            JSONObject jsonObj = new JSONObject(jsonStr);

            //수업이 시작되자마자 학습 종료를 누른 경우
            //종료버튼이 보이자마자 누른경우엔 end_sec이 0이 될 수 있음
            if (end_sec > 0 && !TextUtils.isEmpty(movie_path)) {
                if ("N".equals(jsonObj.getString("sam_yn"))) {
                    //진도 저장처리
                    savePlayLog(context, jsonObj, start_sec, end_sec, start_date, end_date, user_id, movie_path, sync_guid, speedRate);
                    // The sync is started only after the row is written, once per saved segment.
                    SyncUtility.get(context).syncImagine(false, false);
                } else {
                    // SAM 진도 저장처리
                    saveSamPlayLog(context, jsonObj, start_sec, end_sec, start_date, end_date, user_id, movie_path, sync_guid, speedRate);
                    SyncUtility.get(context).syncSamImagine(false, false);
                }
            }
            Log.d(logTag, "saveProgress in FloatingPlayerReceiver");
        } catch (JSONException e) {
            e.printStackTrace();
        }//end tryCatch
    }//end saveProgress()

    /**
     * Writes one regular progress row in two steps. SetStartPlayLogImagine inserts the model and
     * returns its row number, which becomes play_no for SetEndPlayLogImagine. A negative return
     * skips the second step, leaving only the start record. Missing JSON keys throw to the caller
     * before anything is written.
     */
    public final void savePlayLog(Context context, JSONObject jsonObj, int start_sec, int end_sec, String start_date, String end_date
            , String user_id, String movie_path, String sync_guid, float speedRate) throws JSONException {
        //떠 다니는 플레이어 진도 처리 INSERT
        SQLiteManager sqliteMgr = new SQLiteManager(context);
        PlayLogImagineModel playLogModel = new PlayLogImagineModel();

        playLogModel.play_no = 0;    // long startPlay 호출시 play_no 값이 들어간다.
        playLogModel.company_seq = jsonObj.getInt("company_seq");
        playLogModel.contents_seq = jsonObj.getInt("contents_seq");
        playLogModel.contract_no = jsonObj.getInt("contract_no");
        playLogModel.goods_id = jsonObj.getString("goods_id");
        playLogModel.reg_ip = Utilities.getLocalIpAddress();
        // An empty local address is stored as 0, so reg_ip is never empty.
        if (TextUtils.isEmpty(playLogModel.reg_ip)) {
            playLogModel.reg_ip = "0";
        }

        playLogModel.start_sec = start_sec;
        playLogModel.end_sec = end_sec;
        playLogModel.start_date = start_date;
        playLogModel.end_date = end_date;
        playLogModel.user_id = user_id;
        playLogModel.sync_guid = sync_guid;
        // Each saved segment gets a fresh uppercase study_guid. sync_guid is the one sent in the
        // broadcast, so several segments of one session share it.
        playLogModel.study_guid = UUID.randomUUID().toString().toUpperCase();
        playLogModel.synced = 0;
        playLogModel.movie_path = movie_path;
        // One decimal place, e.g. 1.5f gives 1.5 and 1.0f gives 1.0.
        playLogModel.speed_rate = String.format("%1.1f", speedRate);
        // Marks the row as written by the floating player.
        playLogModel.player_type = "floating";

        long play_no = sqliteMgr.SetStartPlayLogImagine(playLogModel);
        if (play_no >= 0) {
            playLogModel.play_no = (int) play_no;
            sqliteMgr.SetEndPlayLogImagine(playLogModel);
        }

        Log.d(logTag, "save progress " + playLogModel.toString());
    }

    /**
     * Mirror of savePlayLog for the SAM tables, with the same insert-then-finish order. It adds
     * the required key sam_study_contents_seq, whose absence throws before the insert.
     */
    public final void saveSamPlayLog(Context context, JSONObject jsonObj, int start_sec, int end_sec, String start_date, String end_date
            , String user_id, String movie_path, String sync_guid, float speedRate) throws JSONException {
        //떠 다니는 플레이어 진도 처리 INSERT
        SQLiteManager sqliteMgr = new SQLiteManager(context);
        PlayLogSamImagineModel playLogModel = new PlayLogSamImagineModel();

        playLogModel.play_no = 0;    // long startPlay 호출시 play_no 값이 들어간다.
        playLogModel.company_seq = jsonObj.getInt("company_seq");
        playLogModel.contents_seq = jsonObj.getInt("contents_seq");
        playLogModel.contract_no = jsonObj.getInt("contract_no");
        playLogModel.goods_id = jsonObj.getString("goods_id");
        playLogModel.reg_ip = Utilities.getLocalIpAddress();
        if (TextUtils.isEmpty(playLogModel.reg_ip)) {
            playLogModel.reg_ip = "0";
        }

        playLogModel.start_sec = start_sec;
        playLogModel.end_sec = end_sec;
        playLogModel.start_date = start_date;
        playLogModel.end_date = end_date;
        playLogModel.user_id = user_id;
        playLogModel.sync_guid = sync_guid;
        playLogModel.study_guid = UUID.randomUUID().toString().toUpperCase();
        playLogModel.synced = 0;
        playLogModel.movie_path = movie_path;
        playLogModel.speed_rate = String.format("%1.1f", speedRate);
        playLogModel.player_type = "floating";
        playLogModel.sam_study_contents_seq	= jsonObj.getInt("sam_study_contents_seq");

        long play_no = sqliteMgr.SetStartPlayLogSamImagine(playLogModel);
        if (play_no >= 0) {
            playLogModel.play_no = (int) play_no;
            sqliteMgr.SetEndPlayLogSamImagine(playLogModel);
        }

        Log.d(logTag, "save progress " + playLogModel.toString());
    }

    /**
     * Builds a warning log from the serialized exception. The default category and action name
     * cover any exception; an ExoPlaybackException narrows both and swaps the reported throwable
     * for its inner cause.
     */
    public final void handlePlayerError(Context context, Intent intent) {
        Exception e = (Exception) intent.getSerializableExtra("exception");
        String movie_path = intent.getStringExtra("playerPath");
        String sync_guid = intent.getStringExtra("studyGuid");

        Throwable throwable = e;
        String actionName = "Exo플레이오류_floatingView";
        String category = "B2B_EXCEPTION_WarnDefaultException";
        if (e instanceof ExoPlaybackException) {
            ExoPlaybackException realException = (ExoPlaybackException) e;
            category = "B2B_EXCEPTION_WarnPlayBackException";
            // Types other than renderer, unexpected and source keep the wrapper and the playback
            // category.
            switch (realException.type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    actionName += "_RenderingException";
                    Log.i(logTag, "Rendering Exception : " + realException.getMessage());
                    throwable = realException.getRendererException();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    actionName += "_UnexpectedException";
                    Log.i(logTag, "Unexpected Exception : " + realException.getMessage());
                    throwable = realException.getUnexpectedException();
                    break;
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.i(logTag, "Source Exception : " + realException.getMessage());
                    String sourceMessage = realException.getSourceException().getMessage();
                    // A source message containing 404, e.g. Response code: 404, is treated as a
                    // missing file: it gets its own category and a long toast for the user.
                    if (sourceMessage != null && sourceMessage.contains("404")) {
                        category = "B2B_EXCEPTION_WarnFileNotFoundPlaybackException";

                        actionName += "_파일없음";
                        Toast.makeText(context, "영상 파일이 존재하지 않습니다. 고객행복센터로 문의주시기 바랍니다.", Toast.LENGTH_LONG).show();
                    } else {
                        // Other source failures append the raw message to the action name; a null
                        // message appends the text null.
                        actionName += realException.getSourceException().getMessage();
                    }
                    throwable = realException.getSourceException();
                    break;
                default:
                    break;
            }
        }

        HashMap<String, Object> additionalData = new HashMap<>();
        additionalData.put("moviePath", movie_path);
        additionalData.put("studyGuid", sync_guid);

        // Sent at level _WARN_. The studyGuid extra attached here is the same value that
        // saveProgress stores as sync_guid.
        LogSendManager.sendLog(context, "_WARN_", actionName, category, throwable, additionalData);
    }//end handlePlayerError()

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive() : " + intent.getAction());

        // The setting is read from the current company's app settings once per receiver instance.
        // FloatingUtility holds one instance, so it normally loads on the first broadcast.
        if (TextUtils.isEmpty(this.overlapCheckEnabled)) {
            SQLiteManager sqliteMgr = new SQLiteManager(context);
            this.overlapCheckEnabled = sqliteMgr.GetAppSettings(new LoginPreference(context).getCompanySeq()).enable_sangsang_player_overlap_study;
        }

        // contains matches the suffix after the package name. None of the six suffixes contains
        // another, so branch order does not change which branch runs.
        if (intent.getAction().contains(".BROADCAST_FULL_PLAYER")) {
            //Fensaza_Full_Player 시작
            this.guid = "";
            this.saveProgress(context, intent);
            this.startStwPlayer(context, intent);
        } else if (intent.getAction().contains(".BROADCAST_PIP_FULL_PLAYER")) {
            //Fensaza_Full_Player 시작
            this.guid = "";
            this.saveProgress(context, intent);
            this.startPipPlayer(context, intent);

        } else if (intent.getAction().contains(".BROADCAST_PLAYER_FINISH")) {
            //플레이어 종료
            Log.d(logTag, intent.getAction() + ": 플레이어 종료");
            this.guid = "";
            this.saveProgress(context, intent);
        } else if (intent.getAction().contains(".BROADCAST_SAVE_PROGRESS")) {
            //진도만 저장
            Log.d(logTag, intent.getAction() + ": 진도만 저장");
            this.guid = "";
            this.saveProgress(context, intent);
        } else if (intent.getAction().contains(".BROADCAST_PROGRESS")) {
            //학습진행
            Log.d(logTag, intent.getAction() + ": 학습진행중");
            // The only branch that keeps guid, so consecutive progress checks carry the server's
            // token.
            this.checkSangSangOverlap(context, intent);
        } else if (intent.getAction().contains(".BROADCAST_ERROR")) {
            //에러발생
            Log.d(logTag, intent.getAction() + ": 오류발생");
            // Progress is saved first, so the watched part is stored before the error log is sent.
            this.saveProgress(context, intent);
            this.handlePlayerError(context, intent);//로그전송
        }

    }//end onReceive()
}//end class
