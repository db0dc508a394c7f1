/*
 * Lets the user reorder the quiz or survey questions of one contents item and posts the new
 * display order to the server. onCreate takes the contents sequence from the intent and closes the
 * screen when it is not positive. getAdapter fills a QuestionItemAdapter. updateList builds the
 * form body and picks the quiz or survey endpoint, and a successful reply sets RESULT_OK and
 * finishes.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.adapter.QuestionItemAdapter;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderListActivity;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.data.TourQuizQuestionData;
import kr.co.fensaza.tourmaker.data.TourSurveyQuestionData;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class EditQuestionActivity extends ReorderListActivity<TourQuestionData> {

    /**
     * Contents sequence from the intent; any value of zero or below, including the default of 0
     * when the extra is missing, makes onCreate finish the activity.
     */
    public int contentsSeq;

    @Override
    public RecyclerView.Adapter getAdapter(ArrayList<TourQuestionData> arrayList) {
        QuestionItemAdapter adapter = new QuestionItemAdapter();
        adapter.addAll(arrayList);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentsSeq = getIntent().getIntExtra("_intent_key_contents_seq", 0);

        if (contentsSeq <= 0) {
            finish();
        }
    }

    @Override
    public void updateList(ArrayList<TourQuestionData> items) {
        StringBuilder sb = new StringBuilder();

        sb.append("contentsSeq=" + contentsSeq + "&");

        int order = 1;
        for (TourQuestionData component : items) {
            // Quiz items send quizSeq, and every other item is cast to a survey question and sends
            // surveySeq.
            if (component instanceof TourQuizQuestionData) {
                TourQuizQuestionData _component = (TourQuizQuestionData) component;
                sb.append("quizSeq=" + _component.getQuizSeq() + "&");
            } else {
                TourSurveyQuestionData _component = (TourSurveyQuestionData) component;
                sb.append("surveySeq=" + _component.getSurveySeq() + "&");
            }

            // Order starts at 1, so a list of quiz 3 then quiz 9 yields
            // contentsSeq=C&quizSeq=3&displayOrderNo=1&quizSeq=9&displayOrderNo=2.
            sb.append("displayOrderNo=" + order + "");

            if (items.indexOf(component) != items.size() - 1) {
                sb.append("&");
            }

            order++;
        }

        TourLog.d(sb.toString());

        // The endpoint is chosen from the first item alone, so the list needs at least one element
        // and is expected to hold a single kind of question.
        String url = SamApi.MODIFY_SURVEY_QUESTION_ORDER;

        if (items.get(0) instanceof TourQuizQuestionData) {
            url = SamApi.MODIFY_QUIZ_QUESTION_ORDER;
        }

        new TourCall(url)
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST")
                .setParamString(sb.toString())
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        EditQuestionActivity.this.setResult(Activity.RESULT_OK);
                        EditQuestionActivity.this.finish();
                    }
                });
    }
}
