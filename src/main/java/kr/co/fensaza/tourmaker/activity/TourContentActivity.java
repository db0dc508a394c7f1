package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.itemview.TourContentsItemView;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourContentsData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSearchContentsData;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.TourCall;

import unnamed.BaseActivity;

/**
 * 상상마루 콘텐츠 컴포넌트 추가/수정
 * 추가: 콘텐츠를 검색해 여러 개 선택하고 항목명/설명/필수 여부를 입력해 저장한다.
 * 수정: 등록된 콘텐츠 하나의 항목명/설명/필수 여부를 수정한다.
 */
public class TourContentActivity extends BaseActivity {
    public TourProcessData processData;
    public TourComponentData component;
    public ArrayList<TourContentsItemView> itemViews = new ArrayList<>();

    public TourContentsItemView.Callback deleteCallback = new TourContentsItemView.Callback() {
        @Override
        public void delete(View vThis, TourContentsData item) {
            itemViews.remove(vThis);
            ((LinearLayout) findViewById(R.id.layout_contents_list)).removeView(vThis);
            updateEmptyView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_content);

        processData = (TourProcessData) getIntent().getSerializableExtra("_intent_key_process_data");
        if (processData == null) {
            finish();
            return;
        }
        component = (TourComponentData) getIntent().getSerializableExtra("_intent_key_component_item");

        NavigationTitleBar titleBar = (NavigationTitleBar) findViewById(R.id.navi_area);
        titleBar.setTitleText(getString(R.string.tour_menu_title_add_component));
        titleBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        titleBar.setRightButtonAction(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                saveContents();
            }
        });

        View floating = findViewById(R.id.button_floating);
        if (component == null) {
            floating.setOnClickListener(new CommonOnClickListener() {
                @Override
                public void click(View v) {
                    startActivityForResult(new Intent(TourContentActivity.this, TourSearchContentsActivity.class), IntentKey.RScode.SEARCH_CONTENT_RESULT);
                }
            });
        } else {
            floating.setVisibility(View.GONE);
            loadContents();
        }
        updateEmptyView();
    }

    public final void loadContents() {
        new TourCall(String.format(SamApi.GET_CONTENT_DATA, processData.getProcessCode(), component.getContentsSeq()))
                .setDialog(this)
                .call(new ApiResponseCallback(this, true) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        TourContentsData data = response.getObject(response.toString(), "item", TourContentsData.class);
                        if (data != null) addItem(data, null);
                    }
                });
    }

    public final void addItem(TourContentsData data, TourContentsItemView.Callback callback) {
        TourContentsItemView view = new TourContentsItemView(this, data, callback);
        itemViews.add(view);
        ((LinearLayout) findViewById(R.id.layout_contents_list)).addView(view);
        updateEmptyView();
    }

    public final void updateEmptyView() {
        findViewById(R.id.textview_empty_info).setVisibility(itemViews.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentKey.RScode.SEARCH_CONTENT_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<TourSearchContentsData> list = (ArrayList<TourSearchContentsData>) data.getSerializableExtra("_intent_key_contents_list");
            if (list == null) return;
            for (TourSearchContentsData found : list) {
                TourContentsData contents = new TourContentsData();
                contents.setProcessCd(processData.getProcessCode());
                contents.setOrigin_goods_id(found.getGoods_id());
                contents.setOrigin_contents_seq(found.getContents_seq());
                contents.setOrigin_imagine_nm(found.getGoodsname_nm());
                contents.setListimage_url(found.getListimage_url());
                contents.setCategory_nav(found.getCategoryString());
                contents.setEssentialYn("N");
                addItem(contents, deleteCallback);
            }
        }
    }

    public final void saveContents() {
        if (itemViews.isEmpty()) {
            Toast.makeText(this, R.string.tour_popup_no_item, Toast.LENGTH_SHORT).show();
            return;
        }
        List<TourContentsData> items = new ArrayList<>();
        for (TourContentsItemView view : itemViews) {
            items.add(view.getData());
        }
        saveNext(items, 0);
    }

    /**
     * 콘텐츠를 하나씩 차례로 저장하고, 모두 저장되면 RESULT_OK 로 닫는다.
     */
    public final void saveNext(final List<TourContentsData> items, final int index) {
        if (index >= items.size()) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return;
        }
        final TourContentsData item = items.get(index);
        Map<String, String> params = new HashMap<>();
        String url = SamApi.ADD_CONTENTS_DATA;
        if (component != null) {
            url = SamApi.MODIFY_CONTENTS_DATA;
            params.put("contentsSeq", String.valueOf(component.getContentsSeq()));
        }
        params.put("processCd", processData.getProcessCode());
        params.put("contentsNm", item.getContentsNm());
        params.put("explain", item.getExplain() == null ? "" : item.getExplain());
        params.put("essentialYn", item.getEssentialYn());
        params.put("originGoodsId", item.getOrigin_goods_id());
        params.put("originContentsSeq", String.valueOf(item.getOrigin_contents_seq()));
        new TourCall(url)
                .setDialog(this, getString(component == null ? R.string.tour_toast_saving : R.string.tour_toast_modifying))
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamMap(params)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        if (component == null && !itemViews.isEmpty()) {
                            deleteCallback.delete(itemViews.get(0), item);
                        }
                        saveNext(items, index + 1);
                    }
                });
    }
}
