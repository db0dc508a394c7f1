/*
 * Lists the students of a tour process and lets the user search them and open an edit screen. The
 * constructor wires the search box, the category spinner, the clear button and the edit button.
 * onDataBind loads the process data, student list and setting info from the bundle and, for
 * non-autonomous targets, draws the list. A search sends a GET with the spinner's search type and
 * the URL-encoded text, and on success replaces studentList and redraws it.
 */
package kr.co.fensaza.tourmaker.activity.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.EditStudentActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.StudentSearchSpinner;
import kr.co.fensaza.tourmaker.custom.itemview.TourStudentItemView;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.data.TourStudentData;
import kr.co.fensaza.tourmaker.listener.SingleItemSelectedListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.listener.common.TourCommonResponseCallback;
import static kr.co.fensaza.tourmaker.listener.common.CommonViewListener.getActivity;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class StudentTabFrame extends TabFrameView {
	/**
	 * Students shown in the layout, in the same order as the child views. It is replaced wholesale
	 * by onDataBind and refilled by each successful search.
	 */
	public ArrayList<TourStudentData> studentList = new ArrayList<TourStudentData>();
	public TourSettingInfoData settingInfo;
	public TourProcessData processData;

    public StudentTabFrame(Context context, @LayoutRes int contentLayoutId) {
        super(context, contentLayoutId);
        // Runs right after the superclass constructor, so the views it looks up must already be
        // present at that point.
        initViews();
    }

	public final void initViews() {
		findViewById(R.id.button_student_delete).setOnClickListener(deleteClickListener);

		final EditText editText = (EditText) findViewById(R.id.edittext_search_student);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a request, using the trimmed text. Returning
                // false leaves the key event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString().trim();
                    requestStudentList(text);
                }
                return false;
            }
        });

		StudentSearchSpinner searchCategoryLayout = (StudentSearchSpinner)findViewById(R.id.layout_student_search_category);
		// The first category is selected before the listener is attached.
		searchCategoryLayout.setSelect(0);
		searchCategoryLayout.setOnSingleItemSelectedListener(new SingleItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index, String searchType) {
				// Changing the category clears the text box and reloads the list with an empty
				// search key.
				if (editText != null) {
					editText.setText("");
					requestStudentList("");
				}
			}
			
			@Override
			public void onItemSelected(int index) {
			}
		});

		findViewById(R.id.button_search_clear).setOnClickListener(new CommonOnClickListener() {

			@Override
			public void click(View v) {
				// Only clears the text; no new request is sent.
				editText.setText("");
			}
		});
	}

	public final void requestStudentList(String searchKey) {
		StudentSearchSpinner searchCategorySpinner = (StudentSearchSpinner)findViewById(R.id.layout_student_search_category);
		String searchType = searchCategorySpinner.getSearchType();
		try {
			// If encoding fails, the raw key is used unchanged after the warning log.
			searchKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogSendManager.sendLog(getContext(), "_WARN_", "Encoding오류", "SAM_EXCEPTION_WarnDefaultException", e);
			e.printStackTrace();
		}

        // Requests the first page (index 0) with 100 entries per page for this process and setting
        // sequence. processData must be bound before any search.
        String url = String.format(SamApi.GET_STUDENT_LIST + "?pageIndex=%d&pageSize=%d&processCd=%s&processSettingSeq=%s&searchType=%s&searchText=%s", 0, 100, processData.getProcessCode(), processData.getProcessSettingSeq(), searchType, searchKey);
        new TourCall(url).setDialog(getContext()).call(new TourCommonResponseCallback(getActivity(this)) {

            @Override
            public void onTourResponse(Call call, int resultCode, Response result) {
                TourLog.d(call.getUrl() + " : " + result);

                if (result == null || !(result instanceof JsonResponse)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.tour_error_network) + " : " + resultCode, Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonResponse json = (JsonResponse)result;

                // Code 0 replaces the contents of studentList with the items array and rebuilds
                // the view; any other code shows the server's msg text and leaves the list as it
                // was.
                if (0 == json.getInt("code")) {
                    studentList.clear();
                    studentList.addAll(json.getList("items", TourStudentData.class));
                    populateStudentList();
                } else {
                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

	public View.OnClickListener deleteClickListener = new CommonOnClickListener() {

		@Override
		public void click(View v) {
			// An editable process opens EditStudentActivity with the current list, and the result
			// returns under STUDENT_RESULT. Otherwise a dialog says the process cannot be edited.
			if (processData.isEditableProcess()) {
				Intent intent = new Intent(v.getContext(), EditStudentActivity.class);
				intent.putExtra("_intent_key_student_list", studentList);
				intent.putExtra("_intent_key_process_data", processData);
				getActivity(v).startActivityForResult(intent, IntentKey.RScode.STUDENT_RESULT);
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(v), android.R.style.Theme_Holo_Light_Dialog));
				alertDialogBuilder.setMessage(R.string.tour_popup_cannot_edit);
				alertDialogBuilder.setPositiveButton(R.string.tour_popup_confirm, null);
				alertDialogBuilder.show();
			}
		}
	};

	/**
	 * Clears and rebuilds one TourStudentItemView per student, logging each name as it goes.
	 */
	public final void populateStudentList() {
		LinearLayout studentListLayout = (LinearLayout)findViewById(R.id.layout_student_list);
		studentListLayout.removeAllViews();

		TourStudentItemView studentItemView;
		for (TourStudentData data : studentList) {
			TourLog.d("student data : " + data.getName());
			studentItemView = new TourStudentItemView(getContext(), data);
			studentListLayout.addView(studentItemView);
		}
	}

	@Override
	public void onDataBind(Bundle bundle) {
		processData = (TourProcessData)bundle.getSerializable("_intent_key_process_data");
		// The list reference is replaced by the bundle's list rather than copied into the existing
		// one.
		studentList = (ArrayList<TourStudentData>)bundle.getSerializable("_intent_key_student_list");
		settingInfo = (TourSettingInfoData)bundle.getSerializable("_intent_key_source_setting_data");

		// settingInfo must be present here. Target type "008001" shows the autonomy notice, hides
		// the appointed-student section and skips drawing the list; any other type shows the
		// section and draws the list.
		if ("008001".equals(settingInfo.getTarget_type_cd())) {
			findViewById(R.id.textview_autonomy_student_info).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_appoint_student).setVisibility(View.GONE);
		} else {
			findViewById(R.id.textview_autonomy_student_info).setVisibility(View.GONE);
			findViewById(R.id.layout_appoint_student).setVisibility(View.VISIBLE);
			populateStudentList();
		}
	}

}
