/*
 * Supplies a video player with the study session state for one lesson, which can be a downloaded
 * file or a stream. It reads launch extras from the starting activity's intent and fills gaps from
 * login preferences and the local SQL store. It then answers the player's questions about speed
 * limits, resume position, playback URL and progress rules. Play logging is a two-step pair:
 * StartPlayLog inserts a start row and remembers it in playLogId and pendingPlayLog, and
 * EndPlayLog later closes that row with an end second and end time. getSavingPlayData and
 * restoreSavedPlayData copy the same session fields out and back, and the restore then reloads the
 * SQL-backed fields. A server overlap check runs on construction and on demand, and its JSON reply
 * updates overlapStudy and the guid sent with the next check.
 */
package fensaza.player.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so requestOverlapCheck can pass this object to Call and receive the server
 * reply in onResponse.
 */
public class PlayerWSModel extends PlayerModelBase implements Callback {
    public static final String TAG = "PlayerWSModel";

    public int contractNo;
    public int contentsSeq;
    public String goodsId;
    public String seGoodsId;
    public StudySangSangModel sangSangData;
    public AppSettingsModel appSettings;
    /**
     * Stays 0 until setPassPercent is called; getMaxSpeedRate passes it to getMaxByPassPercent
     * whenever contentsPassYn is not "Y".
     */
    public int passPercent;

    public String userId = "";
    /**
     * CheckProgressRestriction treats only an exact "N" here as not yet passed.
     */
    public String passYn = "N";
    public boolean ppt = false;
    public String companySeq = "";
    public String contentsUrl = "";
    public String contentsName = "";
    public String goodsName = "";
    public String studyEndDate = "";
    public String localFilePath = "";
    public String contentsPassYn = "N";
    public boolean useSpeedBar = false;
    public long alertSec = 0;
    public int lastViewSec = 0;
    public int viewSec = 0;
    /**
     * Starts empty and is replaced by the Data value of each overlap reply, so each check sends
     * the guid returned by the previous one.
     */
    public String guid = "";
    public boolean overlapStudy = false;
    public String externalMemory = "";
    public boolean isLGCare;
    public boolean lgcarePlayerCustom;

    /**
     * A value of 0 or less means no usable start row; EndPlayLog checks for that and recovers.
     */
    public long playLogId = -1;
    /**
     * Holds the last model given to StartPlayLog so EndPlayLog can retry the insert; it is cleared
     * once an insert returns a positive id.
     */
    public PlayLogImagineModel pendingPlayLog = null;


    public PlayerWSModel(Activity activity) {
        super(activity);
        final Intent intent = activity.getIntent();
        Bundle b = intent.getExtras();
        // Without extras every field keeps its default and no SQL lookup or overlap check runs, so
        // sangSangData and appSettings stay null.
        if (b == null)
            return;

        if (b.containsKey("company_seq")) companySeq = BundleUtility.getValue(b, "company_seq", "0");
        // A missing, empty or "0" company_seq falls back to the logged-in company from
        // LoginPreference; several methods call Integer.parseInt on companySeq, which throws if it
        // is not numeric.
        if (TextUtils.isEmpty(companySeq) || "0".equals(companySeq)) {
            companySeq = String.valueOf(new LoginPreference(m_ParentActivity).getCompanySeq());
        }
        if (b.containsKey("contract_no")) contractNo = BundleUtility.getValue(b, "contract_no", 0);
        if (b.containsKey("contents_seq")) contentsSeq = BundleUtility.getValue(b, "contents_seq", 0);
        if (b.containsKey("goods_nm")) goodsName = BundleUtility.getValue(b, "goods_nm", "");
        if (b.containsKey("goods_id")) goodsId = BundleUtility.getValue(b, "goods_id", "");
        if (b.containsKey("se_goods_id")) seGoodsId = BundleUtility.getValue(b, "se_goods_id", "");
        if (b.containsKey("userId")) userId = BundleUtility.getValue(b, "userId", "");
        if (b.containsKey("contents_nm")) {
            contentsName = BundleUtility.getValue(b, "contents_nm", "");
        }
        if (b.containsKey("study_end_date")) {
            studyEndDate = BundleUtility.getValue(b, "study_end_date", "");
        }
        if (b.containsKey("contents_url")) {
            contentsUrl = BundleUtility.getValue(b, "contents_url", "");
        }
        if (b.containsKey("pass_yn")) {
            passYn = BundleUtility.getValue(b, "pass_yn", "");
        }
        if (b.containsKey("view_no")) {
            BundleUtility.getValue(b, "view_no", 0);
        }

        if (b.containsKey("last_view_sec")) {
            lastViewSec = BundleUtility.getValue(b, "last_view_sec", 0);
        }
        if (b.containsKey("localFilePath")) localFilePath = BundleUtility.getValue(b, "localFilePath", "");

        if (b.containsKey("view_sec")) viewSec = BundleUtility.getValue(b, "view_sec", 0);

        if (b.containsKey("external_memory")) externalMemory = BundleUtility.getValue(b, "external_memory", "");
        if (b.containsKey("alert_sec")) alertSec = BundleUtility.getValue(b, "alert_sec", 0);

        if (b.containsKey("contents_pass_yn")) {
            contentsPassYn = BundleUtility.getValue(b, "contents_pass_yn", "N");
        }

        // Runs after the extras because it needs goodsId, contentsSeq and externalMemory.
        sangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
        title = contentsName;

        appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
        // Speed control is enabled when the company's app settings flag is "Y", in any letter
        // case.
        if ("Y".equalsIgnoreCase(appSettings.enable_sangsang_player_speedbar)) {
            useSpeedBar = true;
        }

        // For a companySeq in this fixed list of eight values, isLGCare is set and the speed bar
        // is forced on. If the lesson's lgcare_player_custom flag is y, the speed bar instead
        // depends on passYn and shows only when passYn is y.
        List<String> list = Arrays.asList("19162", "19163", "19164", "19165", "19166", "19167", "19159", "19160");
        if (list.contains(companySeq)){
            isLGCare = true;
            useSpeedBar = true;
            this.lgcarePlayerCustom = "y".equalsIgnoreCase(sangSangData.lgcare_player_custom);

            if (lgcarePlayerCustom) {
                useSpeedBar = "y".equalsIgnoreCase(passYn);
            }
        }

        // Runs last because it reads appSettings, userId and guid.
        requestOverlapCheck();
    }

    @Override
    public String getAlertMessage() {
        if (isLGCare) return m_ParentActivity.getString(R.string.play_msg_study_alert_lgcare_message);

        return m_ParentActivity.getString(R.string.play_msg_study_alert_message);
    }
    @Override
    public Boolean getAlertRepeatYN() {
        return true;
    }
    @Override
    public long getAlertSec() {
        return alertSec;
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.NONE;
    }


    @Override
    public String getFrameHtmlUrl(String file_path) {
        return "";
    }

    @Override
    public float getMaxSpeedRate() {
        // With contentsPassYn "Y" the company maximum applies unchanged. Otherwise the lower of
        // the two limits is used: if the company maximum is 2.0 and getMaxByPassPercent returns
        // 1.5, the player caps at 1.5.
        if ("Y".equals(contentsPassYn)) {
            return CompanyCustomAction.getSangsangMaxRate();
        }

        return Math.min(CompanyCustomAction.getSangsangMaxRate(), getMaxByPassPercent(passPercent));
    }

    @Override
    public int getMaxViewSec() {
        // Looked up in the local DB by goods, company, contract and user, so it reflects only what
        // this device has recorded.
        return m_SqlManager.GetLocalDBImagineMaxViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);
    }

    @Override
    public float getMinSpeedRate() {
        return CompanyCustomAction.getSangsangMinRate();
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBImagineMobileTotalViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);

    }

    @Override
    public StudyPlayData getSavingPlayData() {
        SangSangPlayData data = new SangSangPlayData();
        data.contractNo = contractNo;
        data.contentsSeq = contentsSeq;
        data.goodsName = goodsName;
        data.goodsId = goodsId;
        data.seGoodsId = seGoodsId;
        data.userId = userId;
        data.contentsName = contentsName;
        data.contentsUrl = contentsUrl;
        data.studyEndDate = studyEndDate;
        data.passYn = passYn;
        data.lastViewSec = lastViewSec;
        data.viewSec = viewSec;
        data.showAlertTime = alertSec;
        data.localFilePath = localFilePath;
        data.externalMemory = externalMemory;
        data.title = title;
        data.useSpeedBar = useSpeedBar;
        data.isLGCare = isLGCare;
        data.lgcare_player_custom = lgcarePlayerCustom;

        // A non-numeric companySeq is logged and reported instead of thrown, so the rest of the
        // snapshot is still returned without a company number.
        try {
            data.companySeq = Integer.valueOf(companySeq);
        } catch (NumberFormatException e) {
            FensazaLog.get(m_ParentActivity).printStackTrace(e);
            ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext()).printException("company_seq : " + companySeq, e);
        }

        return data;
    }

    @Override
    public int getTotalViewSec() {
        return viewSec;
    }

    @Override
    public Call getCallCheckRefundProgress() {
        return null;
    }

    @Override
    public float getDefaultRate() {
        return -1;
    }

    @Override
    public boolean hasNextVideo() {
        return false;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public boolean isMultiVideo() {
        return false;
    }

    @Override
    public boolean loadVideo(int videoId, String videoTag, int pos) {
        return false;
    }

    @Override
    public void requestQuizMissing(Callback callback) {

    }
 
    @Override
    public void restoreSavedPlayData(StudyPlayData data) {
        // Expects the SangSangPlayData built by getSavingPlayData; any other StudyPlayData subtype
        // makes this cast throw ClassCastException.
        SangSangPlayData playData = (SangSangPlayData) data;

        companySeq = String.valueOf(playData.companySeq);
        contractNo = playData.contractNo;
        contentsSeq = playData.contentsSeq;
        goodsName = playData.goodsName;
        goodsId = playData.goodsId;
        seGoodsId = playData.seGoodsId;
        userId = playData.userId;
        contentsName = playData.contentsName;
        contentsUrl = playData.contentsUrl;
        studyEndDate = playData.studyEndDate;
        passYn = playData.passYn;
        lastViewSec = playData.lastViewSec;
        viewSec = playData.viewSec;
        alertSec = playData.showAlertTime;
        localFilePath = playData.localFilePath;
        externalMemory = playData.externalMemory;
        title = playData.title;
        useSpeedBar = playData.useSpeedBar;
        isLGCare = playData.isLGCare;
        lgcarePlayerCustom = playData.lgcare_player_custom;

        // The SQL-backed fields are not in the snapshot, so they are reloaded from the restored
        // keys. passPercent, contentsPassYn, guid and overlapStudy are not restored and keep their
        // current values.
        sangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
        appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
    }

    @Override
    public FrameContentType setNextVideo(boolean playing, boolean showPopup, String url) {
        return FrameContentType.NONE;
    }

    public void setPassPercent(int passPercent) {
        this.passPercent = passPercent;
    }

    @Override
    public FrameContentType setPrevVideo(boolean playing) {
        return FrameContentType.NONE;
    }

    @Override
    public String getQuizUrl() {
        return null;
    }

    @Override
    public String getPromiseUrl() {
        return null;
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.NONE;
    }

    @Override
    public int getAlertShowType() {
        return 0;
    }

    @Override
    public boolean CheckProgressRestriction() {
        // 진도율 체크를 하지 않는 회사
        if (CompanyCustomAction.CheckProgressRestriction(companySeq, userId)){
            return false;
        }

        // Sessions with isLGCare set but without the lgcare_player_custom flag are never
        // progress-restricted.
        if (isLGCare && !lgcarePlayerCustom) {
            return false;
        }

        // Compared case-sensitively, so only an uppercase N restricts progress, while the other
        // flags in this class are checked with equalsIgnoreCase.
        return TextUtils.equals("N", passYn);
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        return "Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study);
    }

    @Override
    public void CheckOverlapStudy() {
        requestOverlapCheck();
    }

    @Override
    public boolean IsOverlapStudy() {
        return overlapStudy;
    }

    @Override
    public void EndPlayLog(int endSec) {
        // If StartPlayLog's insert gave no positive id, the remembered model is inserted again
        // here; pendingPlayLog is cleared only when this retry succeeds.
        if (playLogId <= 0 && pendingPlayLog != null) {
            playLogId = m_SqlManager.SetStartPlayLogImagine(pendingPlayLog);

            Map<String, String> info = new HashMap<>();
            info.put("model", PlayerWSModel.class.getSimpleName());
            info.put("modelInfo", pendingPlayLog.toString());
            info.put("endSec", String.valueOf(endSec));
            info.put("result", String.valueOf(playLogId));

            if (playLogId > 0) {
                pendingPlayLog = null;
            }
        }

        PlayLogImagineModel model = new PlayLogImagineModel();
        // With still no valid id, the row count from GetPlayLogImagineCount is used as the play
        // number to close.
        if (playLogId <= 0) {
            playLogId = m_SqlManager.GetPlayLogImagineCount();
        }

        model.play_no = (int) playLogId;

        HashMap<String, String> hash = m_SqlManager.GetPlayLogImagineItem(playLogId);
        int startSec = 0;
        // A start_sec that is missing or not numeric leaves startSec at 0. A warning is then sent
        // through LogSendManager with the row's fields, or with playNo and endSec when the lookup
        // returned no fields.
        try {
            startSec = Integer.valueOf(hash.get("start_sec"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();

            if (hash.isEmpty()) {
                hash.put("playNo", String.valueOf(model.play_no));
                hash.put("endSec", String.valueOf(endSec));
            }

            LogSendManager.sendLog(m_ParentActivity, "_WARN_", "\ud559\uc2b5\uc9c4\ub3c4_\uc800\uc7a5_\uc624\ub958",
                    "B2B_EXCEPTION_WarnParseData",
                    nfe, hash.toString());
        }
        String startDate = hash.get("start_date");

        //이미지네이션 실시간 진도인 경우는 실 학습 종료시점 세팅 적용
        if (endSec < startSec) {
            // An end before the start is raised to the start so the logged span is never negative;
            // for example, start 120 and end 90 give end_sec 120.
            endSec = startSec;
        }
        model.end_sec = endSec;
        // Normally end_date is the current DB time. In real-time progress mode it is start_date
        // plus the watched seconds, so a start_date at 10:00:00 with startSec 60 and endSec 360
        // gives an end at 10:05:00.
        if (!CompanyCustomAction.isRealTimeProgressImagine()) {
            model.end_date = m_SqlManager.GetCurrentTime();
        } else {
            long realStudyTime = (endSec - startSec) * 1000L;
            if (!TextUtils.isEmpty(startDate)) {
                realStudyTime += Timestamp.valueOf(startDate).getTime();
            }
            model.end_date = new Timestamp(realStudyTime).toString();
        }

        m_SqlManager.SetEndPlayLogImagine(model);

    }

    @Override
    public int GetLastViewSec() {

        // Returns the larger of the local DB resume second and the last_view_sec extra; for
        // example, DB 300 and extra 450 give 450.
        int localDbLastViewSec = m_SqlManager.GetLocalDBImagineLastViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);

        if(localDbLastViewSec < lastViewSec){
            localDbLastViewSec = lastViewSec;
        }

        return localDbLastViewSec;
    }

    @Override
    public String GetPlayerUrl() {
        // Switches to the local file only when a path was given, the lesson's download_complete is
        // exactly "Y" and the file exists on disk; in every other case contentsUrl is returned.
        String desURL = contentsUrl;
        if (!TextUtils.isEmpty(localFilePath)) {
            if (!TextUtils.isEmpty(sangSangData.download_complete)) {
                if (TextUtils.equals(sangSangData.download_complete, "Y")) {
                    if (new File(localFilePath).exists()) {
                        desURL = localFilePath;
                    }
                }
            }
        }

        return desURL;
    }

    @Override
    public boolean HasPpt() {
        return ppt;
    }

    @Override
    public void SavePlayLogProgress() {
        // Saves progress by running SyncUtility's full sync rather than writing anything from this
        // model's fields.
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override
    public boolean ShowSpeedControl() {
        return useSpeedBar;
    }

    @Override
    public String getSubtitle(long timeStamp) {
        return null;
    }

    @Override
    public void StartPlayLog(int startSec, String movie_num, long endSec, String movie_path, float speed_rate) {
        // The start row is written with end equal to start, in both seconds and timestamp, so it
        // describes a zero-length session until EndPlayLog updates it.
        PlayLogImagineModel model = new PlayLogImagineModel();
        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + startSec);
        model.company_seq = Integer.parseInt(companySeq);
        model.contract_no = contractNo;
        model.goods_id = goodsId;
        model.contents_seq = contentsSeq;
        model.user_id = userId;
        model.reg_ip = Utilities.getLocalIpAddress();
        if (TextUtils.isEmpty(model.reg_ip)) {
            // "0" is stored when no local IP address could be read.
            model.reg_ip = "0";
        }
        model.start_date = m_SqlManager.GetCurrentTime();
        model.end_date = m_SqlManager.GetCurrentTime();
        model.start_sec = startSec;
        model.end_sec = startSec;
        // A fresh uppercase UUID per start gives each log row its own sync id, while study_guid
        // carries the caller's movie_num.
        model.sync_guid = UUID.randomUUID().toString().toUpperCase();
        model.study_guid = movie_num;
        model.synced = 0;
        model.movie_path = movie_path;
        // Formatted to one decimal place, so a speed of 2 is stored as "2.0".
        model.speed_rate = String.format("%1.1f", speed_rate);
        model.player_type = "full";

        // Both the returned id and the model are kept: playLogId serves the normal EndPlayLog
        // path, and pendingPlayLog lets EndPlayLog retry if this insert returned 0 or less.
        playLogId = m_SqlManager.SetStartPlayLogImagine(model);

        pendingPlayLog = model;
    }
    public final void requestOverlapCheck() {
        // Skipped unless running against the real server with the overlap-study setting "Y"; when
        // skipped, overlapStudy keeps its last value.
        if (!DomainAddress.isRealServer() || !"Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study))
            return;

        String url = DomainAddress.getUrlMoc(m_ParentActivity) + "/api.aspx";
        String param = String.format("action=SangSangPlayerOverlapCheck&user_id=%s&guid=%s", userId, guid);
        // The reply is delivered to onResponse because this object is passed as the callback.
        Call call = new Call(url + "?" + param);
        call.call(this);
    }


    @Override
    public void onResponse(Call call, int returnCode, Response data) {
        if (data instanceof JsonResponse) {
            JsonResponse res = (JsonResponse) data;
            // A ResultCode of 0 marks an overlapping study. Responses that are not JsonResponse
            // leave both overlapStudy and guid unchanged.
            overlapStudy = (res.getInt("ResultCode") == 0);
            guid = res.getString("Data");
        }
    }

}
