/*
 * Tour-category spinner built on CustomSpinner: it supplies the layout, shows each category by
 * name, and reads its popup title from the layout's text view. setCategoryList sorts and stores
 * the list and hands it to the base class, hiding the whole spinner when the list is null or
 * empty. selectCategory then looks up an entry by number and passes it to selectItem. A selection
 * shows the chosen name in its label and notifies the registered Callback.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourCategoryData;

public class CategorySpinner extends CustomSpinner<TourCategoryData> {
    public List<TourCategoryData> categories;
    public Callback callback;

    public CategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategorySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_category_spinner;
    }

    @Override
    public String getDisplayName(@NonNull TourCategoryData item) {
        return item.getCategoryName();
    }

    @Override
    public int getSpinnerViewType() {
        return 17;
    }

    @Override
    public void onSelect(TourCategoryData item, boolean needCallback) {
        View view = findViewById(R.id.textview_select_category);
        // The label is shown even for a null item, in which case it keeps its earlier text.
        view.setVisibility(VISIBLE);
        if (item != null) {
            ((TextView) view).setText(getDisplayName(item));
        }
        if (callback != null) {
            callback.onSelect(item);
        }
    }

    @Override
    public String getPopupTitle() {
        return ((TextView)(findViewById(R.id.text))).getText().toString();
    }

    @Override
    public void reset() {
        super.reset();
        // Hides both the label and the whole spinner, so a later non-empty setCategoryList is
        // needed to show it again.
        findViewById(R.id.textview_select_category).setVisibility(View.GONE);
        setVisibility(GONE);
    }

    public void selectCategory(int categoryNo) {
        if ((this.categories == null) || (this.categories.isEmpty())) {
            Log.e(CategorySpinner.class.getSimpleName(), "no category list");
            return;
        }
        // The first entry with a matching number is selected; if none matches, the selection is
        // left as it was.
        for (TourCategoryData data : categories) {
            if (data.getCategoryNo() == categoryNo) {
                selectItem(data);
                break;
            }
        }
    }

    public void setCategoryList(List<TourCategoryData> list) {
        //카테고리 정보 없으면 스피너 감춤
        if ((list == null) || (list.isEmpty())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(VISIBLE);
            // Sorts the caller's list in place by TourCategoryData's natural order, so the list
            // must be mutable.
            Collections.sort(list);
        }
        this.categories = list;
        // Null becomes an empty list for the base class, while categories stays null, so
        // selectCategory then logs an error.
        setItemList(list == null ? Collections.<TourCategoryData>emptyList() : list);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(TourCategoryData category);
    }
}
