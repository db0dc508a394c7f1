/*
 * Shows a content's questions as TourQuestionItemView rows in a LinearLayout, in the order that
 * their natural sort gives. It handles each row's sort and delete requests through a shared
 * ListEditCallback. Sorting hands the whole list to EditQuestionActivity for a result. Deleting
 * asks for confirmation, then posts a quiz or survey delete request. When the server returns code
 * 0, the question is removed from both the questions list and the container, which are kept
 * index-aligned, and the ChangeListener receives the new count.
 */
package kr.co.fensaza.tourmaker.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.EditQuestionActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.itemview.TourQuestionItemView;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.data.TourQuizQuestionData;
import kr.co.fensaza.tourmaker.data.TourSurveyQuestionData;
import kr.co.fensaza.tourmaker.listener.common.ListEditCallback;
import kr.co.fensaza.tourmaker.listener.common.TourCommonResponseCallback;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class QuestionListManager {
	
	public interface ChangeListener {
		void onChange(int count);
	}
	
	public LinearLayout container;
	public List<TourQuestionData> questions;
	public TourProcessData process;
	public int contentsSeq;
	public ChangeListener changeListener;
	
	public QuestionListManager(@NonNull LinearLayout container, @NonNull TourProcessData process) {
		this.container = container;
		this.process = process;
	}
	
	/**
	 * Passed to every row view built in initQuestionList, so each row reports its own item here.
	 */
	public ListEditCallback editCallback = new ListEditCallback() {
		@Override
		public void sort() {
			Intent i = new Intent(container.getContext(), EditQuestionActivity.class);
			// The cast means the list given to initQuestionList must be an ArrayList. The
			// reordered list comes back to the hosting activity under RESORT_RESULT.
			i.putExtra("_intent_key_resorting_list", (ArrayList)questions);
			i.putExtra("_intent_key_contents_seq", contentsSeq);
			
			Activity activity = findActivity(container);
			activity.startActivityForResult(i, IntentKey.RScode.RESORT_RESULT);
		}

		@Override
		public void delete(final Serializable item) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(container.getContext(), android.R.style.Theme_Holo_Light_Dialog));

			builder.setMessage(R.string.tour_popup_delete_question_info)
			.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TourQuestionData data = (TourQuestionData)item;
					// This index is taken when the user confirms, before the request is sent.
					int position = questions.indexOf(item);

					deleteQuestion(data, position);
				}
			}).setNegativeButton(R.string.tour_popup_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}
	};
	
	public final void deleteQuestion(final TourQuestionData question, final int position) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// contentsSeq is always sent. The type of question selects the endpoint and its key, and
		// any question that is not a quiz is treated as a survey.
		paramMap.put("contentsSeq", String.valueOf(question.getContentsSeq()));

		String api;

		if (question instanceof TourQuizQuestionData) {
			api = SamApi.DEL_QUIZ_QUESTION;
			paramMap.put("quizSeq", String.valueOf(((TourQuizQuestionData)question).getQuizSeq()));
		} else {
			api = SamApi.DEL_SURVEY_QUESTION;
			paramMap.put("surveySeq", String.valueOf(((TourSurveyQuestionData)question).getSurveySeq()));
		}
		
		TourCall call = new TourCall(api)
				.setMethod("POST")
				.setRequestType("application/x-www-form-urlencoded")
				.setParamMap(paramMap);

		call.call(new TourCommonResponseCallback(findActivity(container)) {
			@Override
			public void onTourResponse(Call call, int responseCode, Response response) {
				TourLog.d("url : " + call.getUrl());
				TourLog.d("result : " + response);
				
				Map<String, String> paramMap = new HashMap<>();
				paramMap.put("resultCode", String.valueOf(responseCode));
				
				// A missing or non-JSON reply shows a network error toast with the response code,
				// sends a warning log and leaves the list and views unchanged.
				if(response == null || !(response instanceof JsonResponse)) {
					Toast.makeText(container.getContext(), container.getResources().getText(R.string.tour_error_network) + " : " + responseCode, Toast.LENGTH_SHORT).show();
					
					LogSendManager.sendLog(container.getContext(), "_WARN_",
							"\ud1b5\uc2e0\uc2e4\ud328", "SAM_API_WarnFailed", call, response, paramMap);
					
					return;
				}


				JsonResponse jsonResponse = (JsonResponse)response;
				final int code = jsonResponse.getInt("code");
				if (code == 0) {
					// The index is looked up again when the reply arrives, so the removal matches
					// the list as it is then. The removal is skipped if the question is already
					// gone.
					int currentIndex = questions.indexOf(question);
					if (currentIndex >= 0) {
						questions.remove(currentIndex);
						container.removeViewAt(currentIndex);
					}

					// Listeners receive the remaining count, for example 2 after deleting one of
					// three questions.
					if (changeListener != null) {
						changeListener.onChange(questions.size());
					}
					
					Toast.makeText(container.getContext(), R.string.tour_toast_delete_question, Toast.LENGTH_SHORT).show();
				} else {
					// A nonzero code leaves the question in place and shows the server's msg text.
					Toast.makeText(container.getContext(), jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				
				// Any JSON reply reaches this debug log, whether its code was zero or not.
				LogSendManager.sendLog(container.getContext(), "_DEBUG_",
						"\ud1b5\uc2e0\uc131\uacf5", "SAM_API_Del", call, response, paramMap);
			}
		});
	}
	
	@Nullable
	public final Activity findActivity(@NonNull View view) {
	    View v = view.findViewById(android.R.id.content);
	    if (v != null) {
	        return (Activity) v.getContext();
	    }

	    Context context = view.getContext();
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();
	    }

	    return null;
	}
	
	public void initQuestionList(@NonNull List<? extends TourQuestionData> questions, int contentsSeq) {
		this.contentsSeq = contentsSeq;
		// The list is stored and also sorted in place, so the caller's list is reordered as well.
		this.questions = (List<TourQuestionData>) questions;
		// Sort questions into their natural order before building the item views
		Collections.sort(questions);

		// An empty list leaves any rows that are already shown in place, while the stored list
		// becomes empty.
		if (!questions.isEmpty()) {
			container.removeAllViews();
			for (TourQuestionData question : questions) {
				container.addView(new TourQuestionItemView(container.getContext(), question, process, editCallback));
			}
		}
	}

	public List<TourQuestionData> getQuestionList() {
		return questions;
	}
	
	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
}
