/*
 * A list row that shows one quiz or survey question: a type label colored by question type, the
 * question title, and a menu opened from a button or by long press. The constructor inflates the
 * layout, stores the process data and callback, then calls bindQuestion, which stores the question
 * and attaches an OpenMenuOnClickListener built with three labels and this view as the dialog
 * click handler. onClick then acts on the chosen index. Edit starts the matching quiz or survey
 * edit activity for result from the activity that findActivity locates. Delete and sort are
 * forwarded to the ListEditCallback when one is set.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.TourQuizQuestionActivity;
import kr.co.fensaza.tourmaker.activity.TourSurveyQuestionActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.data.TourQuizQuestionData;
import kr.co.fensaza.tourmaker.data.TourSurveyQuestionData;
import kr.co.fensaza.tourmaker.listener.OpenMenuOnClickListener;
import kr.co.fensaza.tourmaker.listener.common.ListEditCallback;

public class TourQuestionItemView extends LinearLayout implements DialogInterface.OnClickListener {
    /**
     * The question currently bound. onClick reads it to pick the edit activity, to fill the intent
     * extras and to pass to callback.delete.
     */
    public TourQuestionData question;

    public ListEditCallback callback;

    /**
     * Passed unchanged to the edit activity as the process-data extra.
     */
    public TourProcessData processData;

    public TourQuestionItemView(Context context, TourQuestionData questionData, TourProcessData processData, ListEditCallback callback) {
        super(context);
        // Must run before bindQuestion, which looks up the inflated children by id.
        inflate(getContext(), R.layout.item_tour_quiz_item, this);
        this.callback = callback;
        this.processData = processData;
        bindQuestion(questionData);
    }

    /**
     * find current activity from view.
     *
     * @param view view. context of this view is inside Activity.
     * @return activity, or null if none is found.
     */
    @Nullable
    public final Activity findActivity(@NonNull View view) {
        // If the hierarchy holds the window content view, that view's context is taken as the
        // activity. Otherwise the view's own context is unwrapped through ContextWrapper layers
        // until an Activity appears.
        View content = view.findViewById(android.R.id.content);
        if (content != null) {
            return (Activity) content.getContext();
        } else {
            Context context = view.getContext();
            // A base context that is not a ContextWrapper (for example the application context)
            // ends the loop with no activity, giving null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }

    public final void bindQuestion(TourQuestionData questionData) {
        this.question = questionData;

        // Opaque black stays as the color for any type not listed in the switch.
        int color = 0xFF000000;
        switch (questionData.getType()) {
            case SUBJECTIVE:
                color = Color.parseColor("#00a0e9");
                break;
            case CHOICE:
                color = Color.parseColor("#ff6b36");
                break;
            case OX:
                color = Color.parseColor("#17ba67");
                break;
        }

        ((TextView) findViewById(R.id.textview_quiz_item_type)).setText(questionData.getType().getDisplayNameResId());
        ((TextView) findViewById(R.id.textview_quiz_item_type)).setTextColor(color);
        ((TextView) findViewById(R.id.textview_quiz_item_name)).setText(questionData.getQuestionTitle());

        // The labels are ordered edit, delete, sort, which matches cases 0, 1 and 2 in onClick;
        // reordering one requires reordering the other.
        String[] menus = {
                getContext().getString(R.string.tour_menu_edit),
                getContext().getString(R.string.tour_menu_delete),
                getContext().getString(R.string.tour_menu_sort)

        };
        OpenMenuOnClickListener listener = new OpenMenuOnClickListener(menus, this);

        findViewById(R.id.button_quiz_item_menu).setOnClickListener(listener);
        // While the row is not yet attached, getRootView returns this view itself, so the long
        // press applies to the row.
        getRootView().setOnLongClickListener(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Edit: the extra key and the target activity depend on the question's runtime
            // subclass.
            case 0: {
                Intent intent = null;
                if (question instanceof TourQuizQuestionData) {
                    intent = new Intent(getContext(), TourQuizQuestionActivity.class);
                    intent.putExtra("_intent_key_quiz_question", question);

                } else if (question instanceof TourSurveyQuestionData) {
                    intent = new Intent(getContext(), TourSurveyQuestionActivity.class);
                    intent.putExtra("_intent_key_survey_question", question);
                }

                // A question that is neither a quiz nor a survey question leaves intent null, and
                // selecting edit then does nothing.
                if (intent != null) {
                    intent.putExtra("_intent_key_process_data", processData);
                    intent.putExtra("_intent_key_contents_seq", question.getContentsSeq());
                    // The result comes back to the hosting activity's onActivityResult with
                    // request code QUESTION_RESULT, not to this view.
                    findActivity(getRootView()).startActivityForResult(intent, IntentKey.RScode.QUESTION_RESULT);
                }
            }
            break;

            case 1: {
                // The callback is optional; without it, delete and sort are silently ignored.
                if (callback != null) {
                    callback.delete(question);
                }
            }
            break;

            case 2: {
                if (callback != null) {
                    callback.sort();
                }
            }
            break;
        }
    }
}
