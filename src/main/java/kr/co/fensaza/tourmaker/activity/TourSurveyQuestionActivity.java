/*
 * Edits one survey question and saves it to the server, either as a new question or as a change to
 * an existing one. onCreate takes the question from the intent or makes a new one. It builds the
 * views and the example manager, then fixes the starting type. saveQuestion copies the screen into
 * question, checks it with validateInput, and posts it. On success it hands the updated question
 * back to the caller as the activity result and closes.
 */
package kr.co.fensaza.tourmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.QuestionTypeSpinner;
import kr.co.fensaza.tourmaker.data.TourExampleData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.data.TourSurveyQuestionData;
import kr.co.fensaza.tourmaker.data.enumtype.QuestionType;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.manager.ExampleListManager;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;
import kr.co.fensaza.tourmaker.util.XmlUtil;

import unnamed.BaseActivity;

public class TourSurveyQuestionActivity extends BaseActivity
{

    /**
     * The question being edited, from the intent or newly made; applyQuestionType and saveQuestion
     * write into it, and it is returned as the result on success.
     */
    public TourSurveyQuestionData question;
    /**
     * Created in initProcessViews; it supplies the example list for validation, for the saved
     * fields and for the XML payload.
     */
    public ExampleListManager exampleManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_survey_answer);

        question = (TourSurveyQuestionData) getIntent().getSerializableExtra("_intent_key_survey_question");
        // With no question extra, this becomes the new question's contentsSeq, defaulting to 0
        // when the extra is missing too.
        int contentsSeq = getIntent().getIntExtra("_intent_key_contents_seq", 0);
        if (question == null)
        {
            question = new TourSurveyQuestionData();
            question.setContentsSeq(contentsSeq);
        }
        else
        {
            // Examples are fetched only when editing; the response handler writes into
            // exampleManager, which initProcessViews assigns after this request has been started.
            loadExamples();
        }

        initProcessViews();

        NavigationTitleBar naviArea = (NavigationTitleBar) findViewById(R.id.navi_area);
        naviArea.setTitleText(getString(R.string.tour_menu_title_add_component));
        naviArea.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        naviArea.setRightButtonAction(new CommonOnClickListener()
        {
            @Override
            public void click(View v)
            {
                saveQuestion();
            }
        });

        QuestionTypeSpinner typeSpinner = (QuestionTypeSpinner) findViewById(R.id.spinner_survey_answer_type);

        // Only these two types are offered, so applyQuestionType only ever sees CHOICE or
        // SUBJECTIVE from the spinner.
        List<QuestionType> types = new ArrayList<>();
        types.add(QuestionType.CHOICE);
        types.add(QuestionType.SUBJECTIVE);
        typeSpinner.addQuestionTypeList(types);
        typeSpinner.setCallback(new QuestionTypeSpinner.Callback()
        {
            @Override
            public void onSelect(QuestionType type)
            {
                applyQuestionType(type);
            }
        });
        // A new question has no type yet and falls back to CHOICE; applyQuestionType is then
        // called directly so the stored type and the option area match the first selection without
        // depending on the spinner callback.
        QuestionType type = question.getType();
        if (type == null)
        {
            type = QuestionType.CHOICE;
        }
        typeSpinner.selectItem(type);
        applyQuestionType(type);
    }

    public final void loadExamples()
    {
        // For surveySeq 7 the request goes to the answer-list endpoint with "?surveySeq=7"
        // appended.
        String apiUrl = String.format(SamApi.SURVEY_QUESTION_ANSWER_LIST + "?surveySeq=%d", question.getSurveySeq());

        new TourCall(apiUrl).call(new ApiResponseCallback(this, true)
        {
            @Override
            public void onSuccess(Call httpCall, JsonResponse response)
            {
                // The server's "items" replace whatever list the manager was showing.
                List<TourExampleData> examples = response.getList("items", TourExampleData.class);
                exampleManager.setExampleList(examples);
            }
        });
    }

    public final void initProcessViews()
    {
        Bundle bundle = getIntent().getExtras();
        TourProcessData processData = null;
        // Process data is optional; when absent the process name view keeps its layout text.
        if (bundle.containsKey("_intent_key_process_data"))
        {
            processData = (TourProcessData) bundle.getSerializable("_intent_key_process_data");
        }

        if (processData != null)
        {
            ((TextView) findViewById(R.id.textview_process_name)).setText(processData.getTitle());
        }
        ((EditText) findViewById(R.id.edittext_survey_answer_description)).setText(question.getQuestionTitle());

        // 설문 리스트 매니저
        exampleManager = new ExampleListManager(TourQuestionData.TYPE_SURVEY, (LinearLayout) findViewById(R.id.layout_survey_list), findViewById(R.id.btn_add_survey_answer), 11);
        exampleManager.initDefaultView(4);

        // Touches on the content area go to HideSoftInputTouchListener.
        findViewById(R.id.layout_contents).setOnTouchListener(new HideSoftInputTouchListener());
    }

    public final void applyQuestionType(QuestionType type)
    {
        // The type is stored at once, so validateInput and saveQuestion always see the latest
        // spinner choice.
        question.setType(type);

        // Only CHOICE shows the option area. SUBJECTIVE hides it but keeps the manager's examples,
        // which are still sent as xmlData on save.
        if (type == QuestionType.CHOICE)
        {
            findViewById(R.id.layout_answer_multi).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.layout_answer_multi).setVisibility(View.GONE);
        }
    }

    public final void saveQuestion()
    {
        // The title and examples are copied before validation, so a rejected save still leaves
        // them on question.
        question.setQuestionTitle(((TextView) findViewById(R.id.edittext_survey_answer_description)).getText().toString());
        question.setExampleList(exampleManager.getExampleList());

        if (!validateInput())
        {
            return;
        }

        Map<String, String> param = new HashMap<>();

        String apiUrl = SamApi.ADD_SURVEY_QUESTION_ANSWER;
        // A positive surveySeq marks an existing question, so it is sent with the modify endpoint;
        // 0 or below goes to the add endpoint without it.
        if (question.getSurveySeq() > 0)
        {
            param.put("surveySeq", String.valueOf(question.getSurveySeq()));
            apiUrl = SamApi.MODIFY_SURVEY_QUESTION_ANSWER;
        }
        param.put("contentsSeq", String.valueOf(question.getContentsSeq()));
        param.put("surveyType", question.getType().getCode());
        // Sent untrimmed, although validateInput only checked the trimmed title.
        param.put("questionNm", question.getQuestionTitle());
        param.put("xmlData", XmlUtil.makeXmlData(exampleManager.getExampleList(), true));

        TourLog.d("param : " + param);

        new TourCall(apiUrl)
                .setParamMap(param)
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .call(new ApiResponseCallback(this, false)
                {
                    @Override
                    public void onSuccess(Call httpCall, JsonResponse response)
                    {
                        // The server-assigned survey_seq is kept so the caller receives the id,
                        // and a later edit of a newly added question takes the modify path.
                        question.setSurveySeq(response.getInt("survey_seq"));
                        Intent intent = new Intent();
                        intent.putExtra("_intent_key_survey_question", question);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });
    }

    public final boolean validateInput()
    {
        // Trimming rejects a title made only of spaces.
        String title = ((TextView) findViewById(R.id.edittext_survey_answer_description)).getText().toString().trim();

        if (TextUtils.isEmpty(title))
        {
            Toast.makeText(getBaseContext(), R.string.tour_toast_no_question_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        // 객관식인 경우
        if (question.getType() == QuestionType.CHOICE)
        {
            // 보기가 없는 경우
            if (exampleManager.getExampleList().isEmpty())
            {
                Toast.makeText(getBaseContext(), R.string.tour_toast_no_option, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Options are checked only for CHOICE questions: there must be at least one, none
            // blank, and no two equal.
            List<TourExampleData> examples = exampleManager.getExampleList();

            // 보기의 내용이 없는 경우
            for (TourExampleData exampleData : examples)
            {
                // No trim here, so an option of just " " passes this check.
                if (TextUtils.isEmpty(exampleData.getContent()))
                {
                    Toast.makeText(getBaseContext(), R.string.tour_toast_blank_option, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // 중복된 보기가 있는 경우
            int count = examples.size();
            // Each pair is compared once. For contents "A", "B", "A", the pair i=0, j=2 matches
            // and the save stops. The comparison is exact, so "A" and "a" or "A " count as
            // different.
            for (int i = 0; i < count - 1; i++)
            {
                for (int j = i + 1; j < count; j++)
                {
                    if (i != j && examples.get(i).getContent().equals(examples.get(j).getContent()))
                    {
                        Toast.makeText(getBaseContext(), R.string.tour_toast_duplication_option, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        // A SUBJECTIVE question passes with only a non-blank title.
        return true;
    }
}
