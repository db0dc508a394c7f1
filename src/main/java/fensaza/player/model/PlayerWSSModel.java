/*
 * Builds the study state for a downloaded-content player from the launching activity's intent
 * extras, or from saved play data, and reads the matching study data and company app settings
 * through the SQL manager. Those settings, the company number and the pass flag decide whether
 * speed control is offered and whether progress is restricted. Play sessions are written as local
 * log rows: StartPlayLog inserts a row and keeps its id, and EndPlayLog updates that row, first
 * retrying an insert that failed. A server overlap check runs at construction and on request, and
 * its asynchronous reply sets overlapStudy and overlapGuid. getSavingPlayData and
 * restoreSavedPlayData copy the same fields in opposite directions.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.PlayLogSamImagineModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so the overlap-check request can pass this object as its receiver; replies
 * arrive in onResponse.
 */
public class PlayerWSSModel extends PlayerModelBase implements Callback {
	
	public static final String logTag = "PlayerWSSModel";

	public String userId = "";
	/**
	 * Compared case-sensitively against "N" in CheckProgressRestriction, but case-insensitively
	 * against "y" for the LG Care speed bar.
	 */
	public String passYn = "N";
	public boolean pptEnabled = false;
	public String companySeq = "";
	public String contentsUrl = "";

	public String contentsName = "";
	public String goodsName = "";
	public String studyEndDate = "";

	public String localFilePath = "";

	public boolean useSpeedBar = false;
	/**
	 * Sent as the guid parameter of each overlap check and replaced by the reply's Data field, so
	 * consecutive checks chain their identifiers.
	 */
	public String overlapGuid = "";
	public boolean overlapStudy = false;
	public long alertSec = 0;
	public AppSettingsModel appSettings;

	public int lastViewSec = 0;
	public int viewSec = 0;

	public String externalMemory = "";

	/** 진도 저장용 데이터 */
	public int contractNo;
	public int contentsSeq;
	public String goodsId;
	public String seGoodsId;
	public StudySangSangModel studySangSangData;
	
	/**
	 * -1 means no log row has been started; values of zero or below after StartPlayLog mean the
	 * insert did not return a usable id.
	 */
	public long playLogId = -1;
	/**
	 * Holds a start row whose insert failed, so EndPlayLog can retry the insert before closing the
	 * session.
	 */
	public PlayLogSamImagineModel pendingPlayLog = null;
	public int samStudyContentsSeq;
	
	public boolean isLGCare;
	public boolean lgcarePlayerCustom; 
	
	/**
	 * Casts to SangSangPlayData, so any other StudyPlayData subtype throws ClassCastException.
	 * Study data and app settings are not part of the saved data; they are reloaded from the
	 * database, which requires companySeq to parse as an integer.
	 */
	@Override public void restoreSavedPlayData(StudyPlayData data) {
		SangSangPlayData savedData = (SangSangPlayData) data;
		
		companySeq = String.valueOf(savedData.companySeq );
		contractNo = savedData.contractNo;
		contentsSeq = savedData.contentsSeq;
		goodsName = savedData.goodsName;
		goodsId = savedData.goodsId;
		seGoodsId = savedData.seGoodsId;
		userId = savedData.userId;
		contentsName = savedData.contentsName;
		contentsUrl = savedData.contentsUrl;
		studyEndDate = savedData.studyEndDate;
		passYn = savedData.passYn;
		lastViewSec = savedData.lastViewSec;
		viewSec = savedData.viewSec;
		alertSec = savedData.showAlertTime;
		
		localFilePath = savedData.localFilePath;
		externalMemory = savedData.externalMemory;

		title = savedData.title;

		useSpeedBar = savedData.useSpeedBar;
		
		isLGCare = savedData.isLGCare;
		lgcarePlayerCustom = savedData.lgcare_player_custom ;

		samStudyContentsSeq = savedData.samStudyContentsSeq; 
		
		studySangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
		appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
	}
	
	/**
	 * When the intent has no extras, every field keeps its default, and no settings are loaded and
	 * no overlap check is sent.
	 */
	public PlayerWSSModel(Activity activity) {
		super(activity);
		
		Bundle bundle = activity.getIntent().getExtras();
		if ( bundle == null) return;
		
		if (bundle.containsKey("company_seq")) {
			companySeq = BundleUtility.getValue(bundle, "company_seq", "");
		}
		if (bundle.containsKey("contract_no")) {
			contractNo = BundleUtility.getValue(bundle, "contract_no", 0);
		}
		if (bundle.containsKey("contents_seq")) {
			contentsSeq = BundleUtility.getValue(bundle, "contents_seq", 0);
		}
		if (bundle.containsKey("goods_nm")) {
			goodsName = BundleUtility.getValue(bundle, "goods_nm", "");
		}
		if (bundle.containsKey("goods_id")) {
			goodsId = BundleUtility.getValue(bundle, "goods_id", "");
		}
		if (bundle.containsKey("se_goods_id")) {
			seGoodsId = BundleUtility.getValue(bundle, "se_goods_id", "");
		}
		if (bundle.containsKey("userId")) {
			userId = BundleUtility.getValue(bundle, "userId", "");
		}
		if (bundle.containsKey("contents_nm")) {
			contentsName = BundleUtility.getValue(bundle, "contents_nm", "");
		}
		if (bundle.containsKey("study_end_date")) {
			studyEndDate = BundleUtility.getValue(bundle, "study_end_date", "");
		}
		if (bundle.containsKey("contents_url")) {
			contentsUrl = BundleUtility.getValue(bundle, "contents_url", "");
		}
		if (bundle.containsKey("pass_yn")) {
			passYn = BundleUtility.getValue(bundle, "pass_yn", "");
		}
		if (bundle.containsKey("view_no")) {
			BundleUtility.getValue(bundle, "view_no", 0);
		}
		if (bundle.containsKey("last_view_sec")) {
			lastViewSec = BundleUtility.getValue(bundle, "last_view_sec", 0);
		}
		if (bundle.containsKey("localFilePath")) {
			localFilePath = BundleUtility.getValue(bundle, "localFilePath", "");
		}
		if (bundle.containsKey("view_sec")) {
			viewSec = BundleUtility.getValue(bundle, "view_sec", 0);
		}
		if (bundle.containsKey("external_memory")) {
			externalMemory = BundleUtility.getValue(bundle, "external_memory", "");
		}
		if (bundle.containsKey("alert_sec")) {
			alertSec = BundleUtility.getValue(bundle, "alert_sec", 0);
		}
		
		if (bundle.containsKey("sam_study_contents_seq")) {
			samStudyContentsSeq = BundleUtility.getValue(bundle, "sam_study_contents_seq", 0);
		}

		// An empty or "0" company number falls back to the one stored for the logged-in user, so
		// the parseInt calls below get a value from login data.
		if (TextUtils.isEmpty(companySeq) || "0".equals(companySeq)) {
			companySeq = String.valueOf(new LoginPreference(m_ParentActivity).getCompanySeq());
		}

		studySangSangData = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);

		title = contentsName;

		// Throws NumberFormatException if companySeq is not numeric; appSettings must be set
		// before useSpeedBar and requestOverlapCheck read it.
		appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
		useSpeedBar = "Y".equalsIgnoreCase(appSettings.enable_sangsang_player_speedbar);

		/**
		 * 지정된 회사의 경우 배속 사용가능
		 */
		List<String> lgcareCompanyList = Arrays.asList("19162", "19163", "19164", "19165", "19166", "19167", "19159", "19160" );
		// Listed companies always get the speed bar unless the study data's lgcare_player_custom
		// is "y". In that case the pass flag decides: company "19162", custom "Y" and passYn "N"
		// give useSpeedBar false, while passYn "Y" gives true.
		isLGCare = lgcareCompanyList.contains(companySeq);
		if (isLGCare) {
			useSpeedBar = true;
			/**
			 *  lgcare_player_custom 값이 y이면 이수 여부(pass_yn)에 따라 배속 사용 여부를 정함.
			 */
			lgcarePlayerCustom = "y".equalsIgnoreCase(studySangSangData.lgcare_player_custom);
			if (lgcarePlayerCustom) {
				useSpeedBar = "y".equalsIgnoreCase(passYn);
			}
		}


		// Runs last because the request needs userId and appSettings filled; overlapGuid is still
		// empty on this first call.
		requestOverlapCheck();
	}

	public void CheckOverlapStudy() {
		requestOverlapCheck();
	}

	public boolean CheckOverlapStudyRestriction() {
		return "Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study);
	}

	/**
	 * Returns true only when the company custom action gives no exemption, the user is not an LG
	 * Care user without the custom flag, and passYn is exactly "N". For example, LG Care with
	 * custom on and passYn "N" gives true, but passYn "n" gives false.
	 */
	public boolean CheckProgressRestriction() {
		if (CompanyCustomAction.CheckProgressRestriction(companySeq, userId)) {
			return false;
		}

		if (isLGCare && !lgcarePlayerCustom) {
			return false;
		}

		return TextUtils.equals("N", passYn);
	}
	public long getAlertSec() {
		return alertSec;
	}
	public Boolean getAlertRepeatYN()
	{
		return true;
	}
	@Override
	public int getMaxViewSec() { return m_SqlManager.GetLocalDBSamImagineMaxViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId); }

	/**
	 * The end position is raised to the row's start_sec if it is lower: start 120 and end 90 store
	 * 120. playLogId is not cleared afterwards, so later calls update the same row again.
	 */
	public void EndPlayLog(int end_sec) {
		if (this.playLogId <= -1) {
			if (this.pendingPlayLog != null) {
				this.playLogId = m_SqlManager.SetStartPlayLogSamImagine(pendingPlayLog);
				if (this.playLogId > 0) {
					pendingPlayLog = null;
				}
			}
		}
		
		PlayLogSamImagineModel pModel = new PlayLogSamImagineModel();
		// Without a valid id, the row number falls back to the value of GetPlayLogSamImagineCount;
		// the long id is narrowed to int.
		pModel.play_no = this.playLogId > 0 ? (int) this.playLogId : m_SqlManager.GetPlayLogSamImagineCount();
		HashMap<String, String> curPlayLog = m_SqlManager.GetPlayLogSamImagineItem(pModel.play_no);
			
		if (!curPlayLog.isEmpty() && curPlayLog.containsKey("start_sec")) {
			int startSec = Integer.parseInt(curPlayLog.get("start_sec"));
			if (end_sec < startSec) 
				end_sec = startSec;
		}
		
		pModel.end_sec = end_sec;
		
		pModel.end_date = m_SqlManager.GetCurrentTime();
		m_SqlManager.SetEndPlayLogSamImagine(pModel);
	}

	/**
	 * Start and end are both set to the same second and time, so the row covers no playback until
	 * EndPlayLog updates it.
	 */
	public void StartPlayLog(int start_sec, String study_guid, long studyTime, String movie_path, float speedRate) {
		PlayLogSamImagineModel pModel = new PlayLogSamImagineModel();
		FensazaLog.get(m_ParentActivity).d(logTag, "StartPlayLog startSec : " + start_sec);
		pModel.company_seq = Integer.parseInt(companySeq);
		pModel.contract_no = contractNo;
		pModel.goods_id = goodsId;
		pModel.contents_seq = contentsSeq;
		pModel.user_id = userId;
		pModel.reg_ip = Utilities.getLocalIpAddress();
		// An empty local IP is stored as "0" rather than left empty.
		if (TextUtils.isEmpty(pModel.reg_ip)) {
			pModel.reg_ip = "0";
		}

		pModel.start_date = m_SqlManager.GetCurrentTime();
		pModel.end_date = m_SqlManager.GetCurrentTime();
		pModel.start_sec = start_sec;
		pModel.end_sec = start_sec;
		// Each row gets a fresh upper-case UUID as its sync identifier and starts with synced 0.
		pModel.sync_guid = UUID.randomUUID().toString().toUpperCase();
		pModel.study_guid = study_guid;

		pModel.synced = 0;
		pModel.movie_path = movie_path;
		pModel.sam_study_contents_seq = samStudyContentsSeq;
		// Formats the rate with one decimal place, for example 1.5f becomes "1.5".
		pModel.speed_rate = String.format("%1.1f", speedRate);
		pModel.player_type = "full";
		this.playLogId = m_SqlManager.SetStartPlayLogSamImagine(pModel);
		// A failed insert keeps the model in pendingPlayLog, and playLogId stays at or below zero,
		// so EndPlayLog retries the insert.
		if (this.playLogId <= 0) {
			this.pendingPlayLog = pModel;
		}
	}

	/**
	 * Writes nothing itself; it only starts SyncUtility.syncAll with both flags false.
	 */
	public void SavePlayLogProgress() {
		SyncUtility.get(m_ParentActivity).syncAll(false, false);
	}


	public DirectionButtonType showDirectionButton() {
		return DirectionButtonType.NONE;
	}

	@Override public boolean IsOverlapStudy() { return overlapStudy; }

	@Override public boolean HasPpt() { return pptEnabled; }
	@Override public boolean ShowSpeedControl() { return useSpeedBar; }

	@Override
	public int getMobileTotalViewSec() { return m_SqlManager.GetLocalDBSamImagineMobileTotalViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId); }
	
	@Override
	public int getTotalViewSec() { return viewSec; }
	@Override
	public int GetLastViewSec() {
		int maxLocalDbViewSec = m_SqlManager.GetLocalDBSamImagineLastViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);
		
		if (maxLocalDbViewSec >= lastViewSec)
			return maxLocalDbViewSec;
		return lastViewSec; 
	}
	
	@Override public String getPromiseUrl() { return null; }


	@Override public boolean hasNextVideo() { return false; }
	
	@Override public String GetPlayerUrl() { return contentsUrl; }

	@Override public int getAlertShowType() {
		return 0;
	}

	@Override public boolean isMultiVideo() { return false; }
	@Override public FrameContentType getFrameContentType() {
		return FrameContentType.NONE;
	}
	@Override public String getSubtitle(long playTime) {
		return null;
	}
	@Override public boolean hasSubtitle() {
		return false;
	}

	@Override public String getFrameHtmlUrl(String locale) {
		return "";
	}
	@Override public float getDefaultRate() {
		return -1f;
	}
	@Override public float getMinSpeedRate() { return CompanyCustomAction.getSangsangMinRate(); }
	@Override public float getMaxSpeedRate() { return CompanyCustomAction.getSangsangMaxRate(); }

	@Override public FrameContentType setNextVideo(boolean forceNext, boolean isUserCall, String playerUrl) {
		return FrameContentType.NONE ;
	}

	@Override public FrameContentType setPrevVideo(boolean isUserCall) {
		return FrameContentType.NONE;
	}
	@Override public boolean loadVideo(int seq, String playerUrl, int lastViewSec) {
		return false;
	}
	@Override
	public Call getCallCheckRefundProgress() {
		return null;
	}
	/**
	 * Declared final because the constructor calls it. A request goes out only on the real server
	 * and when the company setting enables overlap checks; the query string is built with
	 * String.format and without URL encoding.
	 */
	public final void requestOverlapCheck() {

		if (DomainAddress.isRealServer()) {
			if ("Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study)) {
				String url = DomainAddress.getUrlMoc(m_ParentActivity) + "/api.aspx";
				String tr = String.format("action=SangSangPlayerOverlapCheck&user_id=%s&guid=%s", userId, overlapGuid);

				new Call(url + "?" + tr).call(this);
			}
		}
	}


	/**
	 * Responses that are not JSON are ignored, so overlapStudy and overlapGuid keep their earlier
	 * values. A ResultCode of 0 sets overlapStudy to true.
	 */
	@Override public void onResponse(Call call, int tag, Response response) {
		if (response instanceof JsonResponse) {
			JsonResponse jsonResponse = (JsonResponse) response;

			overlapStudy = jsonResponse.getInt("ResultCode") == 0;
			overlapGuid = jsonResponse.getString("Data");
		}
	}

	@Override public StudyPlayData getSavingPlayData() {

		SangSangPlayData savedData = new SangSangPlayData();
		savedData.contractNo = contractNo;
		savedData.contentsSeq = contentsSeq;
		savedData.goodsName = goodsName;
		savedData.goodsId = goodsId;
		savedData.seGoodsId = seGoodsId;
		savedData.userId = userId;
		savedData.contentsName = contentsName;
		savedData.contentsUrl = contentsUrl;
		savedData.studyEndDate = studyEndDate;
		savedData.passYn = passYn;
		savedData.lastViewSec = lastViewSec;
		savedData.viewSec = viewSec;
		savedData.showAlertTime = alertSec;
		
		savedData.localFilePath = localFilePath;
		savedData.externalMemory = externalMemory;

		savedData.title = title;

		savedData.useSpeedBar = useSpeedBar;
		savedData.isLGCare = isLGCare;
		savedData.lgcare_player_custom = lgcarePlayerCustom;
		savedData.samStudyContentsSeq = samStudyContentsSeq;

		// A non-numeric companySeq is logged and reported, not thrown, and the saved companySeq
		// keeps the default of SangSangPlayData.
		try {
			savedData.companySeq = Integer.valueOf(companySeq);
		} catch (NumberFormatException e) {
			FensazaLog.get(m_ParentActivity).printStackTrace(e);
			ExceptionReporter reporter = ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext());
			reporter.printException("company_seq : " + companySeq, e);
		}

		return savedData;
	}

	@Override public String getQuizUrl() { return null; }
	@Override public void requestQuizMissing(Callback callback) { }

	/**
	 * Only LG Care users get an alert text; everyone else gets null.
	 */
	@Override public String getAlertMessage() {
		if (isLGCare) {
			return m_ParentActivity.getString(R.string.play_msg_study_alert_lgcare_message);
		}
		return null;
	}
}
