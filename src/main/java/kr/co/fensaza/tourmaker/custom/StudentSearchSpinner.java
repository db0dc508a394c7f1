/*
 * A view that lets the user pick which field a student search should match on, using a popup list
 * of labels. The chosen position is stored in selectedIndex. That position picks both the label
 * shown in textview_text and the request key from the parallel searchKeys array. A change of label
 * is reported to a SingleItemSelectedListener. Labels come from string resources by default and
 * can be replaced through setSpinnerCategory or setSelectableCategory, but searchKeys stays fixed,
 * so getSearchType always maps by position to these four keys.
 */
package kr.co.fensaza.tourmaker.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.Size;

import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.listener.SingleItemSelectedListener;

public class StudentSearchSpinner extends RelativeLayout implements View.OnClickListener, DialogInterface.OnClickListener {

    public final String tag = StudentSearchSpinner.class.getSimpleName();
    /**
     * initView overwrites these defaults with string resources in the same order, which keeps each
     * label aligned with searchKeys.
     */
    public String[] labels = {"이름", "아이디", "부서", "직위"};
    /**
     * Search field keys, indexed the same way as labels. getSearchType returns one of them.
     */
    public String[] searchKeys = {"user_nm", "user_id", "depart_nm", "position_nm"};

    public SingleItemSelectedListener listener;

    /**
     * -1 means the user has not chosen a field yet.
     */
    public int selectedIndex = -1;

    public StudentSearchSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
        this.applyTextAttribute(attrs);
    }

    public StudentSearchSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
        this.applyTextAttribute(attrs);
    }

    public StudentSearchSpinner(Context context)
    {
        // This constructor has no attributes, so applyTextAttribute is skipped and the label keeps
        // the layout's own text.
        super(context);
        this.initView();
    }

    public final void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_student_search_spinner, this, true);
        this.setOnClickListener(this);

        // The order here must match searchKeys for getSearchType to return the key for the shown
        // label.
        labels = new String[]{getResources().getString(R.string.tour_student_name),
                getResources().getString(R.string.tour_student_id),
                getResources().getString(R.string.tour_student_depart),
                getResources().getString(R.string.tour_student_rank)};
    }

    public final void applyTextAttribute(AttributeSet attrs) {
        // If the attribute is absent, text is null and the label is shown empty.
        String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        TextView textView = (TextView)findViewById(R.id.textview_text);
        textView.setText(text);
    }

    public void setSelect(int index)
    {
        // The index is stored even when the early return below skips the label update and the
        // listener.
        selectedIndex = index;

        TextView textView = findViewById(R.id.textview_text);

        // Choosing the label that is already shown does not notify the listener. This includes an
        // initial android:text that equals one of the labels.
        if (labels[index].equals(textView.getText().toString()))
        {
            return;
        }
        textView.setText(labels[index]);

        if (listener != null) {
            listener.onItemSelected(index, labels[index]);
        }
    }

    /**
     * 현재 선택된 index의 이름을 리턴한다.
     * @return 선택된 카테고리 이름, 없으면(선택되지 않아있으면) "" 리턴.
     */
    @CheckResult
    public String getSelectedName()
    {
        // An out-of-range index is treated as no selection.
        if ((selectedIndex < 0) || (selectedIndex >= labels.length)) {
            return "";
        }
        return labels[selectedIndex];
    }

    /**
     * 현재 선택된 index를 리턴한다.
     * @return 선택된 카테고리의 index, 없으면(선택되지 않아있으면) -1 리턴.
     */
    @CheckResult
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * 외부로 노출되어선 안됨.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog position matches an index into labels, because the list was built from
        // labels.
        setSelect(which);
    }

    @Override
    public void onClick(View v) {
        // labels starts out non-null, so this branch is reached only after setSpinnerCategory was
        // given null.
        if (labels == null)

        {   //카테고리 리스트를 설정하는 함수가 호출되지 않았을때 예외처리
            Log.e(tag, "카테고리 리스트가 설정되지 않았습니다.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                android.R.style.Theme_Holo_Light_Dialog));
        // The list has no title. Tapping an entry both closes the dialog and calls setSelect.
        builder.setItems(labels, this);
        builder.show();
    }

    public String getSearchType()
    {
        // With nothing selected the first key is used; for example, selectedIndex -1 gives
        // "user_nm".
        if ((selectedIndex < 0) || (selectedIndex >= labels.length)) {
            return searchKeys[0];
        }
        return searchKeys[selectedIndex];
    }

    //선택하고자 하는 라벨 등록
    public void setSpinnerCategory(String[] a_categoryList)
    {
        // Keeps the caller's array itself, so later changes to that array show up in the dialog.
        labels = a_categoryList;
    }

    // 호출하는 곳에서 Callback 함수 필요.
    public void setOnSingleItemSelectedListener(SingleItemSelectedListener a_listener)
    {
        this.listener = a_listener;
    }

    public void setSelectableCategory(@Size(min = 1) List<String> categoryList) {
        // Copies the list into a new array in iteration order.
        labels = new String[categoryList.size()];

        int i = 0;
        for (String category : categoryList) {
            labels[i] = category;
            i++;
        }
    }


}
