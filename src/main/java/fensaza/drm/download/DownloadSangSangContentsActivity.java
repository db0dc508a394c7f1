/*
 * Shows the downloaded items of one goods id from the local SQLite store and lets the user play,
 * delete or sync each one. onCreate reads the extras and loads the take record, and each onResume
 * rebuilds the rows through Refresh, which also decides whether the study period is still valid. A
 * play request goes through playContent, which checks the period and the file. It then either
 * fetches play info from the server through PlayInfoCallback, which saves a merged record first,
 * or copies the item into currentStudyModel offline. Both paths end in startPlayer, which opens a
 * floating service or the full-screen player from currentStudyModel.
 */
package fensaza.drm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.BaseActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.NetworkUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.PipPlayerService;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSangSangContentsActivity extends BaseActivity implements View.OnClickListener, ICourseIndexEventListener {

	/**
	 * Bound in onCreate; llCourseIndexList holds one CourseIndexLayout row per downloaded item and
	 * is emptied and refilled by each Refresh.
	 */
	public ImageButton btPre;
	public LinearLayout llCourseIndexList;
	public TextView tvCourseTitle;
	public TextView tvCourseDescription;

	/**
	 * Source of every take and study record this screen reads, updates or deletes.
	 */
	public SQLiteManager dbManager;
	/**
	 * Set to this in onCreate so anonymous listeners and the inner callback can pass the activity
	 * as a Context.
	 */
	public Activity hostActivity;
	/**
	 * Monitors connectivity only between onResume and onPause.
	 */
	public NetworkUtility networkUtil;

	/**
	 * Loaded once in onCreate for goodsId; Refresh reads its title and end date from it.
	 */
	public TakeSangSangModel takeModel;
	/**
	 * The item handed to the player: replaced by Refresh when contentsSeq matches a row, replaced
	 * by the server-merged record in PlayInfoCallback, or filled field by field on the offline
	 * path.
	 */
	public StudySangSangModel currentStudyModel;

	/**
	 * Non-null while ShowDialog's dialog is up; ShowDialog and HideDialog use it to keep at most
	 * one dialog.
	 */
	public ProgressDialog progressDialog = null;

	public String goodsId;
	/**
	 * 0 means list every item; any other value limits the list to the item with that contents_seq.
	 */
	public int contentsSeq = 0;
	/**
	 * Set by startPlayer and cleared on the next onResume.
	 */
	public boolean playPending = false;
	/**
	 * Starts true and is only ever set to false, by Refresh, when the end date is missing or
	 * already past; playContent refuses to play while it is false.
	 */
	public boolean studyPeriodValid = true;
	public String studyEndDateText = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.library_download_course_index_activity);
		LoginPreference lPref = new LoginPreference(this);

		// A custom title bar color from the login preferences is used only when the package name
		// contains either marker and a color is stored; Color.parseColor throws
		// IllegalArgumentException for an unparsable value.
		if ((getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu")) && !lPref.getBgColor().equals("")) {
			Utilities.changeTitlebarColor(this, R.id.download_course_index_fl, R.id.header_text_color, Color.parseColor(lPref.getBgColor()));
		} else {
			Utilities.changeTitlebarColor(this, R.id.download_course_index_fl, R.id.header_text_color);
		}

		btPre = (ImageButton) findViewById(R.id.btnPre);
		llCourseIndexList = (LinearLayout) findViewById(R.id.llCourseIndexList);
		tvCourseTitle = (TextView) findViewById(R.id.tvCourseTitle);
		tvCourseDescription = (TextView) findViewById(R.id.tvCourseDescription);

		dbManager = new SQLiteManager(this);
		currentStudyModel = new StudySangSangModel();

		btPre.setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		boolean quickStudy = false;
		if (extras != null) {
			goodsId = BundleUtility.getValue(extras, "goodsId", "");
			quickStudy = BundleUtility.getValue(extras, "quick_study", false);
			// Without this key contentsSeq keeps 0, so Refresh lists every item.
			if (extras.containsKey("contentsSeq")) {
				contentsSeq = BundleUtility.getValue(extras, "contentsSeq", 0);
			}
		}

		takeModel = dbManager.GetDownTakeSangSangData(goodsId);
		hostActivity = this;

		networkUtil = new NetworkUtility(this);

		// Quick study plays at once from fresh database reads; Refresh has not run yet, so
		// studyPeriodValid still holds its initial true at this point.
		if (quickStudy) {
			playContent(dbManager.GetDownTakeSangSangData(goodsId), dbManager.GetDownStudySangSangData(goodsId, contentsSeq));
		}
	}

	public final void Refresh() {
		tvCourseTitle.setText(takeModel.goods_nm);
		// The negative check below picks the red expired status; zero or more shows the day count,
		// using the truncation rules of getDaysRemaining.
		long daysRemaining = getDaysRemaining(takeModel.study_end_date);
		String descriptionTpl = "&middot; \uD559\uC2B5\uAE30\uAC04 : %s\uAE4C\uC9C0&nbsp;%s";
		String descriptionFormat = String.format(descriptionTpl, takeModel.study_end_date, (daysRemaining < 0) ? "<font color=#ee0000>(\uD559\uC2B5 \uAE30\uAC04 \uC885\uB8CC)</font>" : "<font color=#b37e4d>(" + daysRemaining + "\uC77C \uB0A8\uC74C)</font>");
		tvCourseDescription.setText(Html.fromHtml(descriptionFormat));
		// Rows are detached from this listener before removal and removed from the last index
		// down, so the remaining indices stay valid while the list shrinks.
		for (int i = llCourseIndexList.getChildCount() - 1; i >= 0; i--) {
			((CourseIndexLayout) llCourseIndexList.getChildAt(i)).SetEventListener(null);
			llCourseIndexList.removeViewAt(i);
		}

		// Zero-padded yyyy-MM-dd strings sort in date order, so compareTo > 0 means today is after
		// the end date and the end day itself still counts as valid; with no take record the empty
		// text short-circuits before take is dereferenced.
		TakeSangSangModel take = dbManager.GetDownTakeSangSangData(goodsId);
		String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		studyEndDateText = (take == null ? "" : take.study_end_date);
		if (("").equals(studyEndDateText) || todayStr.compareTo(take.study_end_date) > 0) {
			studyPeriodValid = false;
		}

		ArrayList<StudySangSangModel> completeContentList = dbManager.GetDownloadCompletedStudySangSangDataList(goodsId);
		int listSize = completeContentList.size();
		// When the external memory check fails, items stored with external_memory "2" are dropped;
		// i is stepped back after each removal so the element that slides into place is not
		// skipped.
		if (!Utilities.getExternalMemoryCheck(getApplicationContext())) {
			if (completeContentList.size() > 0) {
				listSize = completeContentList.size() - 1;
				for (int i = 0; i <= listSize; i++) {
					if (TextUtils.equals(completeContentList.get(i).external_memory, "2")) {
						completeContentList.remove(i);
						i--;
						listSize--;
					}
				}
				// Resynced to the real size after removals so the row loop below reads no index
				// past the end.
				listSize = completeContentList.size();
			}
		}

		CourseIndexLayout courseIndex = null;
		// Only items marked download_complete "Y" get a row; for quick study only the matching
		// item is added and it also becomes currentStudyModel.
		for (int i = 0; i < listSize; i++) {
			courseIndex = new CourseIndexLayout(this);
			StudySangSangModel study = completeContentList.get(i);
			if (TextUtils.equals(study.download_complete, "Y")) {
				courseIndex.index.setVisibility(View.GONE);

				courseIndex.SetDownSangSangInfo(study);
				courseIndex.SetEventListener(this);
				if (contentsSeq == 0) {
					llCourseIndexList.addView(courseIndex);
				} else if (contentsSeq == study.contents_seq) { // 퀵스터디 차시 정보와 같은 contentsSeq 값이면 차시 정보에 추가
					llCourseIndexList.addView(courseIndex);
					currentStudyModel = study;
				}
			}
		}
		// listSize counts the filtered list, not the rows actually added; an empty list shows a
		// toast and closes the screen.
		if (listSize == 0) {
			Toast.makeText(this, "차시 목록이 존재하지 않습니다.", 1).show();
			exitScreen();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPre) {
			exitScreen();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The screen is finished here and the key is still passed to the superclass below.
		case KeyEvent.KEYCODE_BACK:
			exitScreen();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void exitScreen() {
		finish();
	}

	@Override
	public void OnClickPlay(CourseIndexLayout sender) {
		// The take record is read again from the database rather than reused from takeModel.
		playContent(dbManager.GetDownTakeSangSangData(goodsId), sender.GetDownStudySangSangModel());
	}

	public final void playContent(TakeSangSangModel takeSangSangModel, StudySangSangModel studySangSangModel) {
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("studySangSangInfo", studySangSangModel.toString());

		// Blocks playback once Refresh has found the period over; the user is told to delete and
		// download again.
		if (!studyPeriodValid) {
			logMap.put("reason", "studyPeriod");
			logMap.put("studyEndDate", takeSangSangModel.study_end_date);
			logMap.put("studyDate", studyEndDateText);
			Toast.makeText(this, "학습 기간이 종료되어 학습을 할 수 없습니다. 삭제 후 다시 다운 받아주세요.", Toast.LENGTH_LONG).show();
			return;
		}

		// 플레이어에 전달하기 위한 값, 파일 경로
		String playerFilePath = studySangSangModel.full_path;

		// The file must exist at full_path before any server call or player start.
		if (!new File(playerFilePath).exists()) {
			logMap.put("reason", "fileNotFound");
			logMap.put("takeCourseInfo", takeSangSangModel.toString());
			Toast.makeText(this, "파일이 존재 하지 않습니다. 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
			return;
		}

		Network n = new Network(hostActivity);
		// Online: the six query values come from the item, and the %d slots need the numeric
		// fields; the dialog is cancelable and PlayInfoCallback continues the flow.
		if (n.isConnect()) {

			String fmt = DomainAddress.getUrlApi(this) + "/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s";
			String url = String.format(fmt, studySangSangModel.user_id, studySangSangModel.company_seq, studySangSangModel.contract_no, studySangSangModel.contents_seq, studySangSangModel.goods_id,
					studySangSangModel.se_goods_id);
			ShowDialog(hostActivity, hostActivity.getString(R.string.player_msg_request_info), true);
			new Call(url).call(new PlayInfoCallback(studySangSangModel, playerFilePath));
		} else {
			//현재 studymodel 값 갱신
			currentStudyModel.user_id = studySangSangModel.user_id;
			// Offline: currentStudyModel is updated in place from the item, and startPlayer(null)
			// then starts from an empty JSON object.
			currentStudyModel.goods_id = studySangSangModel.goods_id;
			currentStudyModel.company_seq = studySangSangModel.company_seq;
			currentStudyModel.contents_seq = studySangSangModel.contents_seq;
			currentStudyModel.contract_no = studySangSangModel.contract_no;
			currentStudyModel.contents_nm = studySangSangModel.contents_nm;
			currentStudyModel.last_view_sec = studySangSangModel.last_view_sec;
			currentStudyModel.view_sec = studySangSangModel.view_sec;
			currentStudyModel.view_sec_mobile = studySangSangModel.view_sec_mobile;
			currentStudyModel.se_goods_id = studySangSangModel.se_goods_id;
			currentStudyModel.max_view_sec = studySangSangModel.max_view_sec;
			currentStudyModel.view_no = studySangSangModel.view_no;
			currentStudyModel.contents_view_sec = studySangSangModel.contents_view_sec;
			currentStudyModel.full_path = studySangSangModel.full_path;
			currentStudyModel.external_memory = studySangSangModel.external_memory;
			currentStudyModel.pass_yn = studySangSangModel.pass_yn;
			currentStudyModel.vertical_use_yn = studySangSangModel.vertical_use_yn;
			currentStudyModel.drm_type = studySangSangModel.drm_type;
			currentStudyModel.contents_pass_yn = studySangSangModel.contents_pass_yn;
			currentStudyModel.lgcare_player_alert = studySangSangModel.lgcare_player_alert;

			ShowDialog(this, "정보 구성중입니다.\n잠시만 기다려 주세요.", false);

			startPlayer(null);
		}
	}

	// 서버 와 통신 하여 플레이어를 실행할수 있을경우
	public class PlayInfoCallback implements Callback {

		/**
		 * Kept so the response handler can rebuild the record for the same item and file.
		 */
		public StudySangSangModel studyModel;
		public String filePath;

		public PlayInfoCallback(StudySangSangModel mModel, String mPath) {
			studyModel = mModel;
			filePath = mPath;
		}

		/**
		 * Only a JsonResponse is parsed; any other or null response just closes the dialog and no
		 * player starts.
		 */
		@Override
		public void onResponse(Call call, int responseCode, Response response) {
			if (response != null && response instanceof JsonResponse) {
				try {
					// The lenient mapper from getJsonMapper ignores unknown fields; Jackson parse
					// failures are IOExceptions and land in the catch below.
					ResultImagineListMap imagineData = getJsonMapper().readValue(response.toString().getBytes(), ResultImagineListMap.class);
					currentStudyModel = dbManager.GetDownStudyImagineModel(imagineData, studyModel.goods_id, studyModel.company_seq, studyModel.contents_seq, studyModel.se_goods_id, studyModel.contract_no,
							studyModel.user_id, filePath);

					// external_memory is replaced by the current device setting, and the stored
					// record looked up with it supplies download_complete and drm_type before the
					// merged record is saved and the raw JSON is forwarded to startPlayer.
					currentStudyModel.external_memory = Utilities.getExternalMemorySettingValue(hostActivity.getApplicationContext());
					StudySangSangModel study = dbManager.GetDownStudySangSangData(studyModel.goods_id, studyModel.contents_seq, currentStudyModel.external_memory);

					currentStudyModel.download_complete = study.download_complete;
					currentStudyModel.drm_type = study.drm_type;

					dbManager.SetDownStudySangSangData(currentStudyModel);
					startPlayer(response.toString());
				} catch (IOException e) {
					// On parse failure the dialog is closed, no player starts, and a warning with
					// the URL, raw response and response code is sent.
					HideDialog();
					e.printStackTrace();

					Map<String, String> logMap = new HashMap<String, String>();
					logMap.put("url", call.getUrl());
					logMap.put("response", response.toString());
					logMap.put("errorCode", String.valueOf(responseCode));

					LogSendManager.sendLog(DownloadSangSangContentsActivity.this, "_WARN_", "플레이정보가져오기_실패", "B2B_EXCEPTION_WarnConnException", e, logMap);
				}
			} else {
				HideDialog();
			}
		}

	};

	public void startPlayer(String serverJsonResult) {
		// Set before anything else; the next onResume clears it.
		playPending = true;
		HideDialog();

		// PIP 종료
		stopService(new Intent(this, PipPlayerService.class));

		PlayerPreference playerPre = new PlayerPreference(this);

		try {
			JSONObject analyticsJSONData = new JSONObject();
			analyticsJSONData.put("goodsId", currentStudyModel.goods_id);
			analyticsJSONData.put("contentsSeq", currentStudyModel.contents_seq);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject jsonObject = null;
		try {
			// json sync data
			if (TextUtils.isEmpty(serverJsonResult)) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(serverJsonResult);
			}

			jsonObject.put("playerType", "localSangSang");
			jsonObject.put("company_seq", currentStudyModel.company_seq);
			jsonObject.put("contents_seq", currentStudyModel.contents_seq);
			jsonObject.put("contract_no", currentStudyModel.contract_no);
			jsonObject.put("goods_id", currentStudyModel.goods_id);
			jsonObject.put("se_goods_id", currentStudyModel.se_goods_id);
			jsonObject.put("external_memory", currentStudyModel.external_memory);
			jsonObject.put("localFilePath", currentStudyModel.full_path);
			jsonObject.put("drmType", currentStudyModel.drm_type);
			jsonObject.put("vertical_use_yn", currentStudyModel.vertical_use_yn);

			// alert_sec is added only when the alert flag equals "Y" in any letter case; the value
			// depends on the company_seq.
			if (!TextUtils.isEmpty(currentStudyModel.lgcare_player_alert) && "Y".equals(currentStudyModel.lgcare_player_alert.toUpperCase())) {
				jsonObject.put("alert_sec", CompanyCustomAction.getAlertSec(Integer.toString(currentStudyModel.company_seq)));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The floating player is used when it is enabled and the last player was not the
		// full-screen one; otherwise the full-screen activity opens.
		if (playerPre.isUseFloatingPlayer() && !playerPre.getLastPlayer().equals("full_player")) {

			// On Android M and later without overlay permission, the settings screen opens and
			// nothing plays, so the user must press play again after granting it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));

			} else {
				FloatingUtility.registerReceiver(this);
				int[] size = Utilities.getFloatingViewSize(this, playerPre.getFloatingPlayerWidthRate());

				// Recorded so the check above keeps choosing the floating player next time.
				playerPre.setLastPlayer("floating_player");

				Intent playerIntent = new Intent(this, FloatingViewService.class);

				playerIntent.putExtra("playerPath", currentStudyModel.full_path);
				playerIntent.putExtra("lastViewSec", currentStudyModel.last_view_sec);
				playerIntent.putExtra("userId", currentStudyModel.user_id);
				playerIntent.putExtra("speedRate", playerPre.getPlayrate());
				playerIntent.putExtra("paramWidth", size[0]);
				playerIntent.putExtra("paramHeight", size[1]);
				playerIntent.putExtra("jsonData", jsonObject.toString());
				playerIntent.putExtra("drmType", currentStudyModel.drm_type);
				startService(playerIntent);
			}

		} else {
			Intent playerIntent = new Intent(this, FensazaStwPlayerActivity.class);
			// REORDER_TO_FRONT brings an existing player activity to the front instead of stacking
			// a second one.
			playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			playerIntent.putExtra("playerType", "localSangSang");
			playerIntent.putExtra("userId", currentStudyModel.user_id);
			playerIntent.putExtra("goods_id", currentStudyModel.goods_id);
			playerIntent.putExtra("companySeq", currentStudyModel.company_seq);
			playerIntent.putExtra("contents_nm", currentStudyModel.contents_nm);
			playerIntent.putExtra("contents_seq", currentStudyModel.contents_seq);
			playerIntent.putExtra("contents_view_sec", currentStudyModel.contents_view_sec);
			playerIntent.putExtra("last_view_sec", currentStudyModel.last_view_sec);
			playerIntent.putExtra("view_sec", currentStudyModel.view_sec);
			playerIntent.putExtra("view_no", currentStudyModel.view_no);
			playerIntent.putExtra("view_sec_mobile", currentStudyModel.view_sec_mobile);
			playerIntent.putExtra("se_goods_id", currentStudyModel.se_goods_id);
			playerIntent.putExtra("contract_no", currentStudyModel.contract_no);
			playerIntent.putExtra("max_view_sec", currentStudyModel.max_view_sec);
			playerIntent.putExtra("pass_yn", currentStudyModel.pass_yn);
			playerIntent.putExtra("external_memory", currentStudyModel.external_memory);
			playerIntent.putExtra("localFilePath", currentStudyModel.full_path);
			playerIntent.putExtra("drmType", currentStudyModel.drm_type);
			playerIntent.putExtra("vertical_use_yn", currentStudyModel.vertical_use_yn);
			playerIntent.putExtra("contents_pass_yn", currentStudyModel.contents_pass_yn);

			if (!TextUtils.isEmpty(currentStudyModel.lgcare_player_alert) && "Y".equals(currentStudyModel.lgcare_player_alert.toUpperCase())) {
				playerIntent.putExtra("alert_sec", CompanyCustomAction.getAlertSec(Integer.toString(currentStudyModel.company_seq)));
			}

			// The same values also go as one JSON string, including any server sync data merged
			// above.
			playerIntent.putExtra("jsonString", jsonObject.toString());
			startActivity(playerIntent);
		}
	}

	@Override
	public void OnClickRemove(CourseIndexLayout sender) {
		final StudySangSangModel downModel = sender.GetDownStudySangSangModel();
		// Deletion runs only after confirmation; the message names the item.
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle("삭제 확인").setMessage(String.format("%s\n동영상을 삭제 하시겠습니까?", downModel.contents_nm))
				.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
						Exception err = null;
						// A failure while deleting the file is kept in err and logged after the
						// toast, so the database row is removed whatever happened to the file.
						try {
							String fileName = downModel.full_path;
							final String delFullPath = fileName;
							File file = new File(delFullPath);
							if (file.exists()) {
								file.delete();
							}

						} catch (Exception e) {
							err = e;
							e.printStackTrace();
						}
						dbManager.DeleteDownStudySangSangData(downModel.goods_id, downModel.contents_seq, downModel.external_memory);
						// The remaining count is looked up by se_goods_id; at zero the take record
						// is deleted and the screen closes, otherwise the list is rebuilt.
						int downCompletedCount = dbManager.GetDownStudySangSangDataCount(downModel.se_goods_id);

						Map<String, String> logMap = new HashMap<String, String>();
						logMap.put("fileInfo", downModel.toString());
						logMap.put("remainFCount", String.valueOf(downCompletedCount));

						Toast.makeText(DownloadSangSangContentsActivity.this, "삭제가 완료 되었습니다.", Toast.LENGTH_LONG).show();

						if (err != null) {
							LogSendManager.sendLog(DownloadSangSangContentsActivity.this, "_WARN_", "다운로드_비정형_파일삭제", "B2B_DELETE_DelDownFileImagine", err);
						}

						if (downCompletedCount > 0) {
							Refresh();
						} else {
							dbManager.DeleteDownTakeSangSangData(downModel.se_goods_id);
							exitScreen();
						}
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {

					}
				}).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered on each resume; a change into OFFLINE from any other state starts
		// syncImagine(true, false) with the messages set just before.
		networkUtil.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener() {
			@Override
			public void onChangeNetworkStatus(Network.STATUS oldStatus, Network.STATUS newStatus) {
				if (newStatus == Network.STATUS.OFFLINE && oldStatus != Network.STATUS.OFFLINE) {
					SyncUtility host = SyncUtility.get(hostActivity);
					host.setMessage("오프라인에서 학습한 내역이 반영 되었습니다.", "동기화가 실패 하였습니다.\n잠시 후 다시 시도해 주세요.");
					host.syncImagine(true, false);
				}
			}
		});

		// Paired with stopMonitoring in onPause so the listener only fires while the screen is
		// visible.
		networkUtil.startMonitoring();

		// The list and the study period check are rebuilt on every resume.
		Refresh();

		if (!playPending) {
			return;
		}
		playPending = false;
	}

	@Override
	public void onPause() {
		networkUtil.stopMonitoring();

		super.onPause();
	}

	/**
	 * A new mapper on each call; unknown properties are ignored so extra fields in the server
	 * reply do not fail the parse.
	 */
	public ObjectMapper getJsonMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	public void ShowDialog(Context activity, String message, boolean outside) {
		// Returns if a dialog is already showing, so the first message stays on screen.
		if (progressDialog != null) {
			return;
		}

		progressDialog = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
		// An empty message falls back to the default loading text; outside decides whether the
		// user can cancel the dialog.
		progressDialog.setMessage("".equals(message) ? activity.getString(R.string.message_loading) : message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(outside);
		progressDialog.show();
	}

	public void HideDialog() {
		// Exceptions from dismiss are swallowed.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception ignore) {
			}
		}
	}

	public final long getDaysRemaining(String endDate) {
		// Text that does not split into three parts returns 0, shown as zero days left rather than
		// expired; non-numeric parts make Integer.parseInt throw NumberFormatException.
		String[] arr = endDate.split("-");
		if (arr.length != 3)
			return 0;

		// 1. get endDate
		int endYear = Integer.parseInt(arr[0]);
		// Calendar months are zero-based, hence the minus one.
		int endMonth = Integer.parseInt(arr[1]) - 1;
		int endDay = Integer.parseInt(arr[2]);
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		// set keeps the current time of day, so the gap is measured between the same clock time on
		// both dates.
		cal2.set(endYear, endMonth, endDay);
		Date today = cal1.getTime();
		Date end = cal2.getTime();

		// 2. difference from now to the end date in whole days
		long diff = (end.getTime() - today.getTime());
		// Integer division truncates toward zero; an end date three days ahead gives 3 * 86400000
		// ms plus a few milliseconds, which yields 3.
		return diff / (1000 * 60 * 60 * 24);
	}

	@Override
	public void OnClickSync(CourseIndexLayout sender) {
		// The chosen item only supplies the name shown in the confirmation; syncImagine is called
		// without it.
		final StudySangSangModel study = sender.GetDownStudySangSangModel();
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_sync)
				.setMessage(String.format("%s\n" + getString(R.string.message_ask_sync_start), study.contents_nm)).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SyncUtility host = SyncUtility.get(hostActivity);
						host.setMessage(getString(R.string.message_sync_success), getString(R.string.message_sync_fail));
						// Runs after OK with the success and failure messages set just above;
						// Cancel only closes the dialog.
						host.syncImagine(true, true);
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
