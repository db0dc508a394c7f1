/*
 * Shows the students that can be added to a tour process, in a paged list filtered by a search
 * category and keyword, and posts the chosen students to the server. onCreate wires the title bar,
 * list and adapter, then loads the first page. requestStudentPage builds a GET URL from the list's
 * paging state and the search inputs. applyStudentPage merges each response into the shared
 * students list that the adapter renders. requestAddStudents sends either the search criteria
 * (when everything is selected) or the selected user ids. AddStudentCallback closes the screen
 * with RESULT_OK when the server answers with code 0.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.adapter.StudentListAdapter;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.PagingListView;
import kr.co.fensaza.tourmaker.custom.StudentSearchSpinner;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourStudentData;
import kr.co.fensaza.tourmaker.listener.SelectAllItemListener;
import kr.co.fensaza.tourmaker.listener.SingleItemSelectedListener;
import kr.co.fensaza.tourmaker.listener.StudentSelectItemListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.listener.common.TourCommonResponseCallback;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class TourStudentAddActivity extends FragmentActivity {
	public PagingListView studentList;
	/**
	 * Backing list shared with the adapter; it is mutated in place and followed by
	 * notifyDataSetChanged so the rows stay in step with it.
	 */
	public ArrayList<TourStudentData> students;
	public StudentListAdapter adapter;
	/**
	 * Read by every request from here on, so the starting intent must carry this extra.
	 */
	public TourProcessData processData;

	/**
	 * Shows the clear button only while the search field holds text.
	 */
	public TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			View clearButton = findViewById(R.id.button_search_clear);
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Only empties the field; searchWatcher then hides the button. No new request is made until
	 * the next search action.
	 */
	public View.OnClickListener clearClickListener = new CommonOnClickListener() {
		@Override
		public void click(View v) {
			EditText searchInput = (EditText) findViewById(R.id.edittext_search);
			searchInput.setText("");
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_student_add);

		NavigationTitleBar naviBar = (NavigationTitleBar) findViewById(R.id.navi_area);
		naviBar.setTitleText(getString(R.string.tour_title_add_student));
		naviBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
		naviBar.setRightButtonAction(new CommonOnClickListener() {
			@Override
			public void click(View v) {
				requestAddStudents();
			}
		});
		// Comes from the intent extra; requestStudentPage below dereferences it for every URL.
		processData = (TourProcessData) getIntent().getSerializableExtra("_intent_key_process_data");
		students = new ArrayList<TourStudentData>();
		studentList = (PagingListView) findViewById(R.id.layout_student_list);
		studentList.setDividerHeight(0);
		// Reaching the bottom fetches the next page and appends it, because reset is false.
		studentList.setOnScrollReachToEndListener(new PagingListView.OnScrollReachToEndListener() {
			@Override
			public void onScrollReachToEnd() {
				requestStudentPage(false);
			}
		});
		studentList.setOnItemClickListener(new StudentSelectItemListener(naviBar.getSecondRightButton()));
		// The adapter gets the same students instance, so the add and clear calls elsewhere are
		// what it displays.
		adapter = new StudentListAdapter(this, students, StudentListAdapter.TYPE_ADD);
		studentList.setAdapter(adapter);
		naviBar.setSecondRightButtonAction(getString(R.string.tour_menu_selectall), new SelectAllItemListener(adapter));
		// First load, with reset true so a dialog is shown. The search field is still empty at
		// this point, so the keyword is empty.
		requestStudentPage(true);
		setupSearch();
	}

	public final void setupSearch() {
		final EditText searchEdit = (EditText) findViewById(R.id.edittext_search);
		searchEdit.addTextChangedListener(searchWatcher);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action restarts from the first page. Returning false lets
				// the default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestStudentPage(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
		StudentSearchSpinner searchCategory = (StudentSearchSpinner) findViewById(R.id.layout_student_search_category);
		searchCategory.setSelect(0);
		// Changing the category clears the keyword and the visible rows but does not fetch. New
		// results appear only after the next search action.
		searchCategory.setOnSingleItemSelectedListener(new SingleItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String value) {
				if (searchEdit != null) {
					searchEdit.setText("");
					students.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemSelected(int position) {

			}
		});
		View clearButton = findViewById(R.id.button_search_clear);
		clearButton.setOnClickListener(clearClickListener);
	}

	public final void requestStudentPage(boolean reset) {
		// Clearing the page info first makes getNextPage start again from the first page.
		if (reset) {
			students.clear();
			adapter.notifyDataSetChanged();
			studentList.clearPageInfo();
		}
		StudentSearchSpinner searchCategory = (StudentSearchSpinner) findViewById(R.id.layout_student_search_category);
		String type = searchCategory.getSearchType();
		EditText searchEdit = (EditText) findViewById(R.id.edittext_search);
		String keyword = searchEdit.getText().toString().trim();
		try {
			// The keyword goes into a GET query string, so it is URL-encoded; for example "a b"
			// becomes "a+b". If encoding throws, the trimmed raw keyword is used.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogSendManager.sendLog(this, "_WARN_", "Encoding오류",
					"SAM_EXCEPTION_WarnDefaultException", e);
			e.printStackTrace();
		}
		// Placeholder order in SEARCH_STUDENT: next page, page size, process code, process setting
		// seq, search type, encoded keyword.
		String apiUrl = String.format(
				SamApi.SEARCH_STUDENT,
				studentList.getNextPage(),
				studentList.getPageSize(),
				processData.getProcessCode(),
				processData.getProcessSettingSeq(),
				type,
				keyword);
		TourCall searchCall = new TourCall(apiUrl);
		// Only full reloads show a blocking dialog, so paging while scrolling stays silent.
		if (reset) {
			searchCall.setDialog(this);
		}
		searchCall.call(new TourCommonResponseCallback(this) {
			@Override
			public void onTourResponse(Call request, int resultCode, Response response) {
				TourLog.d(request.getUrl() + " : " + response);
				// A JSON body with code 0 is a success. Any other code toasts the server's msg,
				// and a null or non-JSON response toasts a network error with resultCode.
				if (response != null && response instanceof JsonResponse) {
					JsonResponse data = (JsonResponse) response;
					int code = data.getInt("code");
					if (code == 0) {
						applyStudentPage(reset, data);
					} else {
						Toast.makeText(getBaseContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.tour_error_network) + " : " + resultCode, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public final void applyStudentPage(boolean reset, JsonResponse data) {
		// Read before the list changes, so a select-all state also covers newly appended rows. For
		// example, with all selected, page 2's rows come back selected too.
		boolean isAllSelected = adapter.isAllSelected();
		int totalCnt = data.getInt("totalCnt");
		int pageIndex = data.getInt("pageIndex");
		int pageSize = data.getInt("pageSize");
		List<TourStudentData> studentList = data.getList("items", TourStudentData.class);
		// A reset response clears again, so it replaces whatever rows the list holds when it
		// arrives instead of adding to them.
		if (reset) {
			students.clear();
			students.addAll(studentList);
		} else {
			students.addAll(studentList);
		}
		// The server's totalCnt, pageIndex and pageSize drive the next getNextPage and the
		// scroll-to-end paging.
		this.studentList.setPageInfo(totalCnt, pageIndex, pageSize);
		if (isAllSelected) {
			adapter.selectAll();
		}
		adapter.notifyDataSetChanged();
	}

	public final void requestAddStudents() {
		ArrayList<TourStudentData> addStudents = new ArrayList<TourStudentData>();
		// Collects the selected rows by adapter position. Each position matches an index in
		// students.
		for (int i = 0, size = students.size(); i < size; i++) {
			if (adapter.isSelected(i)) {
				addStudents.add(students.get(i));
			}
		}
		// Select-all wins over the collected list: addStudents is not used in this branch, so rows
		// not yet loaded are covered as well.
		if (adapter.isAllSelected()) {
			// With "select all", the server adds every student matching the current search
			StudentSearchSpinner searchCategory = (StudentSearchSpinner) findViewById(R.id.layout_student_search_category);
			String type = searchCategory.getSearchType();
			EditText searchEdit = (EditText) findViewById(R.id.edittext_search);
			String keyword = searchEdit.getText().toString().trim();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("processCd", processData.getProcessCode());
			postParam.put("processSettingSeq", processData.getProcessSettingSeq());
			postParam.put("searchType", type);
			postParam.put("searchText", keyword);
			new TourCall(SamApi.ADD_ALL_SEARCHED_STUDENT_TO_PROCESS)
					.setDialog(this, getString(R.string.tour_toast_saving))
					.setMethod("POST")
					.setRequestType("application/x-www-form-urlencoded")
					.setParamMap(postParam)
					.call(new AddStudentCallback(this));
		} else if (addStudents.size() > 0) {
			// Builds the form body by hand, with one repeated userId per student, e.g.
			// "processCd=P&processSettingSeq=S&userId=a&userId=b". The ids are appended as they
			// are.
			String paramString = String.format("processCd=%s&processSettingSeq=%s",
					processData.getProcessCode(),
					processData.getProcessSettingSeq());
			for (TourStudentData student : addStudents) {
				paramString += "&userId=" + student.getId();
			}
			TourLog.d("post param : " + paramString);
			new TourCall(SamApi.ADD_STUDENT_TO_RPCESS)
					.setDialog(this, getString(R.string.tour_toast_saving))
					.setMethod("POST")
					.setRequestType("application/x-www-form-urlencoded")
					.setParamString(paramString)
					.call(new AddStudentCallback(this));
		} else {
			// With nothing selected, the screen closes with RESULT_CANCELED and makes no request.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Shared by both add paths. It runs in the activity's context, so setResult and finish act on
	 * this screen.
	 */
	public class AddStudentCallback extends TourCommonResponseCallback {

		public AddStudentCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onTourResponse(Call request, int resultCode, Response response) {
			TourLog.d(request.getUrl() + " : " + response);
			Map<String, String> otherInfo = new HashMap<String, String>();
			otherInfo.put("resultCode", "" + resultCode);
			if (response != null && response instanceof JsonResponse) {
				// Only code 0 closes the screen with RESULT_OK. Any other code keeps the screen
				// open without a toast, but it is still logged as a debug success below.
				if (((JsonResponse) response).getInt("code") == 0) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				LogSendManager.sendLog(getApplicationContext(), "_DEBUG_",
						"통신성공", "SAM_API_Add", request, response, otherInfo);
			} else {
				// A null or non-JSON response is logged as a warning and reported with the result
				// code.
				LogSendManager.sendLog(getApplicationContext(), "_WARN_",
						"통신실패", "SAM_API_WarnFailed", request, response, otherInfo);
				Toast.makeText(getBaseContext(), getString(R.string.tour_error_network) + " : " + resultCode, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
