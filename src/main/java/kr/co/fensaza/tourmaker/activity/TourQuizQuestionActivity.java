/*
 * Lets the user create or edit one quiz question tied to a content item, with three answer kinds:
 * choice, subjective and OX. onCreate reads the content sequence, an optional existing question
 * and an optional process from the intent, and bindData fills the title, wires the type spinner,
 * builds the two ExampleListManager lists and calls loadAnswers to restore saved answers. Each
 * type switch goes through applyTypeVisibility, which writes the type into quizData and shows only
 * that type's widgets. The title bar's right button runs saveQuestion, which validates, serializes
 * the answer and posts to an add or modify endpoint chosen by quizSeq. It then returns the updated
 * question as the activity result.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.AnswerSpinner;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.custom.QuestionTypeSpinner;
import kr.co.fensaza.tourmaker.data.TourExampleData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.data.TourQuizQuestionData;
import kr.co.fensaza.tourmaker.data.enumtype.QuestionType;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.manager.ExampleListManager;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;
import kr.co.fensaza.tourmaker.util.XmlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;

public class TourQuizQuestionActivity extends BaseActivity {

    /**
     * Question being edited; applyTypeVisibility keeps its type current and saveQuestion reads
     * that type, so the last selected type is the one saved.
     */
    public TourQuizQuestionData quizData;
    /**
     * Stays 0 when the intent carries no content sequence; it is only used to seed a brand-new
     * question.
     */
    public int                  contentsSeq = 0;
    /**
     * Option rows for CHOICE; its list also feeds the choice answer spinner and is sent as XML
     * when a choice question is saved.
     */
    public ExampleListManager   choiceManager;
    /**
     * Accepted answers for SUBJECTIVE; buildAnswer turns its rows into a numbered JSON array.
     */
    public ExampleListManager   subjectiveManager;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_quiz_question);

        // The current field value, 0, is the fallback when the extra is absent.
        contentsSeq = getIntent().getIntExtra("_intent_key_contents_seq", contentsSeq);

        // Without a passed question a new one is created; saveQuestion treats it as new unless its
        // quizSeq is positive.
        quizData = (TourQuizQuestionData)getIntent().getSerializableExtra("_intent_key_quiz_question");
        if (quizData == null) {
            quizData = new TourQuizQuestionData();
            quizData.setContentsSeq(contentsSeq);
        }

        NavigationTitleBar navi = (NavigationTitleBar)findViewById(R.id.navi_area);
        navi.setTitleText(getString(R.string.tour_menu_title_add_component));
        navi.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        navi.setRightButtonAction(new CommonOnClickListener() {
            @Override
            public void click (View v) {
                saveQuestion();
            }
        });

        // Optional; only used for the label below.
        TourProcessData process = (TourProcessData)getIntent().getSerializableExtra("_intent_key_process_data");

        // Without a process extra the label keeps whatever the layout gives it.
        if (process != null) ((TextView)findViewById(R.id.textview_process_name)).setText(process.getTitle());

        // Must run after quizData is set, since binding reads its title, type and answer.
        bindData(quizData);
    }

    /**
     * Fills the resource's format with the field title and limit, e.g. the component title and
     * 100.
     */
    public final String getOverLimitMessage (String title, int limitLength) {
        return String.format(getResources().getString(R.string.tour_input_over_limit_length), title, limitLength);
    }

    /**
     * Checks the trimmed title first (non-empty, at most 100 characters), then the type's own
     * rules; the first failure shows a toast and returns false, so later checks never run.
     */
    public final boolean validateInput (QuestionType type) {

        String title = ((TextView)findViewById(R.id.edittext_quiz_item_title)).getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getBaseContext(), R.string.tour_toast_no_question_title, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Same limit the input filter in bindData uses; a title of 101 characters after
            // trimming fails here.
            int limitLength = 100;
            if (title.length() > limitLength) {
                Toast.makeText(this, getOverLimitMessage(getString(R.string.tour_title_component_title), limitLength), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        switch (type) {
            case OX:
                // OX only needs a selected answer; the spinner is always filled by loadAnswers.
                if (((AnswerSpinner)findViewById(R.id.spinner_quiz_answer_ox)).getSelectedItem() == null) {
                    Toast.makeText(getBaseContext(), R.string.tour_toast_no_answer, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;

            // Reached by SUBJECTIVE, the only other type bindData offers; needs at least one
            // answer row and rejects a row that is blank after trimming.
            default:
                if (subjectiveManager.getExampleList().isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tour_toast_no_entered_answer, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    for (TourExampleData item : subjectiveManager.getExampleList()) {
                        if (TextUtils.isEmpty(item.getContent().trim())) {
                            Toast.makeText(getBaseContext(), R.string.tour_toast_no_entered_answer, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                break;

            // CHOICE needs a non-empty option list, no blank option, a selected answer and no
            // duplicate options, checked in that order.
            case CHOICE:
                if (choiceManager.getExampleList().isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.tour_toast_no_option, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    List<TourExampleData> exampleList = choiceManager.getExampleList();

                    for (TourExampleData item : exampleList) {
                        if (TextUtils.isEmpty(item.getContent().trim())) {
                            Toast.makeText(getBaseContext(), R.string.tour_toast_blank_option, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    if (((AnswerSpinner)findViewById(R.id.spinner_quiz_answer_choice)).getSelectedItem() == null) {
                        Toast.makeText(getBaseContext(), R.string.tour_toast_no_answer, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Options must not repeat each other
                    int size = exampleList.size();
                    // Compares each pair once (j always starts after i), using exact,
                    // case-sensitive equality on the untrimmed text, so "A" and "A " count as
                    // different options.
                    for (int i = 0; i < size - 1; i++) {
                        for (int j = i + 1; j < size; j++) {
                            if (i != j) {
                                if (exampleList.get(i).getContent().equals(exampleList.get(j).getContent())) {
                                    Toast.makeText(getBaseContext(), R.string.tour_toast_duplication_option, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * OX and CHOICE return the selected item's text, SUBJECTIVE a JSON string; an empty string is
     * returned when nothing is selected.
     */
    public final String buildAnswer (QuestionType type) {
        String answer = "";

        switch (type) {
            case OX:
                TourExampleData oxAnswer = ((AnswerSpinner)findViewById(R.id.spinner_quiz_answer_ox)).getSelectedItem();
                if (oxAnswer != null) answer = oxAnswer.getContent();
                break;

            case SUBJECTIVE:

                // Subjective answers are sent as a JSON array of numbered entries
                JSONArray answerArray = new JSONArray();
                JSONObject answerObject;

                // Numbers follow list order from 1; rows "cat" and "kitty" give
                // [{"number":"1","answer":"cat"},{"number":"2","answer":"kitty"}], with numbers
                // stored as strings.
                int i = 1;
                for (TourExampleData data : subjectiveManager.getExampleList()) {
                    try {
                        answerObject = new JSONObject();
                        answerObject.put("number", String.valueOf(i++));
                        answerObject.put("answer", data.getContent());
                        answerArray.put(answerObject);
                    } catch (JSONException e) {
                        LogSendManager.sendLog(this, "_WARN_", "문항_Parse오류", "SAM_EXCEPTION_WarnJsonParse", e);
                        e.printStackTrace();
                    }
                }
                // This is the format loadAnswers parses back when the question is reopened.
                answer = answerArray.toString();
                break;

            case CHOICE:
                TourExampleData choiceAnswer = ((AnswerSpinner)findViewById(R.id.spinner_quiz_answer_choice)).getSelectedItem();
                if (choiceAnswer != null) answer = choiceAnswer.getContent();
                break;
        }

        return answer;
    }

    /**
     * Restores answers for the type the question opened with: CHOICE fetches options from the
     * server, SUBJECTIVE parses the stored JSON, and the OX spinner is filled in every case so
     * switching to OX later still has both answers.
     */
    public final void loadAnswers (QuestionType type) {

        if (type == QuestionType.CHOICE) {
            // A new question has no stored options to fetch, so the choice list keeps its default
            // rows.
            if (quizData.getQuizSeq() > 0) {
                String url = String.format(SamApi.QUIZ_QUESTION_ANSWER_LIST + "?quizSeq=%d", quizData.getQuizSeq());
                // onSuccess uses choiceManager, which bindData creates only after this call
                // returns.
                new TourCall(url).call(new ApiResponseCallback(this, true) {
                    @Override
                    public void onSuccess (Call call, JsonResponse response) {
                        List<TourExampleData> answerList = response.getList("items", TourExampleData.class);

                        // Server rows replace the manager's rows and the spinner entries, keeping
                        // both lists in step.
                        choiceManager.setExampleList(answerList);

                        AnswerSpinner choiceSpinner = (AnswerSpinner)findViewById(R.id.spinner_quiz_answer_choice);
                        choiceSpinner.setAnswerList(answerList);

                        for (TourExampleData answer : answerList) {
                            // The stored answer is option text, so the first option with equal
                            // text is preselected; with no match nothing is selected.
                            if (answer.getContent().equals(quizData.getQuizAnswer())) {
                                choiceSpinner.selectItem(answer);
                                break;
                            }
                        }
                    }
                });
            }
        } else if (type == QuestionType.SUBJECTIVE) {
            List<TourExampleData> answerList = new ArrayList<>();
            TourExampleData answerData;
            try {

                // Expects the array written by buildAnswer; a stored answer from another type or
                // an empty one fails to parse, is logged, and leaves only the entries read before
                // the failure.
                JSONArray answerArray = new JSONArray(quizData.getQuizAnswer());
                JSONObject answerObject;
                int number;
                String answer;
                for (int i = 0; i < answerArray.length(); i++) {
                    answerObject = answerArray.getJSONObject(i);
                    // getInt also accepts the numeric strings buildAnswer writes, such as "2".
                    number = answerObject.getInt("number");
                    answer = answerObject.getString("answer");
                    answerData = new TourExampleData(number, answer);
                    answerList.add(answerData);
                }

            } catch (JSONException e) {
                LogSendManager.sendLog(this, "_WARN_", "정답_Parse오류", "SAM_EXCEPTION_WarnJsonParse", e);
                e.printStackTrace();
            }

            // Ordered by TourExampleData's natural ordering before the rows are shown.
            Collections.sort(answerList);

            subjectiveManager.setExampleList(answerList);
        }

        // O is entry 1 and X entry 2; they are the only OX choices.
        AnswerSpinner oxSpinner = (AnswerSpinner)findViewById(R.id.spinner_quiz_answer_ox);
        List<TourExampleData> oxList = new ArrayList<>();
        oxList.add(new TourExampleData(1, "O"));
        oxList.add(new TourExampleData(2, "X"));
        oxSpinner.setAnswerList(oxList);

        int index = 0;
        // Only "X" or "x" selects X; any other stored value, including an empty answer or another
        // type's answer, falls back to O.
        if ("X".equals(quizData.getQuizAnswer()) || "x".equals(quizData.getQuizAnswer())) {
            index = 1;
        }

        oxSpinner.selectItem(oxList.get(index));
    }

    /**
     * Order matters: the type spinner and visibility come first, then subjectiveManager is created
     * before loadAnswers fills it, then choiceManager and its listener.
     */
    public final void bindData (TourQuizQuestionData quizData) {
        ((TextView)findViewById(R.id.edittext_quiz_item_title)).setText(quizData.getQuestionTitle());

        QuestionTypeSpinner typeSpinner = (QuestionTypeSpinner)findViewById(R.id.spinner_quiz_answer_type);

        List<QuestionType> types = new ArrayList<>();
        types.add(QuestionType.CHOICE);
        types.add(QuestionType.SUBJECTIVE);
        types.add(QuestionType.OX);

        typeSpinner.addQuestionTypeList(types);
        typeSpinner.setCallback(new QuestionTypeSpinner.Callback() {
            @Override
            public void onSelect (QuestionType questionType) {
                applyTypeVisibility(questionType);
            }
        });

        QuestionType type = quizData.getType();
        // Questions without a type open as CHOICE.
        if (type == null) type = QuestionType.CHOICE;
        typeSpinner.selectItem(type);
        // Called directly so the layout matches the initial type and quizData has a type even if
        // the spinner does not fire its callback on selectItem.
        applyTypeVisibility(type);

        subjectiveManager = new ExampleListManager(TourQuestionData.TYPE_QUIZ_ANSWER, (LinearLayout)findViewById(R.id.layout_answer_list), findViewById(R.id.btn_add_answer), 20);
        subjectiveManager.initDefaultView(1);
        loadAnswers(type);

        choiceManager = new ExampleListManager(TourQuestionData.TYPE_QUIZ, (LinearLayout)findViewById(R.id.layout_example_list), findViewById(R.id.btn_add_example), 11);
        choiceManager.initDefaultView(4);

        final AnswerSpinner choiceSpinner = (AnswerSpinner)findViewById(R.id.spinner_quiz_answer_choice);
        // Keeps the choice answer spinner's entries in sync with the option rows after each add,
        // edit or delete.
        choiceManager.setListener(new ExampleListManager.ExampleListChangeListener() {
            @Override
            public void onAdd () {
                choiceSpinner.setAnswerList(choiceManager.getExampleList());
            }

            @Override
            public void onChange (int index, TourExampleData e) {
                // If the edited option was the selected answer it is reselected so the selection
                // follows the new text.
                if (e.equals(choiceSpinner.getSelectedItem())) choiceSpinner.selectItem(e);
                choiceSpinner.setAnswerList(choiceManager.getExampleList());
            }

            @Override
            public void onDelete (TourExampleData e) {
                // Deleting the selected option clears the selection, so validation then requires a
                // new answer.
                if (e.equals(choiceSpinner.getSelectedItem())) choiceSpinner.reset();
                choiceSpinner.setAnswerList(choiceManager.getExampleList());
            }
        });

        View contentLayout = findViewById(R.id.layout_contents);
        contentLayout.setOnTouchListener(new HideSoftInputTouchListener());

        ((EditText)findViewById(R.id.edittext_quiz_item_title)).setFilters(new InputFilter[]{
            new CustomLengthFilter(this, 100, getOverLimitMessage(getString(R.string.tour_title_component_title), 100))
        });
    }

    /**
     * The subject answer info text starts VISIBLE and only CHOICE and OX set it to GONE, so it
     * shows only in the default branch, which SUBJECTIVE reaches.
     */
    public final void applyTypeVisibility (QuestionType selectType) {
        quizData.setType(selectType);

        int optionSubjectVisibility = View.VISIBLE;
        int optionVisibility;
        int answerMultiVisibility;
        int answerChoiceVisibility;
        int answerOXVisibility;

        switch (selectType) {
            case CHOICE:
                optionSubjectVisibility = View.GONE;
                optionVisibility = View.VISIBLE;
                answerMultiVisibility = View.GONE;
                answerChoiceVisibility = View.VISIBLE;
                answerOXVisibility = View.GONE;
                break;

            case OX:
                optionSubjectVisibility = View.GONE;
                optionVisibility = View.GONE;
                answerMultiVisibility = View.GONE;
                answerChoiceVisibility = View.GONE;
                answerOXVisibility = View.VISIBLE;
                break;

            default:
                optionVisibility = View.GONE;
                answerMultiVisibility = View.VISIBLE;
                answerChoiceVisibility = View.GONE;
                answerOXVisibility = View.GONE;
                break;
        }
        findViewById(R.id.textview_subject_answer_info).setVisibility(optionSubjectVisibility);
        findViewById(R.id.layout_example_multi).setVisibility(optionVisibility);
        findViewById(R.id.layout_answer_multi).setVisibility(answerMultiVisibility);
        findViewById(R.id.spinner_quiz_answer_choice).setVisibility(answerChoiceVisibility);
        findViewById(R.id.spinner_quiz_answer_ox).setVisibility(answerOXVisibility);
    }

    /**
     * Runs only when validateInput passes; the answer and title are then copied into quizData, the
     * request is built, and the result is returned only once the server responds successfully.
     */
    public final void saveQuestion () {
        QuestionType questionType = quizData.getType();

        if (!validateInput(questionType)) return;

        quizData.setQuizAnswer(buildAnswer(quizData.getType()));

        // The untrimmed title is saved, although validation checked the trimmed text.
        String questionTitle = ((TextView)findViewById(R.id.edittext_quiz_item_title)).getText().toString();

        quizData.setQuestionTitle(questionTitle);
        // Option rows are copied for every type, not only CHOICE.
        quizData.setExampleList(choiceManager.getExampleList());

        Map paramMap = new HashMap();
        String url = SamApi.ADD_QUIZ_QUESTION_ANSWER;
        // A positive quizSeq marks an existing question: it switches to the modify endpoint and
        // sends quizSeq; otherwise the add endpoint is used.
        if (quizData.getQuizSeq() > 0) {
            paramMap.put("quizSeq", String.valueOf(quizData.getQuizSeq()));
            url = SamApi.MODIFY_QUIZ_QUESTION_ANSWER;
        }

        paramMap.put("contentsSeq", String.valueOf(quizData.getContentsSeq()));
        paramMap.put("quizType", quizData.getType().getCode());
        paramMap.put("questionNm", quizData.getQuestionTitle());
        paramMap.put("answer", quizData.getQuizAnswer());

        // Options travel as XML only for choice questions; the other types send just the answer.
        if (quizData.getType() == QuestionType.CHOICE) {
            paramMap.put("xmlData", XmlUtil.makeXmlData(choiceManager.getExampleList(), false));
        }

        TourLog.d("param : " + paramMap.toString());

        new TourCall(url)
            .setParamMap(paramMap)
            .setMethod("POST")
            .setRequestType("application/x-www-form-urlencoded")
            .call(new ApiResponseCallback(this, false) {
                @Override
                public void onSuccess (Call call, JsonResponse response) {
                    // Stores the server's quiz_seq so the caller gets an identified question under
                    // the same extra key that onCreate reads.
                    quizData.setQuizSeq(response.getInt("quiz_seq"));
                    Intent data = new Intent();
                    data.putExtra("_intent_key_quiz_question", quizData);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
    }
}
