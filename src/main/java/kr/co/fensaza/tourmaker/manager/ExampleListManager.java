/*
 * Keeps a vertical list of answer or example rows in a LinearLayout, with one TourExampleItemView
 * per TourExampleData, and keeps exampleList and the container's children in the same order so
 * that a list index is also a child index. Rows are added from the add button, from the next key
 * on the last row, or from initDefaultView. Any of these paths checks maxCount first, except
 * initDefaultView, which skips the check. Row edits and deletes come back through
 * contentChangeListener, which updates the list and the views and then forwards the event to the
 * optional ExampleListChangeListener.
 */
package kr.co.fensaza.tourmaker.manager;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.itemview.TourExampleItemView;
import kr.co.fensaza.tourmaker.data.TourExampleData;
import kr.co.fensaza.tourmaker.data.TourQuestionData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class ExampleListManager {

    public interface ExampleListChangeListener {
        void onChange(int index, TourExampleData data);

        void onDelete(TourExampleData data);

        void onAdd();
    }

    public int type;

    /**
     * Upper bound on the number of rows that checkLimit allows; the constructor always replaces
     * this default.
     */
    public int maxCount = 11;
    public LinearLayout container;

    public List<TourExampleData> exampleList = new ArrayList<>();

    public ExampleListChangeListener listener;

    public ScrollView scrollView;

    public ExampleListManager(int type, @NonNull LinearLayout container, View addButtonView, int maxCount) {
        this.type = type;
        this.container = container;
        this.maxCount = maxCount;
        addButtonView.setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                if (checkLimit()) {
                    addExample(true);
                }
            }
        });

        // Climbs the view hierarchy until it reaches a ScrollView, so the container must sit
        // somewhere inside one; the new-row scroll in addExample depends on it.
        ViewParent parent = container.getParent();
        while (!(parent instanceof ScrollView)) {
            parent = parent.getParent();
        }

        this.scrollView = (ScrollView)parent;

    }

    /**
     * Shared by every row view. Rows are found by indexOf, so a data object must appear at most
     * once in exampleList.
     */
    public TourExampleItemView.ExampleContentChangeListener contentChangeListener = new TourExampleItemView.ExampleContentChangeListener() {

        @Override
        public void onTextChange(TourExampleData data) {
            if (listener != null) {
                listener.onChange(exampleList.indexOf(data), data);
            }

        }

        @Override
        public void onNextKeyEventFired(TourExampleData data) {
            int currentIndex = exampleList.indexOf(data);

            // When a following row exists, focus moves to it. When this is the last row and the
            // limit allows, a new focused row is created instead.
            if (currentIndex >= 0 && (currentIndex + 1) < exampleList.size()) {
                int focusedIndex = currentIndex + 1;
                TourExampleItemView itemView = (TourExampleItemView) container.getChildAt(focusedIndex);
                itemView.setFocus();
            } else if (currentIndex >= 0 && currentIndex == (exampleList.size() - 1) && checkLimit()) {
                addExample(true);
            }
        }

        @Override
        public void onEtcChecked(boolean checked) {

        }

        @Override
        public void onDelete(TourExampleData data) {
            // The view is removed at the list index before the data leaves the list, so both stay
            // aligned. For example, deleting the second of three rows removes child 1 and leaves
            // two.
            int currentIndex = exampleList.indexOf(data);

            container.removeViewAt(currentIndex);
            exampleList.remove(data);

            if (listener != null) {
                listener.onDelete(data);
            }
        }
    };

    public final void addExample(boolean focusOn) {
        // The new item is numbered one past the current size, so with three rows it gets 4.
        // Numbers are not reassigned after deletes.
        final TourExampleData data = new TourExampleData(exampleList.size() + 1, "");
        exampleList.add(data);

        final TourExampleItemView itemView = new TourExampleItemView(container.getContext(), data, type);
        itemView.setListener(contentChangeListener);
        container.addView(itemView);

        if (focusOn) {
            // Posting defers the scroll and focus until after the current work on this thread,
            // once addView has returned.
            Handler handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollView.getBottom());
                    itemView.setFocus();
                }
            });

            // onAdd is only reported for focused adds, so initDefaultView adds rows silently.
            if (listener != null) {
                listener.onAdd();
            }
        }
    }

    public List<TourExampleData> getExampleList() {
        return exampleList;
    }

    public final boolean checkLimit() {
        // With maxCount 11 and eleven rows, this shows a toast built from maxCount and refuses the
        // add. The message text depends on whether the type is a quiz answer.
        if (exampleList.size() >= maxCount) {
            String format = container.getResources().getString((type == TourQuestionData.TYPE_QUIZ_ANSWER) ?
                    R.string.tour_toast_limit_answer : R.string.tour_toast_limit_example);

            Toast.makeText(container.getContext(), String.format(format, maxCount), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void initDefaultView(int count) {
        for (int i = 0; i < count; i++) {
            addExample(false);
        }
    }

    public void setExampleList(List<TourExampleData> list) {
        // Adopts the caller's list as the live model and rebuilds every row view from it.
        exampleList = list;
        container.removeAllViews();

        for (TourExampleData data : exampleList) {
            final TourExampleItemView itemView = new TourExampleItemView(container.getContext(), data, type);
            itemView.setListener(contentChangeListener);
            container.addView(itemView);
        }
    }

    public void setListener(ExampleListChangeListener listener) {
        this.listener = listener;
    }
}
