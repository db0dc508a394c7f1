/*
 * Supplies the player with settings and progress tracking for one downloaded video stored on the
 * device, filled from the launching Activity's intent extras plus local database records. The
 * constructor reads the extras, then derives the speed-bar and partner flags that
 * ShowSpeedControl, CheckProgressRestriction and getAlertMessage later consult. Playback logging
 * works as a pair: StartPlayLog inserts a start row and keeps its number in playLogNo, and
 * EndPlayLog closes that same row, first retrying a held insert if the start insert failed.
 * getSavingPlayData and restoreSavedPlayData copy the intent-derived state out to a
 * SangSangPlayData object and back again.
 */
package fensaza.player.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public class PlayerOSModel extends PlayerModelBase {
    public static final String TAG = PlayerOSModel.class.getSimpleName();

    public String localFilePath = "";

    public String userId = "";
    public String goodsId = "";
    public int contentsSeq = 0;
    public int companySeq = 0;
    public int contractNo = 0;
    public int lastViewSec = 0;
    public String externalMemory = "";
    public StudySangSangModel studySangSangData;
    public String passYn = "N";
    public String contentsPassYn = "N";
    public String contentsName = "";
    public int viewSec = 0;
    public int maxViewSec = 0;
    public String seGoodsId = "";

    /**
     * Only set through setPassPercent and read by getMaxSpeedRate; it starts at 0 and is not part
     * of the saved play data.
     */
    public int passPercent;
    public long showAlertTime = 0;

    public boolean useSpeedBar = false;
    public boolean isPartnerCompany;
    public boolean usePartnerPlayerCustom;

    public Network network = null;

    /**
     * Row number of the current play log from SetStartPlayLogImagine; -1 before any start, and any
     * value of 0 or below means no row was stored.
     */
    public long playLogNo = -1;
    /**
     * Start record held back when its insert returned no row, so EndPlayLog can insert it again
     * before closing the log; null otherwise.
     */
    public PlayLogImagineModel pendingPlayLog = null;

    public PlayerOSModel(Activity ParentActivity) {
        super(ParentActivity);

        Intent intent = ParentActivity.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the constructor stops here, leaving every field at its default and
        // network null; restoreSavedPlayData creates the network later if it is still null.
        if (bundle == null) {
            return;
        }

        this.network = new Network(ParentActivity);
        this.userId = BundleUtility.getValue(bundle, "userId", "");
        this.goodsId = BundleUtility.getValue(bundle, "goods_id", "");
        this.companySeq = BundleUtility.getValue(bundle, "companySeq", 0);
        this.contentsName = BundleUtility.getValue(bundle, "contents_nm", "");

        this.contentsSeq = BundleUtility.getValue(bundle, "contents_seq", 0);
        BundleUtility.getValue(bundle, "contents_view_sec", 0);
        this.lastViewSec = BundleUtility.getValue(bundle, "last_view_sec", 0);
        this.viewSec = BundleUtility.getValue(bundle, "view_sec", 0);
        BundleUtility.getValue(bundle, "view_no", 0);
        BundleUtility.getValue(bundle, "view_sec_mobile", 0);
        this.seGoodsId = BundleUtility.getValue(bundle, "se_goods_id", "");
        this.contractNo = BundleUtility.getValue(bundle, "contract_no", 0);
        this.maxViewSec = BundleUtility.getValue(bundle, "max_view_sec", 0);
        // A missing pass_yn yields an empty string rather than the field's "N" default, which
        // makes CheckProgressRestriction return false for non-partners.
        this.passYn = BundleUtility.getValue(bundle, "pass_yn", "");
        this.externalMemory = BundleUtility.getValue(bundle, "external_memory", "");
        this.localFilePath = BundleUtility.getValue(bundle, "localFilePath", "");
        this.showAlertTime = BundleUtility.getValue(bundle, "alert_sec", 0);
        this.contentsPassYn = BundleUtility.getValue(bundle, "contents_pass_yn", "N");

        // A missing or zero companySeq extra falls back to the company stored in the login
        // preferences.
        if (companySeq <= 0) {
            companySeq = new LoginPreference(m_ParentActivity).getCompanySeq();
        }
        // The downloaded record's own company_seq, not the companySeq field, selects the app
        // settings and the partner check below.
        studySangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
        int company_seq = studySangSangData.company_seq;
        useSpeedBar = "Y".equalsIgnoreCase(m_SqlManager.GetAppSettings(company_seq).enable_sangsang_player_speedbar);

        // For any of these eight company sequence numbers the speed bar is forced on, unless the
        // record's custom flag is "y", in which case it shows only when passYn is "y"; for example
        // custom "Y" with passYn "N" hides it. Both comparisons ignore case.
        List<Integer> partnerCompanies = Arrays.asList(19162, 19163, 19164, 19165, 19166, 19167, 19159, 19160);
        if (partnerCompanies.contains(company_seq)) {
            isPartnerCompany = true;
            useSpeedBar = true;
            usePartnerPlayerCustom = "y".equalsIgnoreCase(studySangSangData.lgcare_player_custom);
            if (usePartnerPlayerCustom) {
                useSpeedBar = "y".equalsIgnoreCase(passYn);
            }
        }

        this.title = contentsName;
    }

    @Override
    public boolean CheckProgressRestriction() {
        // A company-specific rule for this company and user lifts the restriction before any other
        // check.
        if (CompanyCustomAction.CheckProgressRestriction(companySeq + "", userId)) {
            return false;
        }
        // Partners without the custom flag are never restricted; everyone else is restricted only
        // when passYn is exactly "N", so "n" or an empty value means unrestricted.
        if (isPartnerCompany && !usePartnerPlayerCustom) {
            return false;
        } else {
            return TextUtils.equals("N", passYn);
        }
    }

    @Override
    public void CheckOverlapStudy() {
        // 상상이미지는 중복학습 로그를 제한하지 않는다.
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        return false;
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
        return localFilePath;
    }

    @Override
    public float getDefaultRate() {
        return -1f;
    }

    @Override
    public float getMinSpeedRate() {
        return CompanyCustomAction.getSangsangMinRate();
    }

    @Override
    public float getMaxSpeedRate() {
        // Contents already passed get the full company maximum; otherwise the lower of that
        // maximum and the pass-percent cap wins, so a 2.0 maximum with a 1.5 cap gives 1.5.
        if ("Y".equals(contentsPassYn)) {
            return CompanyCustomAction.getSangsangMaxRate();
        } else {
            return Math.min(CompanyCustomAction.getSangsangMaxRate(), getMaxByPassPercent(passPercent));
        }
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
    public boolean loadVideo(int contentsSeq, String userCode, int lastViewSec) {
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
    public int getAlertShowType() {
        return 0;
    }

    @Override
    public String getAlertMessage() {
        if (isPartnerCompany) {
            return m_ParentActivity.getString(R.string.play_msg_study_alert_lgcare_message);
        } else {
            return m_ParentActivity.getString(R.string.play_msg_study_alert_message);
        }
    }

    @Override
    public int GetLastViewSec() {
        // The resume point is the later of the local database value and the intent's
        // last_view_sec, e.g. 120 against 90 gives 120.
        int dbLastViewSec = m_SqlManager.GetLocalDBImagineLastViewSec(goodsId, companySeq, contractNo, userId);
        int customLastViewSec = Math.max(dbLastViewSec, this.lastViewSec);

        // When offline, a non-zero offline-mode value replaces that result even if smaller, e.g.
        // 60 instead of 120; a zero offline value falls back to the larger of the other two.
        if (!network.isConnect()) {
            int offlineLastViewSec = m_SqlManager.GetOfflineModeImagineLastViewSec(goodsId, companySeq, contractNo, userId);
            if (offlineLastViewSec != 0) {
                return offlineLastViewSec;
            }
        }
        return customLastViewSec;
    }

    public void setPassPercent(int passPercent) {
        this.passPercent = passPercent;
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
        return useSpeedBar;
    }

    @Override
    public Call getCallCheckRefundProgress() {
        return null;
    }

    @Override
    public int getTotalViewSec() {
        return viewSec;
    }

    @Override
    public int getMaxViewSec() {
        return m_SqlManager.GetLocalDBImagineMaxViewSec(goodsId, companySeq, contractNo, userId);
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBImagineMobileTotalViewSec(goodsId, companySeq, contractNo, userId);
    }

    @Override
    public long getAlertSec() {
        return this.showAlertTime;
    }

    @Override
    public Boolean getAlertRepeatYN() {
        return true;
    }

    @Override
    public void StartPlayLog(int start_sec, String study_guid, long stx, String storyUrl, float speedRate) {
        // This local is the start record model, not the row number held in the field of the same
        // name.
        PlayLogImagineModel playLogNo = new PlayLogImagineModel();

        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + start_sec);

        playLogNo.company_seq = this.companySeq;
        playLogNo.contract_no = this.contractNo;
        playLogNo.goods_id = this.goodsId;
        playLogNo.contents_seq = this.contentsSeq;
        playLogNo.user_id = this.userId;
        playLogNo.reg_ip = Utilities.getLocalIpAddress();
        // An empty local address is stored as "0" so reg_ip always holds some text.
        if (TextUtils.isEmpty(playLogNo.reg_ip)) {
            playLogNo.reg_ip = "0";
        }
        playLogNo.start_date = m_SqlManager.GetCurrentTime();
        playLogNo.start_sec = start_sec;
        playLogNo.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLogNo.study_guid = study_guid;
        playLogNo.synced = 0;
        playLogNo.movie_path = storyUrl;
        // The rate is stored as text with one decimal, e.g. 1.0f becomes "1.0"; String.format uses
        // the default locale here.
        playLogNo.speed_rate = String.format("%1.1f", speedRate);
        playLogNo.player_type = "full";

        // The returned row number is the one EndPlayLog later closes.
        this.playLogNo = m_SqlManager.SetStartPlayLogImagine(playLogNo);

        // A failed insert keeps the model so EndPlayLog can retry it; playLogNo keeps the failed
        // value.
        if (this.playLogNo <= 0) {
            pendingPlayLog = playLogNo;
        }
    }

    @Override
    public void EndPlayLog(int startSec) {
        // When StartPlayLog stored no row, the held start record is inserted now; it is cleared
        // only when that insert returns a positive number, so a second failure leaves it for the
        // next call.
        if (this.playLogNo <= 0) {
            if (this.pendingPlayLog != null) {
                long id = m_SqlManager.SetStartPlayLogImagine(pendingPlayLog);
                this.playLogNo = id;
                if (id > 0) {
                    pendingPlayLog = null;
                }
            }
        }

        PlayLogImagineModel playLogEnd = new PlayLogImagineModel();
        playLogEnd.play_no = (int)this.playLogNo;
        int localStartSec = 0;
        String localStartDate = null;

        HashMap<String, String> playLog = m_SqlManager.GetPlayLogImagineItem(this.playLogNo);
        // A missing or non-numeric start_sec throws NumberFormatException and leaves localStartSec
        // at 0; the warning log carries the row contents, or the play number and end second when
        // the row came back empty.
        try {
            localStartSec = Integer.valueOf(playLog.get("start_sec"));
        } catch (NumberFormatException e) {
            FensazaLog.get(m_ParentActivity).printStackTrace(e);
            if (playLog.isEmpty()) {
                playLog.put("playNo", String.valueOf(playLogEnd.play_no));
                playLog.put("endSec", String.valueOf(startSec));
            }
            LogSendManager.sendLog(m_ParentActivity, "_WARN_", "학습진도_저장_오류", "B2B_EXCEPTION_WarnParseData", e, playLog.toString());
        }
        localStartDate = playLog.get("start_date");

        // The end second never falls before the row's start second: start 100 with startSec 80
        // gives 100.
        playLogEnd.end_sec = startSec < localStartSec ? localStartSec : startSec;

        // Without real-time progress the end date is the current database time; with it, the end
        // date is the start date plus the seconds played, so a 10:00:00 start with start 100 and
        // end 160 gives 10:01:00.
        if (!CompanyCustomAction.isRealTimeProgressImagine()) {
            playLogEnd.end_date = m_SqlManager.GetCurrentTime();
        } else {
            long startTime = 0;
            long endTime = (playLogEnd.end_sec - localStartSec) * 1000L;
            // An empty start_date leaves startTime at 0, so the end date is counted from the
            // epoch; a non-empty one must be in Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form or it
            // throws IllegalArgumentException.
            if (!TextUtils.isEmpty(localStartDate)) {
                Timestamp stamp = Timestamp.valueOf(localStartDate);
                startTime = stamp.getTime();
            }
            endTime += startTime;
            Timestamp stamp = new Timestamp(endTime);
            playLogEnd.end_date = stamp.toString();
        }

        m_SqlManager.SetEndPlayLogImagine(playLogEnd);
    }

    @Override
    public void SavePlayLogProgress() {
        // Progress is saved by running the app-wide sync rather than by writing anything here.
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override
    public String getSubtitle(long playTime) {
        return null;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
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
        // Captures the intent-derived fields and derived flags so restoreSavedPlayData can rebuild
        // the model; passPercent, contentsPassYn, playLogNo and pendingPlayLog are not included.
        SangSangPlayData data = new SangSangPlayData();
        data.userId = userId;
        data.goodsId = goodsId;
        data.seGoodsId = seGoodsId;
        data.companySeq = companySeq;
        data.contentsName = contentsName;
        data.contentsSeq = contentsSeq;
        data.lastViewSec = lastViewSec;
        data.viewSec = viewSec;
        data.maxViewSec = maxViewSec;
        data.contractNo = contractNo;
        data.passYn = passYn;
        data.externalMemory = externalMemory;
        data.localFilePath = localFilePath;
        data.showAlertTime = showAlertTime;
        data.useSpeedBar = useSpeedBar;
        data.isLGCare = isPartnerCompany;
        data.lgcare_player_custom = usePartnerPlayerCustom;
        data.title = title;
        return data;
    }

    @Override
    public void restoreSavedPlayData(StudyPlayData data) {
        // The cast needs the object produced by getSavingPlayData; any other StudyPlayData subtype
        // throws ClassCastException.
        SangSangPlayData savedData = (SangSangPlayData) data;
        userId = savedData.userId;
        goodsId = savedData.goodsId;
        seGoodsId = savedData.seGoodsId;
        companySeq = savedData.companySeq;
        contentsName = savedData.contentsName;
        contentsSeq = savedData.contentsSeq;
        lastViewSec = savedData.lastViewSec;
        viewSec = savedData.viewSec;
        contractNo = savedData.contractNo;
        maxViewSec = savedData.maxViewSec;
        passYn = savedData.passYn;
        externalMemory = savedData.externalMemory;
        localFilePath = savedData.localFilePath;
        showAlertTime = savedData.showAlertTime;

        // The downloaded record is read again from the database instead of being saved, but the
        // saved flags are not recomputed from it.
        studySangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
        useSpeedBar = savedData.useSpeedBar;
        isPartnerCompany = savedData.isLGCare;
        useSpeedBar = savedData.useSpeedBar;
        usePartnerPlayerCustom = savedData.lgcare_player_custom;
        title = savedData.title;

        // A model built without intent extras has no network yet, and GetLastViewSec calls it.
        if (network == null) {
            network = new Network(m_ParentActivity);
        }
    }
}
