package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.custom.PagingListView;
import kr.co.fensaza.tourmaker.listener.SelectAllItemListener;
import kr.co.fensaza.tourmaker.listener.SelectOnItemClickListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

/**
 * 검색어로 목록을 찾아 여러 항목을 선택하는 화면 (페이징 목록, 전체 선택)
 */
public abstract class SelectableListActivity<T> extends FragmentActivity {
    public final ArrayList<T> dataList = new ArrayList<>();
    public SelectAdapter<T> selectAdapter;
    public PagingListView listView;
    public String lastQuery = "";

    public abstract String getTitleText();

    public abstract String getEmptyText();

    public abstract SelectAdapter<T> createAdapter();

    public abstract void onItemsSelected(ArrayList<T> items);

    public abstract void search(String query, boolean refresh, PagingListView listView);

    public List<T> getDataList() {
        return dataList;
    }

    public void addList(List<T> items) {
        dataList.addAll(items);
        updateEmptyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectable_list);

        NavigationTitleBar naviBar = (NavigationTitleBar) findViewById(R.id.navi_area);
        naviBar.setTitleText(getTitleText());
        naviBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_CLOSE, null);
        naviBar.setRightButtonAction(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                ArrayList<T> selected = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    if (selectAdapter.isSelected(i)) selected.add(dataList.get(i));
                }
                onItemsSelected(selected);
            }
        });

        ((TextView) findViewById(R.id.textview_empty_info)).setText(getEmptyText());

        listView = (PagingListView) findViewById(R.id.listview_select_list);
        selectAdapter = createAdapter();
        listView.setAdapter(selectAdapter);
        listView.setOnItemClickListener(new SelectOnItemClickListener());
        listView.setOnScrollReachToEndListener(new PagingListView.OnScrollReachToEndListener() {
            @Override
            public void onScrollReachToEnd() {
                search(lastQuery, false, listView);
            }
        });
        naviBar.setSecondRightButtonAction(getString(R.string.tour_menu_selectall), new SelectAllItemListener(selectAdapter));

        final EditText searchEdit = (EditText) findViewById(R.id.edittext_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString().trim();
                    if (query.isEmpty()) return false;
                    lastQuery = query;
                    dataList.clear();
                    updateEmptyView();
                    selectAdapter.unselectAll();
                    listView.clearPageInfo();
                    listView.setPageInfo("");
                    search(query, true, listView);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        updateEmptyView();
    }

    public void updateEmptyView() {
        View empty = findViewById(R.id.textview_empty_info);
        if (empty != null) empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
