/*
 * Lists the lessons of one downloaded course that have finished downloading, reads them from a
 * local SQLite store, and launches a local player for the lesson the user picks. onCreate loads
 * the course record, and each onResume rebuilds the list through Refresh, which also decides
 * whether the study period is still open. playIndex checks that flag and that the file exists.
 * Online, it asks the server for play info through PlayInfoCallback; offline, it copies the local
 * row. Both paths fill the shared currentIndexModel, which startPlayer turns into the player
 * intent. Removing a lesson deletes its files and rows, then refreshes or closes the screen.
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
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

import fensaza.activities.BaseActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.NetworkUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.net.model.PlayCourseInfo;
import fensaza.player.PipPlayerService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;

/**
 * Receives play, sync and remove taps from each CourseIndexLayout row it adds in Refresh.
 */
public class DownloadCourseIndexActivity extends BaseActivity implements View.OnClickListener, ICourseIndexEventListener
{

	/**
	 * Static, so it outlives each activity instance and is shared by all of them.
	 */
	public static String						userId										= "";

	public LinearLayout						courseIndexList;
	public TakeCourseModel					takeCourseModel;
	public TextView							courseTitleView;
	public TextView							courseDescriptionView;
	public ImageButton						btnPrev;
	public SQLiteManager					m_SqlManager;
	public ProgressDialog					progressDialog								= null;
	public int									takeCourseSeq;
	/**
	 * Set true by startPlayer and cleared again in onResume after Refresh runs.
	 */
	public boolean							pendingPlayer								= false;
	/**
	 * Static handle to the most recently created instance, used by the network listener, the sync
	 * dialog and playIndex.
	 */
	public static Activity					currentActivity							= null;
	/**
	 * The lesson the player will be launched with. playIndex, PlayInfoCallback, OnClickSync and
	 * Refresh all overwrite it, and startPlayer reads every extra from it.
	 */
	public StudyIndexModel					currentIndexModel							= null;
	/**
	 * Refresh only ever sets this to false; playIndex refuses to play while it is false.
	 */
	public boolean							studyPeriodValid							= true;
	public NetworkUtility					networkUtil;
	/**
	 * The end date read in Refresh, kept so playIndex can log it when it refuses to play.
	 */
	public String								studyDate									= "";

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_download_course_index_activity);

		LoginPreference lp = new LoginPreference(this);
		// The custom title bar colour applies only for certain package names and only when a
		// background colour is saved. Color.parseColor throws IllegalArgumentException if that
		// saved value is not a valid colour string.
		if((getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu")) && !lp.getBgColor().equals(""))
		{
			Utilities.changeTitlebarColor(this,R.id.download_course_index_fl,R.id.header_text_color, Color.parseColor(lp.getBgColor()));
		}
		else
		{
			Utilities.changeTitlebarColor(this,R.id.download_course_index_fl,R.id.header_text_color);
		}

		btnPrev = (ImageButton)findViewById(R.id.btnPre);
		courseIndexList = (LinearLayout)findViewById(R.id.llCourseIndexList);
		courseTitleView = (TextView)findViewById(R.id.tvCourseTitle);
		courseDescriptionView = (TextView)findViewById(R.id.tvCourseDescription);
		m_SqlManager = new SQLiteManager(this);
		currentIndexModel = new StudyIndexModel();
		btnPrev.setOnClickListener(this);
		boolean isQuickStudy = false;
		String chapter_no = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			takeCourseSeq = BundleUtility.getValue(extras, "take_course_seq", 0);
			// Only the first non-empty user id seen is kept, because the field is static.
			if(userId == "")
				userId = BundleUtility.getValue(extras, "userId", "");
			isQuickStudy = BundleUtility.getValue(extras, "quick_study", false);
			chapter_no = BundleUtility.getValue(extras, "chapter_no", "");
		}

		// Loaded once here; Refresh reads its title and end date, and startPlayer reads its course
		// code.
		takeCourseModel = m_SqlManager.GetDownTakeCourseData(takeCourseSeq);
		currentActivity = this;
		networkUtil = new NetworkUtility(this);
		// Quick study plays straight away, before onResume calls Refresh, so studyPeriodValid
		// still holds its initial true at this point.
		if(isQuickStudy)
		{
			StudyIndexModel sim = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapter_no);
			TakeCourseModel tcm = m_SqlManager.GetDownTakeCourseData(takeCourseSeq);
			playIndex(sim, tcm);
		}
	}

	static public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		if(id == R.id.btnPre)
		{
			closeScreen();
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		switch(keyCode)
		{
			// Closes the screen, then falls through to the default key handling.
			case KeyEvent.KEYCODE_BACK:
				closeScreen();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		// Monitoring stops while paused; onResume registers a fresh listener and starts it again.
		networkUtil.stopMonitoring();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		networkUtil.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener()
		{
			@Override
			public void onChangeNetworkStatus( Network.STATUS oldStatus, Network.STATUS newStatus )
			{
				// Reacts only to the change into OFFLINE from another state, so repeated OFFLINE
				// reports trigger no further syncs.
				if(newStatus == Network.STATUS.OFFLINE && oldStatus != Network.STATUS.OFFLINE)
				{
					SyncUtility syncUtil = SyncUtility.get(DownloadCourseIndexActivity.getCurrentActivity());
					syncUtil.setMessage("오프라인에서 학습한 내역이 반영 되었습니다.", "동기화가 실패 하였습니다.\n잠시 후 다시 시도해 주세요.");
					syncUtil.syncOnline(true, false);
				}
			}
		});
		networkUtil.startMonitoring();
		// Rebuilding on every resume makes progress saved by the player and any deletions show
		// when the user returns.
		Refresh();
		if(!pendingPlayer)
			return;
		pendingPlayer = false;
	}

	@Override
	public void OnClickPlay( CourseIndexLayout layout )
	{
		StudyIndexModel studyIndexModel = layout.GetDownStudyIndexModel();
		// The course record is re-read from the database on each tap rather than taken from the
		// field.
		TakeCourseModel takeCourseModel = m_SqlManager.GetDownTakeCourseData(takeCourseSeq);
		playIndex(studyIndexModel, takeCourseModel);
	}

	public final void closeScreen()
	{
		finish();
	}

	public final void playIndex( final StudyIndexModel studyIndexModel, final TakeCourseModel takeCourse )
	{
		final Map<String, String> logInfo = new HashMap<String, String>();
		logInfo.put("studyIndexInfo", studyIndexModel.toString());
		// The period check runs first, so an expired course is refused even when the file exists.
		if(!studyPeriodValid)
		{
			logInfo.put("reason", "studyPeriod");
			logInfo.put("studyEndDate", takeCourse.study_end_date);
			logInfo.put("studyDate", studyDate);
			Toast.makeText(this, "학습 기간이 종료되어 학습을 할 수 없습니다. 삭제 후 다시 다운 받아주세요.", Toast.LENGTH_LONG).show();
			return;
		}
		String fullPath = studyIndexModel.full_path;
		File file = new File(fullPath);
		// A missing file only shows a toast; no player starts.
		if(file.exists() == false)
		{
			logInfo.put("reason", "fileNotFound");
			logInfo.put("takeCourseInfo", takeCourse.toString());
			Toast.makeText(this, "파일이 존재 하지 않습니다. 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
		}
		else
		{
			Network network = new Network(DownloadCourseIndexActivity.currentActivity);
			boolean inetConnect = network.isConnect();
			// Online, the server's play info decides the starting point. The cancelable dialog
			// stays up until PlayInfoCallback either starts the player or hides it on failure. The
			// course code comes from the takeCourseModel field, not the takeCourse argument.
			if(inetConnect)
			{
				final StudyIndexModel _studyIndexModel = studyIndexModel;
				String courseCd = takeCourseModel.course_cd;
				String url = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%d", DomainAddress.getUrlApi(this), courseCd, _studyIndexModel.take_course_seq, _studyIndexModel.chapter_no, _studyIndexModel.frame_no);
				ShowDialog(DownloadCourseIndexActivity.currentActivity, DownloadCourseIndexActivity.currentActivity.getString(R.string.player_msg_request_info), true);
				Call call = new Call(url);
				call.call(new PlayInfoCallback(studyIndexModel, takeCourseModel.course_cd, fullPath));
			}
			else
			{
				// Offline, the tapped row is copied field by field into currentIndexModel, so the
				// player starts from the progress stored locally.
				currentIndexModel.take_course_seq = studyIndexModel.take_course_seq;
				currentIndexModel.chapter_no = studyIndexModel.chapter_no;
				currentIndexModel.index_no = studyIndexModel.index_no;
				currentIndexModel.index_nm = studyIndexModel.index_nm;
				currentIndexModel.last_view_sec = studyIndexModel.last_view_sec;
				currentIndexModel.max_mark_sec = studyIndexModel.max_mark_sec;
				currentIndexModel.max_view_sec = studyIndexModel.max_view_sec;
				currentIndexModel.study_sec = studyIndexModel.study_sec;
				currentIndexModel.view_index = studyIndexModel.view_index;
				currentIndexModel.full_path = studyIndexModel.full_path;
				currentIndexModel.external_memory = studyIndexModel.external_memory;
				currentIndexModel.frame_no = studyIndexModel.frame_no;
				currentIndexModel.user_id = studyIndexModel.user_id;
				currentIndexModel.pass_yn = studyIndexModel.pass_yn;
				currentIndexModel.progress_restriction_yn = studyIndexModel.progress_restriction_yn;
				currentIndexModel.drm_type = studyIndexModel.drm_type;
				currentIndexModel.assembly_type = studyIndexModel.assembly_type;
				currentIndexModel.vertical_use_yn = studyIndexModel.vertical_use_yn;
				// For module lessons, the row for current_study_frame replaces the copy. If that
				// row has no file, the next frame that has a video is used. A take_course_seq of 0
				// or less means none was found, and frame 1 is used instead.
				if(currentIndexModel.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(this))
				{
					StudyIndexModel lastCompletedModel = m_SqlManager.GetDownStudyIndexData(studyIndexModel.take_course_seq, studyIndexModel.chapter_no, studyIndexModel.current_study_frame);
					currentIndexModel = lastCompletedModel;
					if(TextUtils.isEmpty(lastCompletedModel.full_path))
					{
						lastCompletedModel = m_SqlManager.GetDownStudyIndexNextExistVideoItem(lastCompletedModel.take_course_seq, lastCompletedModel.chapter_no, lastCompletedModel.current_study_frame);
						currentIndexModel = lastCompletedModel.take_course_seq > 0 ? lastCompletedModel : null;
					}
					if(currentIndexModel == null)
					{
						currentIndexModel = m_SqlManager.GetDownStudyIndexData(studyIndexModel.take_course_seq, studyIndexModel.chapter_no, 1);
					}
				}
				// Not cancelable; startPlayer hides it as its first step.
				ShowDialog(this, "정보 구성중입니다.\n잠시만 기다려 주세요.", false);
				startPlayer();
			}
		}
	}

	public void startPlayer()
	{
		// Marks a launch so the next onResume knows the user is returning from the player.
		pendingPlayer = true;
		HideDialog();
		// Stops the picture-in-picture player service before a new player activity is opened.
		stopService(new Intent(this, PipPlayerService.class));
		try
		{
			org.json.JSONObject payload = new org.json.JSONObject();
			payload.put("takeCourseSeq", currentIndexModel.take_course_seq);
			payload.put("chapterNo", currentIndexModel.chapter_no);
			payload.put("courseCd", takeCourseModel.course_cd);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Play Start
		Intent intent = new Intent(this, FensazaStwPlayerActivity.class);
		// REORDER_TO_FRONT brings an existing player activity forward instead of stacking a second
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Module lessons, when module download is on, play as local HTML; all others play as a
		// local file.
		if(currentIndexModel.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(this))
			intent.putExtra("playerType", "localHtml");
		else
			intent.putExtra("playerType", "local");
		intent.putExtra("take_course_seq", currentIndexModel.take_course_seq);
		intent.putExtra("chapter_no", currentIndexModel.chapter_no);
		intent.putExtra("index_no", currentIndexModel.index_no);
		intent.putExtra("index_nm", currentIndexModel.index_nm);
		intent.putExtra("max_mark_sec", currentIndexModel.max_mark_sec);
		intent.putExtra("study_sec", currentIndexModel.study_sec);
		intent.putExtra("last_view_sec", currentIndexModel.last_view_sec);
		intent.putExtra("max_view_sec", currentIndexModel.max_view_sec);
		intent.putExtra("view_index", currentIndexModel.view_index);
		intent.putExtra("frame_no", currentIndexModel.frame_no);
		intent.putExtra("user_id", currentIndexModel.user_id);
		intent.putExtra("pass_yn", currentIndexModel.pass_yn);
		intent.putExtra("external_memory", currentIndexModel.external_memory);
		intent.putExtra("localFilePath", currentIndexModel.full_path);
		intent.putExtra("progress_restriction_yn", currentIndexModel.progress_restriction_yn);
		// These two extras are added only for courses under progress-bar control that may not move
		// the bar; otherwise they are left out entirely.
		if(CompanyCustomAction.isControlProgressBarCourse(takeCourseModel.course_cd))
		{
			boolean moveYn = CompanyCustomAction.canMoveProgressBar(takeCourseModel.course_cd);
			if(!moveYn)
			{
				intent.putExtra("progress_control_custom_yn", !moveYn);
				intent.putExtra("progress_not_move_message", true);
			}
		}
		intent.putExtra("course_cd", takeCourseModel.course_cd);
		intent.putExtra("drmType", currentIndexModel.drm_type);
		intent.putExtra("vertical_use_yn", currentIndexModel.vertical_use_yn);
		startActivity(intent);
	}

	public final void Refresh()
	{
		courseTitleView.setText(takeCourseModel.course_nm);

		// A negative day count labels the period as ended in red; otherwise it shows the days
		// left, so 3 shows as 3 days left.
		long remain = Utilities.getRemainStudyDate(takeCourseModel.study_end_date);

		String format = "&middot; 학습기간 : %s까지&nbsp;%s";
		String msg = String.format(format, takeCourseModel.study_end_date, remain < 0 ? "<font color=#ee0000>(학습 기간 종료)</font>" : "<font color=#b37e4d>(" + remain + "일 남음)</font>");
		Spanned sp = Html.fromHtml(msg);
		courseDescriptionView.setText(sp);

		// Rows are removed from the last one backwards, and each listener is detached first, so
		// removed rows no longer call back into this activity.
		for(int i = courseIndexList.getChildCount() - 1; i >= 0; i--)
		{
			CourseIndexLayout itemLayout = (CourseIndexLayout)courseIndexList.getChildAt(i);
			itemLayout.SetEventListener(null);
			courseIndexList.removeViewAt(i);
		}
		TakeCourseModel take = m_SqlManager.GetDownTakeCourseData(takeCourseSeq);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDateTime = sdf.format(new Date());
		studyDate = take == null ? "" : take.study_end_date;
		// Zero-padded yyyy-MM-dd strings sort in date order, so a positive compareTo means today
		// is past the end date, and the end date itself still counts. A missing record gives an
		// empty studyDate, which also ends the period, and the first test short-circuits before
		// take is read.
		if("".equals(studyDate) || nowDateTime.compareTo(take.study_end_date) > 0)
		{
			studyPeriodValid = false;
		}
		ArrayList<StudyIndexModel> list = m_SqlManager.GetDownLoadCompletedStudyIndexDataList(takeCourseSeq);
		int count = list.size();
		// When external memory is not usable, rows stored there, marked "2", are dropped.
		if(!Utilities.getExternalMemoryCheck(getApplicationContext()))
		{
			count = list.size();

			if(count > 0)
			{
				// drop items stored on external memory
				for(int i = 0; i <= count - 1; i++)
				{
					String mem = list.get(i).external_memory;

					if(TextUtils.equals(mem, "2"))
					{
						// Stepping i back after a removal re-checks the element that shifted into
						// this slot. For [A(2), B(2), C], A and then B are both removed at index
						// 0, and C is kept.
						list.remove(i);
						count--;
						i--;
					}
				}

				count = list.size();
			}
		}

		for(int i = 0; i < count; i++)
		{
			CourseIndexLayout itemLayout = new CourseIndexLayout(this);
			StudyIndexModel studyIndexModel = list.get(i);
			if(TextUtils.equals(studyIndexModel.download_complete, "Y"))
			{
				// Replacing currentIndexModel with the fresh row for the same course and chapter
				// keeps its progress current after the player returns.
				if(currentIndexModel.take_course_seq == studyIndexModel.take_course_seq && currentIndexModel.chapter_no == studyIndexModel.chapter_no)
					currentIndexModel = studyIndexModel;
				itemLayout.SetDownIndexInfo(studyIndexModel);
				itemLayout.SetEventListener(this);
				courseIndexList.addView(itemLayout);
			}
		}
		// count is the number of rows read from the list, not the number added, so rows that are
		// not marked complete still keep the screen open.
		if(count == 0)
		{
			Toast.makeText(this, "차시 목록이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
			closeScreen();
		}
	}

	public void ShowDialog( Context context, String message, boolean cancelable )
	{

		// Only one progress dialog exists at a time; a call made while one is showing is ignored.
		if(progressDialog != null)
			return;

		progressDialog = new ProgressDialog(context);
		// An empty message falls back to the default loading string.
		progressDialog.setMessage("".equals(message) ? context.getString(R.string.message_loading) : message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void HideDialog()
	{
		if(progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				// Clearing the field lets the next ShowDialog create a new dialog. Exceptions from
				// dismiss are ignored.
				progressDialog = null;
			}
			catch(Exception ex)
			{
			}
		}
	}

	@Override
	public void OnClickSync( CourseIndexLayout layout )
	{
		// The tapped row becomes currentIndexModel before the user confirms, and confirming starts
		// an online sync through the current activity.
		currentIndexModel = layout.GetDownStudyIndexModel();
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.message_sync).setMessage(getString(R.string.download_course_sync_confirm_message, currentIndexModel.view_index, currentIndexModel.index_nm)).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				SyncUtility.get(getCurrentActivity()).syncOnline(true, true);
			}
		}).setNegativeButton(R.string.button_cancel, null).show();
	}

	@Override
	public void OnClickRemove( CourseIndexLayout layout )
	{
		final StudyIndexModel studyIndex = layout.GetDownStudyIndexModel();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle("삭제 확인").setMessage(String.format("%d차시 %s\n동영상을 삭제 하시겠습니까?", studyIndex.index_no, studyIndex.index_nm)).setPositiveButton("삭제", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				final Map<String, String> logInfo = new HashMap<String, String>();
				try
				{
					String fullPath = null;
					// A module lesson spreads over several rows, so every file of the chapter is
					// deleted. Any other lesson has a single file.
					if(studyIndex.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(getBaseContext()))
					{
						ArrayList<StudyIndexModel> list = m_SqlManager.GetDownStudyIndexDataList(studyIndex.take_course_seq, studyIndex.chapter_no);
						int idx = 1;
						for(StudyIndexModel s : list)
						{
							logInfo.put("fileInfo" + (idx++), s.toString());
							fullPath = s.full_path;
							File file = new File(fullPath);
							if(file.exists())
								file.delete();
						}
					}
					else
					{
						fullPath = studyIndex.full_path;
						logInfo.put("fileInfo", studyIndex.toString());
						File file = new File(fullPath);
						if(file.exists())
						{
							file.delete();
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Failures are logged as warnings together with the file info gathered so far.
					LogSendManager.sendLog(DownloadCourseIndexActivity.this, "_WARN_", "정형_파일삭제", "B2B_DELETE_DelDownFileCourse", null, logInfo);
				}
				// Database rows are deleted even if deleting a file threw an exception.
				m_SqlManager.DeleteDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.external_memory, studyIndex.assembly_type);
				int fileCount = m_SqlManager.GetDownStudyIndexDataCount(studyIndex.take_course_seq);
				Toast.makeText(DownloadCourseIndexActivity.this, "삭제가 완료 되었습니다.", Toast.LENGTH_LONG).show();
				logInfo.put("remainFCount", String.valueOf(fileCount));
				// If other lessons remain, the list is rebuilt. Otherwise the course record is
				// deleted too and the screen closes.
				if(fileCount > 0)
				{
					DownloadCourseIndexActivity.refreshActivity(DownloadCourseIndexActivity.this);
				}
				else
				{
					m_SqlManager.DeleteDownTakeCourseData(studyIndex.take_course_seq);
					DownloadCourseIndexActivity.closeActivity(DownloadCourseIndexActivity.this);
				}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{

			}
		}).show();
	}

	/**
	 * Static accessors that let PlayInfoCallback and other code read and change the shared fields
	 * of a given instance.
	 */
	static public StudyIndexModel getCurrentIndexModel( DownloadCourseIndexActivity activity )
	{
		return activity.currentIndexModel;
	}

	static public StudyIndexModel setCurrentIndexModel( DownloadCourseIndexActivity activity, StudyIndexModel index_model )
	{
		activity.currentIndexModel = index_model;
		return index_model;
	}

	static public void refreshActivity( DownloadCourseIndexActivity activity )
	{
		activity.Refresh();
	}

	static public void closeActivity( DownloadCourseIndexActivity activity )
	{
		activity.closeScreen();
	}

	/**
	 * A new mapper is built on each call; unknown properties are ignored, so extra server fields
	 * do not make parsing fail.
	 */
	public ObjectMapper getJsonMapper()
	{
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		return mapper;
	}

	/**
	 * Carries the requested row, course code and local path, and may re-issue itself for a later
	 * frame.
	 */
	public class PlayInfoCallback implements Callback
	{

		public StudyIndexModel	studyIndexModel;
		public String				fullPath;
		public String				courseCd;

		public PlayInfoCallback( StudyIndexModel studyIndexModel, String courseCd, String fullPath )
		{
			this.studyIndexModel = studyIndexModel;
			this.fullPath = fullPath;
			this.courseCd = courseCd;
		}

		@Override
		public void onResponse( Call call, int errorCode, Response response )
		{
			final Map<String, String> errorMap = new HashMap<String, String>();
			if(response instanceof JsonResponse)
			{

				try
				{
					PlayCourseInfo info = getJsonMapper().readValue(response.toString().getBytes(), PlayCourseInfo.class);
					// A module lesson that is not passed, and whose server-side current frame
					// differs from the frame requested, is fetched again for that frame. For
					// example, if frame 1 is requested and the server reports current_study_frame
					// 3, a new request is sent for frame 3. This repeats until the frames match or
					// pass_yn is y.
					if("y".equalsIgnoreCase(info.pass_yn) == false && info.assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && info.current_study_frame != info.frame_no)
					{
						String url = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s", DomainAddress.getUrlApi(getBaseContext()), courseCd, studyIndexModel.take_course_seq, studyIndexModel.chapter_no, String.valueOf(info.current_study_frame));
						StudyIndexModel nextModel = info.convertStudyIndexModel(String.valueOf(studyIndexModel.view_index), studyIndexModel.user_id, fullPath);
						nextModel.take_course_seq = studyIndexModel.take_course_seq;
						nextModel.frame_no = info.current_study_frame;
						nextModel.chapter_no = studyIndexModel.chapter_no;
						Call nextcall = new Call(url);
						nextcall.call(new PlayInfoCallback(nextModel, courseCd, fullPath));
						return;
					}
					// The server's info becomes currentIndexModel, but course sequence and chapter
					// are restored from the local row, and external memory comes from the current
					// setting.
					setCurrentIndexModel(DownloadCourseIndexActivity.this, info.convertStudyIndexModel(String.valueOf(studyIndexModel.view_index), studyIndexModel.user_id, fullPath));
					getCurrentIndexModel(DownloadCourseIndexActivity.this).take_course_seq = studyIndexModel.take_course_seq;
					getCurrentIndexModel(DownloadCourseIndexActivity.this).chapter_no = studyIndexModel.chapter_no;
					getCurrentIndexModel(DownloadCourseIndexActivity.this).external_memory = Utilities.getExternalMemorySettingValue(DownloadCourseIndexActivity.getCurrentActivity().getApplicationContext());
					StudyIndexModel indexModel = null;
					// Module lessons look up the local row by frame; other lessons look it up by
					// chapter alone.
					if(getCurrentIndexModel(DownloadCourseIndexActivity.this).assembly_type == StudyIndexModel.TYPE_ASSEMBLY_MODULE && Utilities.isModuleDownload(getBaseContext()))
						indexModel = m_SqlManager.GetDownStudyIndexData(studyIndexModel.take_course_seq, studyIndexModel.chapter_no, getCurrentIndexModel(DownloadCourseIndexActivity.this).frame_no);
					else
						indexModel = m_SqlManager.GetDownStudyIndexData(studyIndexModel.take_course_seq, studyIndexModel.chapter_no);
					// Download state, path, DRM type and frame type come from the local row so
					// playback uses the downloaded file.
					getCurrentIndexModel(DownloadCourseIndexActivity.this).download_complete = indexModel.download_complete;
					getCurrentIndexModel(DownloadCourseIndexActivity.this).full_path = indexModel.full_path;
					getCurrentIndexModel(DownloadCourseIndexActivity.this).drm_type = indexModel.drm_type;
					getCurrentIndexModel(DownloadCourseIndexActivity.this).frame_type = indexModel.frame_type;
					// stored before the player starts
					m_SqlManager.SetDownHtmlModuleIndexData(getCurrentIndexModel(DownloadCourseIndexActivity.this));
					startPlayer();
					LogSendManager.sendLog(DownloadCourseIndexActivity.this, "_DEBUG_", "플레이정보가져오기_성공", "B2B_API_CallPlayCourseInfo", call, response, errorMap);

				}
				catch(IOException e)
				{
					HideDialog();
					e.printStackTrace();
					errorMap.put("url", call.getUrl());
					errorMap.put("errorCode", String.valueOf(errorCode));
					LogSendManager.sendLog(DownloadCourseIndexActivity.this, "_WARN_", "플레이정보가져오기_실패", "B2B_API_WarnPlayCourseInfo", e, errorMap);

				}

			}
			else
			{
				// A response that is not JSON also stops here: the dialog is hidden and the error
				// code is logged.
				HideDialog();
				errorMap.put("errorCode", String.valueOf(errorCode));
				LogSendManager.sendLog(DownloadCourseIndexActivity.this, "_WARN_", "플레이정보가져오기_실패", "B2B_API_WarnPlayCourseInfo", call, response, errorMap);
			}
		}
	}

	public int getTakeCourseSeq()
	{
		return takeCourseSeq;
	}
}
