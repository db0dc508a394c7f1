/*
 * Downloads DRM-protected lesson video for pages shown in a WebView, and starts local playback of
 * lessons already downloaded. ConfirmDownload clears the shared entity list and passes through a
 * network-policy check. DownloadRequest then fetches download info from the server and fills that
 * list. startDownloadAt hands each entry in turn to one shared HdrmDownloader, whose listener
 * callbacks advance entityIndex through onDownloadCompleted until finishDownload writes SQLite
 * rows, sends a log and reloads the page. DownloadPlay parses a playback URL and checks the stored
 * rows and files, downloading again when anything is missing, otherwise it fetches study info and
 * opens the player. A one-second timer runs only while a transfer is active and polls for network
 * changes.
 */
package fensaza.drm.download.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import fensaza.SharedPreference.AppPreference;
import fensaza.custom.CompanyCustomAction;
import fensaza.custom.CustomProgressDialog;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StorageType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.library.downloaddetail.DownloadEntity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.hdrm.HdrmDownloader;
import fensaza.library.MemoryStatus;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.FensazaAPI;
import fensaza.net.Network;
import fensaza.net.model.DrmDownloadInfo;
import fensaza.net.model.PlayCourseInfo;
import fensaza.net.model.VideoInfo;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class OnlineDrmDownload {
	public static final String TAG = OnlineDrmDownload.class.getSimpleName();
	public Activity activity = null;
	public WebView webView = null;
	public String basePath;
	public Timer progressTimer;
	/**
	 * Entries for the current download request. ConfirmDownload creates or clears the list,
	 * DownloadRequest.onResponse fills it, and every listener callback and finishDownload read it.
	 */
	public List<DownloadEntity> downloadEntities;
	/**
	 * Position of the entry being downloaded. onResponse sets it to 0, onDownloadCompleted
	 * advances it, and finishDownload resets it to -1, so listener code checks for a value of 0 or
	 * more before indexing.
	 */
	public int entityIndex;
	public SQLiteManager sqliteManager = null;
	public AppPreference appPreference = null;
	public Network network;
	/**
	 * Last network type seen. requestWithNetworkCheck sets it as the baseline, and
	 * checkNetworkChange reacts only when the current type differs from it.
	 */
	public Network.STATUS networkStatus = Network.STATUS.WIFI;
	/**
	 * Byte-progress dialog for the active transfer. It is set to null only when
	 * dismissCustomProgressDialog actually closes it; otherwise showCustomProgressDialog reuses
	 * the same instance.
	 */
	public CustomProgressDialog customProgressDialog;
	/**
	 * Indeterminate spinner shown during server requests. dismissProgressDialog sets it to null so
	 * the next showProgressDialog builds a new one.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Created on the first startDownloadAt and reused for every later entry, so all downloads
	 * report to the single downloadListener below.
	 */
	public HdrmDownloader downloader;
	public LoginPreference loginPreference; 

	/**
	 * Receives HdrmDownloader events for the current entry. Dialog and toast work for the download
	 * is posted through activity.runOnUiThread, and every terminal event (canceled, completed,
	 * error) stops the network timer.
	 */
	public HdrmDownloader.DownloadListener downloadListener = new HdrmDownloader.DownloadListener() {
		@Override
		public void started(final long size) {
			Log.i(OnlineDrmDownload.TAG, "started!!! " + size);

			// Records the size the server reported on the current entry, which later appears in
			// the failure and completion logs through entity.toString().
			if (downloadEntities != null && entityIndex >= 0) {
				DownloadEntity entity = downloadEntities.get(entityIndex);
				entity.setServerFileSize(size);
			}

			// Polling starts only once bytes begin to flow. It is stopped again by canceled,
			// completed and error, and the next entry's started call restarts it.
			startTimer();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (customProgressDialog == null)
						return;

					customProgressDialog.setSize(size);

					MemoryStatus status = new MemoryStatus();
					long available = status.getAvailableMemorySize(activity.getApplicationContext());
					// A size of zero or less means no usable size came back, so the dialog is
					// neither checked for space nor shown in this branch.
					if (size <= 0) {
						Log.i(OnlineDrmDownload.TAG, "sizeOnServer : " + size);
					} else if (available <= size) {
						if (downloadEntities != null && entityIndex >= 0) {
							DownloadEntity entity = downloadEntities.get(entityIndex);
							entity.setAvailableByte(available);
						}

						downloader.cancelDownload(HdrmDownloader.LACK_SPACE);

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_storage_lack)
										.setMessage(String.format(activity.getString(R.string.message_storage_lack_info), status.getFileSizeFormat(size), status.getFileSizeFormat(available)))
										.setPositiveButton(R.string.button_ok, null).show();
							}
						});
					} else {
						// The spinner from the info request is dismissed first so two dialogs are
						// never stacked. The dialog is shown only if it is not already visible and
						// the activity is not finishing.
						if (!customProgressDialog.isShowing() && !activity.isFinishing()) {
							dismissProgressDialog();
							customProgressDialog.show();
						}
					}
				}
			});
		}

		@Override
		public void progress(long downloadSize, long currentSize) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (customProgressDialog == null)
						return;

					// Multiplying before dividing keeps integer precision. Example: 30,000,000 of
					// 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25 percent.
					long progress = (currentSize * 100 / downloadSize);
					customProgressDialog.progress(progress);
				}
			});
		}

		// Chooses what to do with files after a stop. Types other than the three listed (for
		// example LACK_SPACE) delete every entry's target file and show a toast. The three listed
		// types ask the user instead: the positive button leaves the files on disk, and the
		// negative button deletes both the downloader's temp file and the target file for each
		// entry.
		public final void showStatusDialog(int type) {
			if (type != HdrmDownloader.USER_DOWNLOAD_CANCEL && type != HdrmDownloader.DOWNLOAD_FAILURE && type != HdrmDownloader.DOWNLOAD_NOT_COMPLETED) {
				try {
					for (DownloadEntity entity : downloadEntities) {
						File targetFile = new File(entity.getStudyIndexModel().full_path);
						if (targetFile.exists())
							targetFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(activity, R.string.download_cancel_message, Toast.LENGTH_LONG).show();
			} else {
				// USER_DOWNLOAD_CANCEL gets its own message; DOWNLOAD_FAILURE and
				// DOWNLOAD_NOT_COMPLETED share the network-error message.
				String statusMessage = null;
				if (type == HdrmDownloader.USER_DOWNLOAD_CANCEL) {
					statusMessage = activity.getString(R.string.download_resume_message);
				} else if (type == HdrmDownloader.DOWNLOAD_FAILURE || type == HdrmDownloader.DOWNLOAD_NOT_COMPLETED) {
					statusMessage = activity.getString(R.string.download_resume_network_error_message);
				}

				new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(statusMessage).setCancelable(false)
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								Toast.makeText(activity, R.string.download_cancel_message, Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								try {
									for (DownloadEntity entity : downloadEntities) {
										File tempFile = new File(downloader.getTempFilePath(entity.getStudyIndexModel().full_path));
										File targetFile = new File(entity.getStudyIndexModel().full_path);

										if (tempFile.exists())
											tempFile.delete();

										if (targetFile.exists())
											targetFile.delete();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(activity, R.string.download_cancel_message, Toast.LENGTH_LONG).show();
							}
						}).show();
			}
		}

		// Builds the failure log. "reason" is the numeric type immediately followed by its label
		// with no separator, and "errorLog" carries the path string passed in by the caller.
		public final void logDownloadFailure(int type, Exception e, String log) {
			// log 보내기
			String typeString = type == HdrmDownloader.LACK_SPACE ? "LACK_SPACE" : (type == HdrmDownloader.DOWNLOAD_FAILURE ? "DOWNLOAD_FAILURE" : "UNKNOWN");
			Map<String, String> params = new HashMap<>();
			params.put("reason", type + typeString);
			params.put("errorLog", log);

			boolean isModule = false;
			int i = 1;
			// Fills in each entry's size from the file on disk when none was recorded, and sets it
			// to 0 when the file is absent, so the logged items show what actually reached
			// storage.
			for (DownloadEntity dl : downloadEntities) {
				File targetFile = new File(dl.getStudyIndexModel().full_path);
				if (targetFile.exists()) {
					if (dl.getDownloadFileSize() <= 0)
						dl.setDownloadFileSize(targetFile.length());
				} else {
					dl.setDownloadFileSize(0);
				}
				// 마지막 항목의 조립 유형으로 판단
				isModule = dl.getStudyIndexModel().assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE;

				params.put("item" + i, dl.toString());
				++i;
			}

			// The exception-carrying overload is used only when an exception exists. The module or
			// course event name is chosen from isModule.
			if (e == null) {
				if (isModule) {
					LogSendManager.sendLog(activity, "_WARN_", "모듈화학습_다운로드(실패)", "B2B_DOWNLOAD_WarnDownLogModule", params);
				} else {
					LogSendManager.sendLog(activity, "_WARN_", "정형학습_다운로드(실패)", "B2B_DOWNLOAD_WarnDownLogCourse", params);
				}
			} else {
				if (isModule) {
					LogSendManager.sendLog(activity, "_WARN_", "모듈화학습_다운로드", "B2B_DOWNLOAD_WarnDownLogModule", e, params);
				} else {
					LogSendManager.sendLog(activity, "_WARN_", "정형학습_다운로드", "B2B_DOWNLOAD_WarnDownLogCourse", e, params);
				}
			}
		}

		@Override
		public void canceled(int type, String targetDrmPath) {
			// Both dialogs and the timer are torn down before the status dialog appears. Apart
			// from user cancels, DOWNLOAD_NOT_COMPLETED is also kept out of the failure log.
			Log.i(OnlineDrmDownload.TAG, "canceled!!! " + type);

			dismissProgressDialog();
			dismissCustomProgressDialog();
			cancelTimer();

			// 다운로드 취소는 정상로그로 처리
			if (type != HdrmDownloader.USER_DOWNLOAD_CANCEL && type != HdrmDownloader.DOWNLOAD_NOT_COMPLETED) {
				logDownloadFailure(type, null, targetDrmPath);
			}

			showStatusDialog(type);
		}

		@Override
		public void completed(long downloadSize, String targetServerPath, String targetDrmPath) {
			Log.i(OnlineDrmDownload.TAG, "completed!!!");

			if (downloadEntities != null && entityIndex >= 0) {
				DownloadEntity entity = downloadEntities.get(entityIndex);
				entity.setDownloadFileSize(downloadSize);
			}
			cancelTimer();
			onDownloadCompleted(targetDrmPath, targetServerPath);
		}

		@Override
		public void error(Exception e, String targetDrmPath) {
			dismissProgressDialog();
			dismissCustomProgressDialog();
			cancelTimer();

			logDownloadFailure(2, e, targetDrmPath);
			int errorType = 2;
			showStatusDialog(errorType);
		}
	};

	/**
	 * Database, preference and login helpers are built from the activity here. The Network helper
	 * and the downloader are created lazily on first use.
	 */
	public OnlineDrmDownload(Activity activity, WebView webView, String basePath) {
		sqliteManager = new SQLiteManager(activity.getApplicationContext());
		appPreference = new AppPreference(activity);
		this.activity = activity;
		this.webView = webView;
		this.basePath = basePath;
		this.networkStatus = Network.STATUS.WIFI;
		this.loginPreference = new LoginPreference(activity.getApplicationContext());
	}

	/**
	 * One download-info request and its result handler. downloadEntity is built from the incoming
	 * URL and supplies the course code, take-course sequence, chapter and view index that the
	 * request and the index models use.
	 */
	public class DownloadRequest implements Callback {
		public DownloadEntity downloadEntity;
		public boolean showProgress;

		public DownloadRequest(String url, boolean showProgress) {
			downloadEntity = new DownloadEntity(url);
			this.showProgress = showProgress;
		}

		/**
		 * takeCourseSeq is formatted with %d, so it must be an integer. The request calls back
		 * into this same object's onResponse.
		 */
		public void requestDrmInfo() {
			if (showProgress)
				showProgressDialog(activity.getString(R.string.download_msg_request_info), true);

			String apiUrl = String.format("%s/Fensaza_Player/Android.aspx?action=DrmDownloadInfo&courseCd=%s&takeCourseSeq=%d&chapterNo=%s", DomainAddress.getUrlMoc(activity), downloadEntity.getCourseCd(),
					downloadEntity.getTakeCourseSeq(), downloadEntity.getChapterNo());
			new Call(apiUrl).call(this);
		}

		@Override
		public void onResponse(Call call, int responseCode, Response response) {
			dismissProgressDialog();
			DrmDownloadInfo info;

			Exception exception = null;
			Map<String, String> moreInfo = new HashMap<>();
			moreInfo.put("responseCode", String.valueOf(response.getResponseCode()));
			try {
				if (response instanceof JsonResponse) {
					info = FensazaAPI.getJsonMapper().readValue(response.toString().getBytes(), DrmDownloadInfo.class);
					String path;
					// Module lessons are split into one entry per video only when module download
					// is enabled. Otherwise a single entry uses mov_url.
					if (info.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(activity)) {
						// Videos without a path are skipped. Example: five videos with two empty
						// paths give three entries, each with its own frame number and target
						// file.
						for (VideoInfo video : info.module_drm.videos) {
							if (TextUtils.isEmpty(video.mov_path))
								continue;

							DownloadEntity entity = new DownloadEntity(this.downloadEntity.getUrl());
							entity.setFrameNo(video.frame_no);
							entity.setTakeCourseModel(buildTakeCourseModel(info));
							entity.setStudyIndexModel(buildVideoIndexModel(info, video));

							path = video.mov_path;
							entity.setDownloadUrl(path);

							downloadEntities.add(entity);
						}
					} else {
						DownloadEntity entity = new DownloadEntity(this.downloadEntity.getUrl());
						entity.setTakeCourseModel(buildTakeCourseModel(info));
						entity.setStudyIndexModel(buildIndexModel(info));

						path = info.mov_url;
						entity.setDownloadUrl(path);

						downloadEntities.add(entity);
					}

					// Downloads always start from the first entry. An empty list, for example when
					// every module video lacked a path, ends with a failure toast and no download.
					entityIndex = 0;
					if (downloadEntities.isEmpty()) {
						Toast.makeText(activity, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
					} else {
						startDownloadAt(entityIndex);
					}
				} else {
					if (response instanceof ErrorResponse) {
						exception = ((ErrorResponse) response).getException();
					}

					Toast.makeText(activity, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();

				exception = e;
				Toast.makeText(activity, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
			}

			// log 작성
			if (response.isSuccess()) {
				LogSendManager.sendLog(activity, "_DEBUG_", "DrmDownloadInfo_성공", "B2B_API_CallPlayCourseInfo", call, response, moreInfo);
			} else {
				if (exception != null) {
					LogSendManager.sendLog(activity, "_WARN_", "DrmDownloadInfo_실패", "B2B_API_WarnPlayCourseInfo", exception, moreInfo);
				} else {
					LogSendManager.sendLog(activity, "_WARN_", "DrmDownloadInfo_실패", "B2B_API_WarnPlayCourseInfo", call, response, moreInfo);
				}
			}
		}

		/**
		 * Builds the row for a single-file lesson. The target path comes from the take-course
		 * sequence and chapter, and full_path stays null when the server gave no mov_url.
		 * download_complete starts as "N" until onDownloadCompleted finds the file.
		 */
		public final StudyIndexModel buildIndexModel(DrmDownloadInfo info) {
			String targetDrmPath = Utilities.getDownloadPullPath(activity, String.valueOf(downloadEntity.getTakeCourseSeq()), info.chapter_no);

			StudyIndexModel indexModel = new StudyIndexModel();
			indexModel.take_course_seq = info.take_course_seq;
			indexModel.chapter_no = info.chapter_no;
			indexModel.index_no = info.index_no;
			indexModel.index_nm = info.index_nm;
			indexModel.max_mark_sec = 0;
			indexModel.study_sec = info.last_mark_sec;
			indexModel.last_view_sec = info.mark_sec;
			indexModel.max_view_sec = info.last_mark_sec;
			// Integer.parseInt throws NumberFormatException if the view index taken from the URL
			// is not numeric.
			indexModel.view_index = Integer.parseInt(downloadEntity.getViewIndex());
			indexModel.frame_no = downloadEntity.getFrameNo();
			indexModel.user_id = info.user_id;
			indexModel.pass_yn = info.pass_yn;
			indexModel.external_memory = Utilities.getExternalMemorySettingValue(activity.getApplicationContext());
			indexModel.full_path = (TextUtils.isEmpty(info.mov_url)) ? null : targetDrmPath;
			indexModel.download_complete = "N";
			indexModel.assembly_type = info.assembly_type;
			return indexModel;
		}

		/**
		 * Builds the row for one module video. The frame number is part of the target path, so
		 * each video gets its own file under the same chapter.
		 */
		public final StudyIndexModel buildVideoIndexModel(DrmDownloadInfo info, VideoInfo video) {
			String targetDrmPath = Utilities.getDownloadPullPath(activity, String.valueOf(downloadEntity.getTakeCourseSeq()), info.chapter_no, String.valueOf(video.frame_no));

			StudyIndexModel indexModel = new StudyIndexModel();
			indexModel.take_course_seq = info.take_course_seq;
			indexModel.chapter_no = info.chapter_no;
			indexModel.index_no = info.index_no;
			indexModel.index_nm = info.index_nm;
			indexModel.max_mark_sec = 0;
			indexModel.study_sec = info.module_drm.study_sec;	// 해당 학습교재 총 학습시간
			indexModel.last_view_sec = video.last_view_sec;	// 해당 비디오 학습시간
			indexModel.view_index = Integer.parseInt(downloadEntity.getViewIndex());
			indexModel.frame_no = video.frame_no;
			indexModel.user_id = info.user_id;
			indexModel.pass_yn = info.module_drm.pass_yn;
			indexModel.external_memory = Utilities.getExternalMemorySettingValue(activity.getApplicationContext());
			indexModel.full_path = (TextUtils.isEmpty(video.mov_path)) ? null : targetDrmPath;
			indexModel.download_complete = "N";
			indexModel.assembly_type = info.assembly_type;
			indexModel.current_study_frame = info.module_drm.current_study_frame;	// 현재 학습중인 프레임 번호
			indexModel.total_frame_count = info.module_drm.total_frame_count;	// 전체 프레임 수

			indexModel.progress_restriction_yn = info.progress_restriction_yn;

			// Example: if the current study frame is 3, only the video with frame 3 keeps its
			// last_view_sec as max_view_sec; every other frame gets 0.
			if (indexModel.current_study_frame == video.frame_no) {
				// 현재 학습중인 프레임이면, 해당 비디오 학습시간을 설정함
				indexModel.max_view_sec = video.last_view_sec;
			} else {
				indexModel.max_view_sec = 0;
			}
			return indexModel;
		}

		/**
		 * Course-level record shared by all entries of one request. finishDownload saves only the
		 * first entry's copy.
		 */
		public final TakeCourseModel buildTakeCourseModel(DrmDownloadInfo info) {
			TakeCourseModel takeCourseModel = new TakeCourseModel();
			takeCourseModel.take_course_seq = info.take_course_seq;
			takeCourseModel.course_cd = info.course_cd;
			takeCourseModel.course_nm = info.course_nm;
			takeCourseModel.study_end_date = info.study_end_date;
			takeCourseModel.compulsion_study_type = info.compulsion_study_type;
			return takeCourseModel;
		}
	}

	/**
	 * Resets the shared list so entries from an earlier request are not downloaded or saved again,
	 * then asks for info with the spinner shown.
	 */
	public void ConfirmDownload(String url) {
		if (downloadEntities == null) {
			downloadEntities = new ArrayList<>();
		} else {
			downloadEntities.clear();
		}

		requestWithNetworkCheck(new DownloadRequest(url, true));
	}

	/**
	 * Stores the current network type as the baseline for checkNetworkChange, then applies the
	 * user's network setting. WIFI and free mobile data request at once; no network, mobile not
	 * allowed and roaming only show a message; mobile-confirm requests only after OK is pressed.
	 * Any other value does nothing.
	 */
	public final void requestWithNetworkCheck(final DownloadRequest request) {
		if (network == null)
			network = new Network(activity);

		networkStatus = network.getNetworkType();

		final int networkSettings = PlayerMessageUtility.getNetworkSettings(activity);
		String message = PlayerMessageUtility.getDownloadMessage(activity, networkSettings);
		switch (networkSettings) {
			case PlayerMessageUtility.WIFI:
			case PlayerMessageUtility.MOBILE_DATA_FREE:
				request.requestDrmInfo();
				break;
			case PlayerMessageUtility.NO_NETWORK:
			case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
				new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
						.setPositiveButton(R.string.button_ok, null).show();
				break;
			case PlayerMessageUtility.MOBILE_ROAMING:
				new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
						.setPositiveButton(R.string.button_ok, null).show();
				break;
			case PlayerMessageUtility.MOBILE_CONFIRM:
				new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								request.requestDrmInfo();
							}
						}).show();
				break;
			default:
				break;
		}
	}

	public void DownloadPlay(String url) {
		String[] arrParam = url.replace("downloadplay://", "").replaceAll("'", "").replaceAll("\"", "").split("/");
		if (arrParam.length < 5)
			return;

		String courseCd = arrParam[0].toUpperCase();
		// Integer.parseInt throws NumberFormatException for a non-numeric sequence or frame part.
		int takeCourseSeq = Integer.parseInt(arrParam[1]);
		String chapterNo = arrParam[2];
		int frameNo = Integer.parseInt(arrParam[3]);
		String viewIndex = arrParam[4];
		String saveProgressYn = (arrParam.length > 5 ? arrParam[5] : "Y");

		// 로컬경로 설정
		StudyIndexModel studyIndexData;
		boolean isDownload = false;
		List<StudyIndexModel> moduleIndexList = null;

		// The first lookup is made without a storage value. If the stored row's external_memory is
		// not "0", the row is looked up again with "2" when external storage is selected and
		// present, and with "1" otherwise; a missing card also shows a toast.
		studyIndexData = sqliteManager.GetDownStudyIndexData(takeCourseSeq, chapterNo);
		if (!TextUtils.equals(studyIndexData.external_memory, "0")) {
			if (appPreference.getStorageType() == StorageType.EXTERNAL) {
				if (Utilities.getExternalMemoryCheck(activity.getApplicationContext())) {
					studyIndexData = sqliteManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, "2");
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Context context = activity.getApplicationContext();
							Toast toast = Toast.makeText(context, R.string.message_remove_external_storage, Toast.LENGTH_LONG);
							toast.show();
						}
					});
					studyIndexData = sqliteManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, "1");
				}
			} else {
				studyIndexData = sqliteManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, "1");
			}
		}

		// A take-course sequence of 0 is treated as no stored row, so the lesson is downloaded
		// instead of played.
		if (studyIndexData.take_course_seq == 0) {
			ConfirmDownload("download://" + url.replace("downloadplay://", ""));
			return;
		} else {
			// A module lesson counts as complete only when every stored frame with a path has
			// download_complete "y" (any case); frames without a path are ignored. Single-file
			// lessons need an exact "Y".
			if (studyIndexData.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(activity)) {
				moduleIndexList = sqliteManager.GetDownStudyIndexDataList(takeCourseSeq, chapterNo);
				isDownload = true;
				for (StudyIndexModel item : moduleIndexList) {
					if (!TextUtils.isEmpty(item.full_path) && !"y".equals(item.download_complete.toLowerCase())) {
						isDownload = false;
					}
				}
			} else {
				isDownload = TextUtils.equals(studyIndexData.download_complete, "Y");
			}
		}

		// 완료되지 않은 다운로드가 있으면 다시 다운로드
		if (!isDownload) {
			ConfirmDownload("download://" + url.replace("downloadplay://", ""));
			return;
		}

		// 완료됐지만 파일이 없는 경우 다시 다운로드
		if (studyIndexData.assembly_type != StudyIndexModel.TYPE_ASSEMBLY_MODULE) {
			if (TextUtils.isEmpty(studyIndexData.full_path) || !new File(studyIndexData.full_path).exists()) {
				ConfirmDownload("download://" + url.replace("downloadplay://", ""));
				return;
			}
		} else {
			if (moduleIndexList != null) {
				for (StudyIndexModel item : moduleIndexList) {
					if (!TextUtils.isEmpty(item.full_path) && !new File(item.full_path).exists()) {
						ConfirmDownload("download://" + url.replace("downloadplay://", ""));
						return;
					}
				}
			}
		}

		// 학습정보 요청
		showProgressDialog(activity.getString(R.string.player_msg_request_info), true);
		// Frame 0 sends an empty frame_no value rather than "0".
		String urlApi = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s", DomainAddress.getUrlApi(activity), courseCd, takeCourseSeq, chapterNo,
				frameNo != 0 ? String.valueOf(frameNo) : "");


		// Final copies so the anonymous callback can read these values.
		final StudyIndexModel downloadModel = studyIndexData;
		final String finalCourseCd = courseCd;
		final int finalTakeCourseSeq = takeCourseSeq;
		final String finalChapterNo = chapterNo;
		final String finalSaveProgressYn = saveProgressYn;

		new Call(urlApi).call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				PlayCourseInfo playCourseInfo;

				Map<String, String> moreInfo = new HashMap<>();

				StudyIndexModel indexModel;
				String study_end_date = "";
				if (response instanceof JsonResponse) {
					playCourseInfo = null;
					try {
						playCourseInfo = FensazaAPI.getJsonMapper().readValue(response.toString().getBytes(), PlayCourseInfo.class);

						// 미통과 모듈객체이고 현재학습프레임이 다르면 현재학습프레임으로 다시 요청
						if (!"y".equalsIgnoreCase(playCourseInfo.pass_yn) && playCourseInfo.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && playCourseInfo.current_study_frame != playCourseInfo.frame_no) {
							String urlApi = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s", DomainAddress.getUrlApi(activity), finalCourseCd,
									finalTakeCourseSeq, finalChapterNo, String.valueOf(playCourseInfo.current_study_frame));
							new Call(urlApi).call(this);
							return;
						}

						// 수강종료일
						study_end_date = Utilities.getFormattedDateString(playCourseInfo.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

					}
					catch (IOException e) {
						e.printStackTrace();

						LogSendManager.sendLog(activity, "_WARN_", "학습정보가져오기", "B2B_API_WarnPlayCourseInfo", e, moreInfo);
					}
				} else {
					playCourseInfo = null;
				}

				if (playCourseInfo != null) {
					// A passed lesson restarts at frame 1; otherwise playback resumes at the
					// server's current study frame.
					int currentFrame = "y".equalsIgnoreCase(playCourseInfo.pass_yn.toLowerCase()) ? 1 : playCourseInfo.current_study_frame;
					indexModel = StudyIndexModel.parseData(activity, playCourseInfo, downloadModel.take_course_seq, downloadModel.chapter_no, String.valueOf(downloadModel.view_index), currentFrame,
							downloadModel.user_id);
					indexModel.external_memory = Utilities.getExternalMemorySettingValue(activity.getApplicationContext());
					indexModel.progress_restriction_yn = playCourseInfo.progress_restriction_yn;

					// 모듈 다운로드인 경우
					if (indexModel.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(activity)) {
						StudyIndexModel item = sqliteManager.GetDownStudyIndexData(downloadModel.take_course_seq, downloadModel.chapter_no, indexModel.current_study_frame);
						indexModel.download_complete = item.download_complete;
						sqliteManager.SetDownHtmlModuleIndexData(indexModel);
					} else {
						StudyIndexModel item = sqliteManager.GetDownStudyIndexData(downloadModel.take_course_seq, downloadModel.chapter_no);
						indexModel.frame_no = playCourseInfo.frame_no;
						indexModel.download_complete = item.download_complete;
						if (!TextUtils.isEmpty(item.full_path)) {
							indexModel.full_path = item.full_path;
						}
						sqliteManager.SetDownStudyIndexData(indexModel);
					}

					LogSendManager.sendLog(activity, "_DEBUG_", "학습정보가져오기", "B2B_API_CallPlayCourseInfo", call, response, moreInfo);
				} else {
					// Fallback without server info. For a module, the stored row for the current
					// frame is used; if that row has no file, the next frame with a video is used;
					// if none is found (sequence 0), frame 1 is used.
					indexModel = downloadModel;
					if (indexModel.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(activity)) {
			        	StudyIndexModel item = sqliteManager.GetDownStudyIndexData(downloadModel.take_course_seq, downloadModel.chapter_no, downloadModel.current_study_frame);
			        	indexModel = item;
			        	if (TextUtils.isEmpty(item.full_path)) {
			        		StudyIndexModel studyIndexModel = sqliteManager.GetDownStudyIndexNextExistVideoItem(item.take_course_seq, item.chapter_no, item.current_study_frame);
			        		indexModel = studyIndexModel.take_course_seq > 0 ? studyIndexModel : null;
			        	}
			        	if (indexModel == null) {
			        		indexModel = sqliteManager.GetDownStudyIndexData(downloadModel.take_course_seq, downloadModel.chapter_no, 1);
			        	}
		        	}
					LogSendManager.sendLog(activity, "_WARN_", "학습정보가져오기", "B2B_API_WarnPlayCourseInfo", call, response, moreInfo);
				}

				dismissProgressDialog();

				// 수강가능일 체크(통과했는데 수강종료인 경우)
				if (TextUtils.isEmpty(study_end_date)) {
					TakeCourseModel item = sqliteManager.GetDownTakeCourseData(indexModel.take_course_seq);
					study_end_date = item.study_end_date;
				}

				// A negative number of remaining days blocks playback. An empty date skips the
				// check.
				if (!TextUtils.isEmpty(study_end_date) && Utilities.getRemainStudyDate(study_end_date) < 0) {
					Toast.makeText(activity, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
					return;
				}

				// 플레이어 실행
				Intent playerIntent = new Intent(activity, FensazaStwPlayerActivity.class);
				// REORDER_TO_FRONT brings an existing player activity in the task to the front
				// instead of stacking another instance.
				playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				if (indexModel.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(activity)) {
					playerIntent.putExtra("playerType", "localHtml");
				} else {
					playerIntent.putExtra("playerType", "local");
				}

				// 커스텀 처리
				if (CompanyCustomAction.isControlProgressBarCourse(finalCourseCd)) {
					boolean canMoveProgress = CompanyCustomAction.canMoveProgressBar(finalCourseCd);
					if(!canMoveProgress) {
						playerIntent.putExtra("progress_control_custom_yn", !canMoveProgress);
						playerIntent.putExtra("progress_not_move_message", true);
					}
				}

				// Everything the player needs for local playback, including the file path and the
				// drm_type stored by finishDownload.
				playerIntent.putExtra("take_course_seq", indexModel.take_course_seq);
				playerIntent.putExtra("chapter_no", indexModel.chapter_no);
				playerIntent.putExtra("index_no", indexModel.index_no);
				playerIntent.putExtra("index_nm", indexModel.index_nm);
				playerIntent.putExtra("max_mark_sec", indexModel.max_mark_sec);
				playerIntent.putExtra("study_sec", indexModel.study_sec);
				playerIntent.putExtra("last_view_sec", indexModel.last_view_sec);
				playerIntent.putExtra("max_view_sec", indexModel.max_view_sec);
				playerIntent.putExtra("view_index", indexModel.view_index);
				playerIntent.putExtra("frame_no", indexModel.frame_no);
				playerIntent.putExtra("user_id", indexModel.user_id);
				playerIntent.putExtra("pass_yn", indexModel.pass_yn);
				playerIntent.putExtra("localFilePath", indexModel.full_path);
				playerIntent.putExtra("course_cd", finalCourseCd);
				playerIntent.putExtra("drmType", indexModel.drm_type);
				playerIntent.putExtra("save_progress_yn", finalSaveProgressYn);

				playerIntent.putExtra("vertical_use_yn", indexModel.vertical_use_yn);
				activity.startActivity(playerIntent);// 플레이어 실행
			}
		});
	}

	/**
	 * Called after each file finishes. An index outside the list, for example -1 after finishing,
	 * either finishes again or just closes the dialog. Otherwise, if the file exists the entry is
	 * marked "Y" and the next index starts; if it is missing, the request finishes at once.
	 * Example: with three entries, completing index 0 starts index 1, and completing index 2
	 * finishes.
	 */
	public final void onDownloadCompleted(String targetDrmPath, String targetServerPath) {
		Log.d(TAG, "downloadCompleted");
		String actionLog = targetServerPath + "\n" + "downloadCompleted" + "\n";
		if (entityIndex < 0 || entityIndex >= downloadEntities.size()) {
			Map<String, String> moreinfo = new HashMap<>();
			int i = 1;
			for (DownloadEntity entity : downloadEntities) {
				moreinfo.put("entity" + i, entity.toString());
				moreinfo.put("fileExist" + i, String.valueOf(new File(entity.getStudyIndexModel().full_path).exists()));
				++i;
			}
			moreinfo.put("actionLog", actionLog);

			if (downloadEntities.size() > 0) {
				finishDownload(targetDrmPath, actionLog);
			} else {
				dismissCustomProgressDialog();
				entityIndex = -1;
			}
		}
		else {
			DownloadEntity entity = downloadEntities.get(entityIndex);
			// A missing target file ends the whole request here, so later entries are never
			// started and this entry stays "N".
			if (!new File(entity.getStudyIndexModel().full_path).exists()) {
				actionLog += "3fullPath=" + entity.getStudyIndexModel().full_path + "\n";

				Log.d(TAG, "downloadCompleted 3entity fullpath : " + entity.getStudyIndexModel().full_path);

				finishDownload(targetDrmPath, actionLog);
			} else {
				Log.d(TAG, "downloadCompleted 1fullpath : " + entity.getStudyIndexModel().full_path);

				actionLog += "1fullPath=" + entity.getStudyIndexModel().full_path + "\n";
				entity.getStudyIndexModel().download_complete = "Y";

				if ((entityIndex + 1) < downloadEntities.size()) {
					startDownloadAt(++entityIndex);
				} else {
					Log.d(TAG, "downloadCompleted downloadPostProcess()");
					actionLog += "downloadPostProcess()" + "\n";

					finishDownload(targetDrmPath, actionLog);
				}
			}
		}
	}

	/**
	 * The first parameter is written as drm_type on every saved row; the callers here pass the
	 * listener's targetDrmPath. entityIndex becomes -1 so late listener callbacks do not index
	 * into the list.
	 */
	public final void finishDownload(String drm_type, String actionLog) {
		dismissCustomProgressDialog();
		entityIndex = -1;

		boolean isModule = false;
		// Course data comes from the first entry only, since all entries of one request share it.
		DownloadEntity entity = downloadEntities.get(0);
		sqliteManager.SetDownTakeCourseData(entity.getTakeCourseModel());

		if (entity.getStudyIndexModel().assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE  && Utilities.isModuleDownload(activity)) {
			isModule = true;

			// This local index shadows the field, which stays -1. It walks the entries in list
			// order while frames count from 1. Example: total 4 with entries for frames 1 and 3
			// saves frame 1, a placeholder "N" for frame 2, frame 3, and a placeholder for frame
			// 4.
			int entityIndex = 0;
			for (int i = 1; i <= entity.getStudyIndexModel().total_frame_count; i += 1) {
				DownloadEntity item = null;
				if (entityIndex < downloadEntities.size()) {
					item = downloadEntities.get(entityIndex);
				}

				if (item != null && item.getFrameNo() == i) {
					item.getStudyIndexModel().drm_type = drm_type;
					sqliteManager.SetDownHtmlModuleIndexData(item.getStudyIndexModel());
					++entityIndex;
				} else {
					StudyIndexModel indexModel = new StudyIndexModel();
					indexModel.take_course_seq = entity.getTakeCourseSeq();
					indexModel.chapter_no = entity.getChapterNo();
					indexModel.index_no = entity.getStudyIndexModel().index_no;
					indexModel.index_nm = entity.getStudyIndexModel().index_nm;
					indexModel.frame_no = i;
					indexModel.user_id = entity.getStudyIndexModel().user_id;
					indexModel.current_study_frame = entity.getStudyIndexModel().current_study_frame;
					indexModel.total_frame_count = entity.getStudyIndexModel().total_frame_count;
					indexModel.assembly_type = entity.getStudyIndexModel().assembly_type;
					indexModel.download_complete = "N";
					indexModel.external_memory = entity.getStudyIndexModel().external_memory;
					indexModel.pass_yn = "N";
					indexModel.drm_type = drm_type;

					sqliteManager.SetDownHtmlModuleIndexData(indexModel);
				}
			}
		} else {
			// A single-file lesson saves just the first entry's row.
			StudyIndexModel indexModel = entity.getStudyIndexModel();
			indexModel.drm_type = drm_type;
			sqliteManager.SetDownStudyIndexData(indexModel);
		}

		// Refreshes each entry's size from disk, or 0 when the file is missing, before logging the
		// completion.
		Map<String, String> moreinfo = new HashMap<>();
		int i = 1;
		for (DownloadEntity entity2 : downloadEntities) {
			File downloadFile = new File(entity2.getStudyIndexModel().full_path);
			if (downloadFile.exists()) {
				if (entity2.getDownloadFileSize() <= 0)
					entity2.setDownloadFileSize(downloadFile.length());
			} else {
				entity2.setDownloadFileSize(0);
			}

			moreinfo.put("item" + i, entity2.toString());
			++i;
		}
		moreinfo.put("actionLog", actionLog);

		if (isModule) {
			LogSendManager.sendLog(activity, "_DEBUG_", "모듈화학습 다운로드(완료)", "B2B_DOWNLOAD_DownLogModule", moreinfo);
		} else {
			LogSendManager.sendLog(activity, "_DEBUG_", "정형학습 다운로드(완료)", "B2B_DOWNLOAD_DownLogCourse", moreinfo);
		}

		// 정상적으로 완료 토스트 Alert
		Toast.makeText(activity, R.string.download_complete_message, Toast.LENGTH_LONG).show();
		// Reloading lets the page show the new download state.
		webView.reload();
	}

	/**
	 * Shows the progress dialog with a counter when there is more than one entry (for example "(2
	 * / 3)"), rewrites the URL prefix for the user's company sequence, and starts preparation on
	 * the shared downloader. Any exception is printed and closes the dialog.
	 */
	public final void startDownloadAt(int index) {
		DownloadEntity entity = downloadEntities.get(index);
		int size = downloadEntities.size();
		if (size > 1) {
			showCustomProgressDialog(entity.getTakeCourseModel().course_nm, String.format("%s (%d / %d)", entity.getStudyIndexModel().index_nm, index + 1, size));
		} else {
			showCustomProgressDialog(entity.getTakeCourseModel().course_nm, "");
		}

		String downloadUrl = entity.getDownloadUrl();

		downloadUrl = Utilities.urlPrefixChange(downloadUrl, loginPreference.getCompanySeq());
		try {
			if (downloader == null)
				downloader = new HdrmDownloader(activity, basePath, downloadListener);

			downloader.setDownloadIndex(index);
			downloader.prepareDownload(downloadUrl.trim(), entity.getStudyIndexModel().full_path);
		} catch (Exception e) {
			e.printStackTrace();
			dismissCustomProgressDialog();
		}
	}

	/**
	 * Clearing the field lets the next showProgressDialog create a new dialog.
	 */
	public final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final void dismissCustomProgressDialog() {
		// Nothing happens unless the dialog is showing and the activity is alive. In that case the
		// field keeps the old instance.
		if (customProgressDialog != null && customProgressDialog.isShowing() && activity != null && !activity.isFinishing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	/**
	 * A no-op while a spinner already exists, so nested requests do not stack. An empty message
	 * falls back to the loading text.
	 */
	public final void showProgressDialog(String message, boolean cancelable) {
		if (progressDialog != null)
			return;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(("".equals(message)) ? (activity.getString(R.string.message_loading)) : (message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * Configures but does not show the dialog; started() shows it once the size is known. The size
	 * is reset to 0 so a reused dialog does not show the previous file's total. Its cancel button
	 * closes the dialog and cancels with USER_DOWNLOAD_CANCEL.
	 */
	public final void showCustomProgressDialog(String title, String description) {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(activity, new CustomProgressDialog.ProgressListener() {
				@Override
				public void onClickCancel() {
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissCustomProgressDialog();
							}
						});
					}

					if (downloader != null) {
						downloader.cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
					}
				}
			});

		}
		customProgressDialog.setTitle(activity.getString(R.string.title_download_dialog));
		customProgressDialog.setDescription(title, description);
		customProgressDialog.setSize(0);
	}

	/**
	 * Cancelling first keeps only one timer. The task runs immediately and then every 1000 ms on
	 * the Timer's own thread, so checkNetworkChange posts its dialogs through runOnUiThread.
	 */
	public final void startTimer() {
		cancelTimer();
		if (progressTimer == null) {
			progressTimer = new Timer();

			TimerTask task = new TimerTask() {
				public void run() {
					checkNetworkChange();
				}
			};
			progressTimer.schedule(task, 0, 1000);
		}
	}

	public final void cancelTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Acts only when the network type has changed since the last check, and then follows the
	 * user's setting. WIFI resumes with startDownload and free mobile data does nothing.
	 * Mobile-not-allowed and roaming ask whether to continue, resuming on OK or cancelling on
	 * Cancel; mobile-confirm offers only OK, which resumes.
	 */
	public final void checkNetworkChange() {
		if (network == null)
			network = new Network(activity);

		Network.STATUS status = network.getNetworkType();
		final int networkSettings = PlayerMessageUtility.getNetworkSettings(activity);
		if (status != networkStatus) {
			networkStatus = status;
			switch (networkSettings) {
				case PlayerMessageUtility.WIFI:
					downloader.startDownload();
					break;
				case PlayerMessageUtility.MOBILE_DATA_FREE:
					break;
				case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = PlayerMessageUtility.getNetworkChangeMessage(activity, networkSettings);
							new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Records the user's consent through setOnMovieStatus
											// before resuming the transfer.
											PlayerMessageUtility.setOnMovieStatus(activity);
											downloader.startDownload();
										}
									}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dismissCustomProgressDialog();
											if (downloader != null) {
												downloader.cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
											}
										}
									}).show();
						}
					});
					break;
				case PlayerMessageUtility.MOBILE_ROAMING:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = PlayerMessageUtility.getNetworkChangeMessage(activity, networkSettings);
							new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PlayerMessageUtility.setOnMovieStatus(activity);
											downloader.startDownload();
										}
									}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dismissCustomProgressDialog();
											if (downloader != null) {
												downloader.cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
											}
										}
									}).show();
						}
					});
					break;
				case PlayerMessageUtility.MOBILE_CONFIRM:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = PlayerMessageUtility.getNetworkChangeMessage(activity, networkSettings);
							new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_notice).setMessage(message)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PlayerMessageUtility.setOnMovieStatus(activity);
											downloader.startDownload();
										}
									}).show();
						}
					});
					break;
				default:
					break;
			}
		}
	}
}
