package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.ContentsSelectableListAdapter;
import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.PagingListView;
import kr.co.fensaza.tourmaker.data.TourSearchContentsData;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.util.TourCall;

import unnamed.SelectableListActivity;

/**
 * 상상마루 콘텐츠 검색/선택 (TourContentActivity 에서 4102 로 호출)
 */
public class TourSearchContentsActivity extends SelectableListActivity<TourSearchContentsData> {
    public ContentsSelectableListAdapter adapter;

    @Override
    public String getTitleText() {
        return getResources().getStringArray(R.array.menu_add_component_text)[1];
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.tour_noitem_contents_info);
    }

    @Override
    public SelectAdapter<TourSearchContentsData> createAdapter() {
        adapter = new ContentsSelectableListAdapter(this, getDataList());
        return adapter;
    }

    @Override
    public void onItemsSelected(ArrayList<TourSearchContentsData> items) {
        Intent data = new Intent();
        data.putExtra("_intent_key_contents_list", items);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void search(String query, final boolean refresh, final PagingListView listView) {
        listView.setPaginationType(PagingListView.PAGINATION_TYPE_PAGE);
        String keyword = query;
        try {
            keyword = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(SamApi.GET_IMAGINE_CONTENTS_LIST_DATA, "goodsname_nm", keyword, listView.getNextPage(), listView.getPageSize());
        TourCall call = new TourCall(url);
        if (refresh) call.setDialog(this);
        call.call(new ApiResponseCallback(this, false) {
            @Override
            public void onSuccess(Call call, JsonResponse response) {
                List<TourSearchContentsData> items = response.getList("items", TourSearchContentsData.class);
                int total = items.isEmpty() ? 0 : items.get(0).getTotal_count();
                addList(items);
                listView.setPageInfo(total, listView.getNextPage(), listView.getPageSize());
                adapter.notifyDataSetChanged();
                if (refresh && items.isEmpty()) {
                    Toast.makeText(TourSearchContentsActivity.this, getEmptyText(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
