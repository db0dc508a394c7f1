/*
 * A tappable view that shows a list of items in a popup dialog and remembers which one was picked
 * by its index. Subclasses supply the layout, the label of each item, the popup title and the view
 * type. setItemList fills items and displayNames side by side. A tap then opens a dialog built
 * from displayNames, and the dialog's choice sets selectedIndex before onSelect is called with
 * clickSelect true. selectItem and reset also report through onSelect, but with clickSelect false.
 * getLayoutId and getSpinnerViewType run inside this class's constructor, before a subclass's own
 * field initializers have run, so their implementations must not depend on subclass fields.
 */
package kr.co.fensaza.tourmaker.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.tourmaker.R;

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

public abstract class CustomSpinner<T> extends RelativeLayout implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * View type for a spinner that always holds a selection: setItemList moves to index 0 when
     * items exist, and reset selects the first item.
     */
    public final static int DEFAULT_SELECT = 18;
    /**
     * reset treats every view type other than DEFAULT_SELECT the same way: it clears the selection
     * to -1 and reports null.
     */
    public final static int NON_SELECTABLE = 17;

    /**
     * Read once from getSpinnerViewType during construction; changing it later affects only reset
     * and setItemList.
     */
    public int viewType;

    /**
     * Kept parallel to displayNames, so displayNames[i] is the dialog label for items.get(i), and
     * a dialog position can index items directly.
     */
    @NonNull
    public List<T> items = new ArrayList<>();
    public String[] displayNames;

    /**
     * -1 means nothing is selected. getSelectedItem also treats any index at or past the end of
     * items as no selection.
     */
    public int selectedIndex = -1;

    /**
     * 항목이 선택되었을 때 호출된다.
     * @param data 선택된 값, 선택 해제 시 null
     * @param clickSelect 팝업에서 사용자가 직접 선택했으면 true
     */
    public abstract void onSelect(T data, boolean clickSelect);

    /**
     * 표시될 문자열 값.
     */
    abstract public String getDisplayName(@NonNull T data);

    /**
     * 팝업창 타이틀 문자열
     */
    abstract public String getPopupTitle();

    @LayoutRes
    abstract public int getLayoutId();

    /**
     * 아이템 타입
     * {@link #NON_SELECTABLE}, {@link #DEFAULT_SELECT}.
     */
    abstract public int getSpinnerViewType();

    /**
     * initView has to run before applyTextAttribute, because it inflates the layout that contains
     * R.id.text.
     */
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
        this.applyTextAttribute(attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
        this.applyTextAttribute(attrs);
    }

    public final void applyTextAttribute(AttributeSet attrs) {
        String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (text == null) {
            return;
        }

        /**
         * 값에 '@' 표기가 있으면, 리소스값으로 얻어와야한다.
         */
        if (text.startsWith("@")) {
            // A reference such as "@123" becomes "123", which is parsed as the resource id 123 and
            // resolved to that string.
            String resourcId = text.replace("@", "");
            text = getResources().getString(Integer.valueOf(resourcId));
        }

        TextView view = findViewById(R.id.text);
        view.setText(text);
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view is what lets findViewById on this spinner
        // reach R.id.text.
        inflater.inflate(getLayoutId(), this, true);
        this.setOnClickListener(this);
        this.viewType = getSpinnerViewType();
    }

    /**
     * 현재 선택된 값을 리턴한다.
     * @return 선택된 값, 없으면 null 리턴.
     */
    @Nullable
    public T getSelectedItem() {
        if (selectedIndex < 0 || items.isEmpty()) {
            return null;
        }
        if (selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    /**
     * 외부로 노출되어선 안됨.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog position matches the item index because the dialog was built from
        // displayNames.
        selectedIndex = which;
        onSelect(items.get(which), true);
    }

    /**
     * 기본상태로 리셋
     */
    @CallSuper
    public void reset() {

        // In this branch at least one item must have been set, since the first item is read
        // directly.
        if (viewType == DEFAULT_SELECT) {
            selectedIndex = 0;
            onSelect(items.get(0), false);
        } else {
            selectedIndex = -1;
            onSelect(null, false);
        }
    }

    /**
     * 특정 값으로 선택시킨다.
     * @param data 선택할 값
     * @return true : 선택 성공, false : 선택 실패
     */
    public boolean selectItem(T data) {
        // Matching uses equals, and indexOf picks the first equal element when there are
        // duplicates. On a miss the selection is cleared but onSelect is not called.
        if (items.contains(data)) {
            selectedIndex = items.indexOf(data);
            onSelect(data, false);
            return true;
        } else {
            selectedIndex = -1;
            return false;
        }

    }

    /**
     * 보여질 목록을 지정한다.
     */
    public void setItemList(@Nullable List<T> itemList) {
        items.clear();
        items.addAll(itemList);
        // The array is sized to the new list, so labels from an earlier, longer list do not
        // remain.
        displayNames = new String[itemList.size()];
        if (!itemList.isEmpty()) {
            int i = 0;
            for (T item : itemList) {
                displayNames[i] = getDisplayName(item);
                i++;
            }
        }

        /**
         * 항상 선택되어야하는 뷰 타입일때,
         * 최초 선택 항목 설정
         */
        if (viewType == DEFAULT_SELECT && !itemList.isEmpty()) {
            // Only the index is set here; onSelect is not called. For other view types the old
            // selectedIndex is kept, and getSelectedItem's bounds check covers the case where it
            // now points past the end.
            selectedIndex = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // An empty list shows a non-cancelable message instead of choices, and its confirm button
        // only closes that message.
        if (items.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog));
            builder.setTitle(getPopupTitle());
            builder.setCancelable(false);
            builder.setMessage(R.string.tour_popup_no_item);
            builder.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(getPopupTitle());
        // Passing this as the listener sends the chosen position to onClick(DialogInterface, int).
        builder.setItems(displayNames, this);
        builder.setCancelable(true);
        builder.show();
    }
}
