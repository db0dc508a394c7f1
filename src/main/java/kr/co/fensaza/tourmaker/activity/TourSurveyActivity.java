/*
 * Form for creating or editing a survey component of a process (title, description, required
 * switch) and for managing its questions. onCreate needs the process data extra; with an existing
 * component it calls loadQuestions, which fills the form and hands the fetched questions to
 * QuestionListManager. The title bar button saves and closes. The floating button saves, then
 * opens the question editor for the component's contentsSeq. When that editor or a resort screen
 * returns RESULT_OK, onActivityResult reloads the questions. saveComponent posts to the add or
 * modify API depending on whether contentsSeq is already positive.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSurveyQuestionData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.manager.QuestionListManager;
import kr.co.fensaza.tourmaker.util.TourCall;

import unnamed.BaseActivity;

public class TourSurveyActivity extends BaseActivity {
	public TourComponentData component;
	public TourProcessData processData;
	public QuestionListManager questionManager;

	/**
	 * Later checks overwrite toastMsg, so only the last failing rule is shown, in this order:
	 * empty title, title over 100, description over 400, no questions. For example, an empty title
	 * with no questions and checkQ true shows only the question message. checkQ is false when
	 * saving before adding a question, so the first question can be created.
	 */
	public final boolean validateForm(boolean checkQ) {
		EditText titleEditText = (EditText) findViewById(R.id.edittext_tour_survey_title);
		String inputText = titleEditText.getText().toString().trim();
		String toastMsg = "";
		if (inputText.length() == 0) {
			toastMsg = getString(R.string.tour_toast_require_title);
		}

		// These limits are the same values as the input filters set in onCreate.
		int limitSize = 100;
		if (inputText.length() > limitSize) {
			toastMsg = formatLimitMessage(getString(R.string.tour_title_component_title), limitSize);
		}
		TextView content = (TextView) findViewById(R.id.edittext_tour_survey_description);
		limitSize = 400;
		if (content.getText().length() > limitSize) {
			toastMsg = formatLimitMessage(getString(R.string.tour_title_component_description), limitSize);
		}
		if (checkQ) {
			if (questionManager.getQuestionList() == null || questionManager.getQuestionList().isEmpty()) {
				toastMsg = getString(R.string.tour_toast_require_question);
			}
		}

		if (!toastMsg.equals("")) {
			Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the question editor and the resort screen report changes the same way, and both
		// trigger a fresh question load.
		if (requestCode == IntentKey.RScode.QUESTION_RESULT && resultCode == Activity.RESULT_OK) {
			loadQuestions();
		} else if (requestCode == IntentKey.RScode.RESORT_RESULT && resultCode == Activity.RESULT_OK) {
			loadQuestions();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_survey);

		NavigationTitleBar titleBar = (NavigationTitleBar) findViewById(R.id.navi_area);
		titleBar.setTitleText(getString(R.string.tour_menu_title_add_component));
		titleBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
		titleBar.setRightButtonAction(new CommonOnClickListener() {
			@Override
			public void click(View v) {
				saveComponent(true);
			}
		});
		ImageButton addQuizButton = (ImageButton) findViewById(R.id.button_floating);
		addQuizButton.setOnClickListener(new CommonOnClickListener() {
			@Override
			public void click(View v) {
				saveComponent(false);
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Without the process data extra the activity closes at once, and nothing else is set up.
		if (bundle != null && bundle.containsKey("_intent_key_process_data")) {
			processData = (TourProcessData) bundle.getSerializable("_intent_key_process_data");
			TextView processTextView = (TextView) findViewById(R.id.textview_process_name);
			processTextView.setText(processData.getTitle());
			component = (TourComponentData) getIntent().getSerializableExtra("_intent_key_component_item");
			// A component with no extra is new. It stays new until contentsSeq becomes positive
			// after its first save.
			if (component == null) {
				component = new TourComponentData();
				component.setProcessCode(processData.getProcessCode());
			} else {
				loadQuestions();
			}
			questionManager = new QuestionListManager((LinearLayout) findViewById(R.id.layout_quiz_list), processData);
			findViewById(R.id.layout_contents).setOnTouchListener(new HideSoftInputTouchListener());
			EditText titleEditText = (EditText) findViewById(R.id.edittext_tour_survey_title);

			int limitSize = 100;
			titleEditText.setFilters(new InputFilter[] { new CustomLengthFilter(this, limitSize,
					formatLimitMessage(getString(R.string.tour_title_component_title), limitSize)) });
			EditText contentText = (EditText) findViewById(R.id.edittext_tour_survey_description);

			limitSize = 400;
			contentText.setFilters(new InputFilter[] { new CustomLengthFilter(this, limitSize,
					formatLimitMessage(getString(R.string.tour_title_component_description), limitSize)) });
		} else {
			finish();
		}
	}

	/**
	 * Puts the field name and the limit into the shared over-length format string, e.g. the
	 * description label and 400.
	 */
	public final String formatLimitMessage(String type, int limitSize) {
		return String.format(getResources().getString(R.string.tour_input_over_limit_length), type, limitSize);
	}

	/**
	 * The editor's result comes back under QUESTION_RESULT, which onActivityResult uses to reload
	 * the list.
	 */
	public final void openQuestionEditor(int contentsSeq) {
		Intent intent = new Intent(this, TourSurveyQuestionActivity.class);
		intent.putExtra("_intent_key_contents_seq", contentsSeq);
		intent.putExtra("_intent_key_process_data", processData);
		startActivityForResult(intent, IntentKey.RScode.QUESTION_RESULT);
	}

	public final void fillForm(TourComponentData component) {
		EditText titleForm = (EditText) findViewById(R.id.edittext_tour_survey_title);
		titleForm.setText(component.getName());
		EditText descriptionForm = (EditText) findViewById(R.id.edittext_tour_survey_description);
		descriptionForm.setText(component.getDescription());
		Switch mustBeRequired = (Switch) findViewById(R.id.switch_mustbe_require);
		mustBeRequired.setChecked(component.isRequirement());
	}

	public final void loadQuestions() {
		// Only a saved component (contentsSeq > 0) can have questions. The request fetches the
		// first page of up to 100.
		if (component.getContentsSeq() > 0) {
			fillForm(component);
			String getListUrl = String.format(SamApi.SURVEY_QUESTION_LIST + "?contentsSeq=%d&pageIndex=0&pageSize=100", component.getContentsSeq());
			new TourCall(getListUrl).call(new ApiResponseCallback(this, true) {
				@Override
				public void onSuccess(Call request, JsonResponse data) {
					List<TourSurveyQuestionData> questions = data.getList("items", TourSurveyQuestionData.class);
					// An empty or missing list leaves the question manager untouched.
					if (questions != null && !questions.isEmpty()) {
						questionManager.initQuestionList(questions, component.getContentsSeq());
					}
				}
			});
		}
	}

	/**
	 * The form values are copied into component before validation, so component holds the edited
	 * values even when validation fails. The title is trimmed; the description is kept as typed.
	 */
	public final void saveComponent(final boolean requestFinish) {
		EditText titleForm = (EditText) findViewById(R.id.edittext_tour_survey_title);
		component.setName(titleForm.getText().toString().trim());
		EditText descriptionForm = (EditText) findViewById(R.id.edittext_tour_survey_description);
		component.setDescription(descriptionForm.getText().toString());
		Switch mustBeRequired = (Switch) findViewById(R.id.switch_mustbe_require);
		component.setRequirement(mustBeRequired.isChecked());
		// Passing requestFinish means the questions-required rule applies only when the save is
		// meant to close the screen.
		if (!validateForm(requestFinish)) {
			return;
		}
		String apiUrl = SamApi.ADD_SURVEY_COMPONENT;
		Map<String, String> params = new HashMap<String, String>();
		// A positive contentsSeq switches to the modify API and identifies the row. Otherwise the
		// add API creates one.
		if (component.getContentsSeq() > 0) {
			apiUrl = SamApi.MODIFY_SURVEY_COMPONENT;
			params.put("contentsSeq", String.valueOf(component.getContentsSeq()));
		}
		params.put("processCd", component.getProcessCode());
		params.put("contentsNm", component.getName());
		params.put("explain", component.getDescription());
		// The required flag is sent as "Y" or "N".
		params.put("essentialYn", (component.isRequirement() ? "Y" : "N"));
		new TourCall(apiUrl).setMethod("POST")
				.setRequestType("application/x-www-form-urlencoded")
				.setParamMap(params)
				.setRequestType("application/x-www-form-urlencoded")
				.call(new ApiResponseCallback(this, false) {
					@Override
					public void onSuccess(Call request, JsonResponse data) {
						// 저장 성공
						if (requestFinish) {
							// Returns the starting intent as the result data for the caller.
							Intent intent = getIntent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							// After a new component's first save, the server's contentsSeq is
							// stored, so later saves use the modify API and the editor receives a
							// valid seq.
							if (component.getContentsSeq() <= 0) {
								component.setContentsSeq(data.getInt("contentsSeq"));
							}
							openQuestionEditor(component.getContentsSeq());
						}
					}
				});
	}
}
