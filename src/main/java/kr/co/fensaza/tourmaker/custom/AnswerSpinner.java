/*
 * Spinner over quiz answer options of type TourExampleData, labelled by each item's content. On
 * selection it writes that content, or the tour_answer prompt string when the item is null, into
 * the text view, then passes the item to the callback whenever one is set. setAnswerList swaps the
 * option list while keeping the current choice.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourExampleData;

public class AnswerSpinner extends CustomSpinner<TourExampleData> {
    public Callback callback;

    public AnswerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_quiz_answer_spinner;
    }

    @Override
    public String getDisplayName(@NonNull TourExampleData item) {
        return item.getContent();
    }

    @Override
    public int getSpinnerViewType() {
        return 17;
    }

    @Override
    public void onSelect(TourExampleData item, boolean needCallback) {
        // A null item restores the default prompt text, so the view reads as having no answer
        // chosen.
        if (item != null) {
            ((TextView) findViewById(R.id.text)).setText(item.getContent());
        } else {
            ((TextView) findViewById(R.id.text)).setText(R.string.tour_answer);
        }
        if (callback != null) {
            callback.onSelect(item);
        }
    }

    @Override
    public String getPopupTitle() {
        return getResources().getString(R.string.tour_popup_answer_title);
    }

    public void setAnswerList(List<TourExampleData> list) {
        // The selection is read before setItemList replaces the options and re-applied afterwards,
        // so a list refresh does not drop the chosen answer.
        TourExampleData item = getSelectedItem();
        setItemList(list);
        selectItem(item);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(TourExampleData exampleData);
    }

}
