/*
 * One answer or example row for a quiz or survey question. Every edit is written into exampleData
 * at once and then reported to the optional changeListener. Text changes, the IME "next" action,
 * the delete button and the etc checkbox all go through that listener. The design type passed to
 * the constructor sets whether the etc checkbox is offered (surveys only) and which hint the
 * answer field shows.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourExampleData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

/**
 * 퀴즈 및 설문조사에서 사용하는 ItemView
 * */
public class TourExampleItemView extends LinearLayout {
    /**
     * Assigned only in the constructor; every listener set up in setupInputs writes into this
     * object.
     */
    public TourExampleData exampleData;
    /**
     * Null until setListener is called; each callback is skipped while it is null.
     */
    public ExampleContentChangeListener changeListener;

    public TourExampleItemView(Context context, TourExampleData data, int tourDesignType) {
        super(context);
        this.inflate(getContext(), R.layout.item_quiz_survey_example, this);
        // Assigned before setupInputs runs, because the text watcher that bindExample's setText
        // fires writes into this field.
        exampleData = data;

        // Listeners are attached before the data is bound, so the initial setText already runs
        // afterTextChanged. Content " abc " is stored back as "abc" while the field shows " abc ".
        setupInputs(tourDesignType);
        bindExample(data);
    }

    /**
     * Only the views are filled; the exampleData field the listeners write to is not replaced.
     * etcYN is compared after upper-casing, so "y" also checks the box, and an empty or null value
     * leaves the checkbox as it is.
     */
    public final void bindExample(TourExampleData exampleData) {
        // content
        ((TextView) findViewById(R.id.edittext_answer)).setText(exampleData.getContent());

        // etc 입력 여부
        if(!TextUtils.isEmpty(exampleData.getEtcYN())) {
            ((CheckBox) findViewById(R.id.checkbox_etc)).setChecked("Y".equals(exampleData.getEtcYN().toUpperCase()));
        }
    }

    /**
     * UI 셋업 부분*/
    public final void setupInputs(int tourDesignType) {
        final EditText editText = findViewById(R.id.edittext_answer);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is stored on every change, so the data never holds leading or
                // trailing spaces.
                exampleData.setContent(s.toString().trim());

                if(changeListener != null) {
                    changeListener.onTextChange(exampleData);
                }
            }
        });
        // 다음 버튼 클릭시
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The "next" action is consumed only when a listener is set. Returning false
                // otherwise lets the keyboard's default action run.
                if(changeListener != null && actionId == EditorInfo.IME_ACTION_NEXT) {
                    changeListener.onNextKeyEventFired(exampleData);
                    return true;
                }
                return false;
            }
        });

        // delete button
        findViewById(R.id.button_answer_delete).setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                if(changeListener != null) {
                    changeListener.onDelete(exampleData);
                }
            }
        });

        // etc checkbox 표시 설정
        if(tourDesignType != TourQuestionData.TYPE_SURVEY) {
            // Non-survey types hide the etc area and never attach the checkbox listener, so this
            // view never changes etcYn for them.
            findViewById(R.id.layout_input_single).setVisibility(GONE);
        } else {
            findViewById(R.id.layout_input_single).setVisibility(VISIBLE);

            ((CheckBox) findViewById(R.id.checkbox_etc)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox state is stored as "Y" or "N" before the listener is told.
                    exampleData.setEtcYn(isChecked ? "Y" : "N");

                    if(changeListener != null) {
                        changeListener.onEtcChecked(isChecked);
                    }
                }
            });
        }

        // Only TYPE_QUIZ_ANSWER gets the answer hint; every other type gets the example hint.
        if(tourDesignType == TourQuestionData.TYPE_QUIZ_ANSWER) {
            ((EditText)findViewById(R.id.edittext_answer)).setHint(R.string.tour_input_answer_hint);
        } else {
            ((EditText)findViewById(R.id.edittext_answer)).setHint(R.string.tour_input_example_hint);
        }
    }

    /**
     * This moves input focus to the answer field, for example after the previous row's "next"
     * action.
     */
    public void setFocus() {
        findViewById(R.id.edittext_answer).requestFocus();
    }

    public void setListener(ExampleContentChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ExampleContentChangeListener {
        void onTextChange(TourExampleData exampleData);
        void onNextKeyEventFired(TourExampleData exampleData);
        void onDelete(TourExampleData exampleData);
        void onEtcChecked(boolean isChecked);
    }
}
