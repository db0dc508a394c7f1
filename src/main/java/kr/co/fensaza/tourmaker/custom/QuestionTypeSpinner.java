/*
 * A spinner of QuestionType values that always holds a selection. It shows the chosen type's name
 * in R.id.text and passes every selection, made by tap or by code, to an optional Callback.
 * Because its view type is DEFAULT_SELECT, setting the list selects the first item, but the label
 * only changes when onSelect runs through reset, selectItem or a dialog choice.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.enumtype.QuestionType;

/**
 * xml 정의
 * <code>
 * <pre>
 * {@code <kr.co.fensaza.tourmaker.custom.QuestionTypeSpinner
 *         android:id="@+id/spinner_question"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         android:text="123" />
 * </pre>
 * </code>
 * */
public class QuestionTypeSpinner extends CustomSpinner<QuestionType> {

    public interface Callback
    {
        void onSelect(QuestionType questionType);
    }

    public Callback callback;


    @Override
    public void onSelect(QuestionType data, boolean clickSelect) {
        ((TextView)findViewById(R.id.text)).setText(data.getDisplayNameResId());
        if (callback != null) {
            callback.onSelect(data);
        }
    }

    @Override
    public String getDisplayName(@NonNull QuestionType data) {
        // The dialog labels come from the same resource ids that onSelect shows in the label.
        return getResources().getString(data.getDisplayNameResId());
    }

    @Override
    public String getPopupTitle() {
        return getResources().getString(R.string.tour_popup_option_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_question_spinner;
    }

    @Override
    public int getSpinnerViewType() {
        // Read by CustomSpinner's constructor, so this value must not depend on fields of this
        // subclass.
        return DEFAULT_SELECT;
    }

    public QuestionTypeSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuestionTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 보여질 목록을 지정한다.
     */
    public void addQuestionTypeList(List<QuestionType> itemList) {
        // Also selects index 0 when the list is not empty, because the view type is
        // DEFAULT_SELECT.
        super.setItemList(itemList);
    }
}
