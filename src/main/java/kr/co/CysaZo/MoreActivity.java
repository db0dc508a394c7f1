package kr.co.CysaZo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Company.ViewModel;

/**
 * 더보기(설정) 탭 (420). 회사의 ViewModel 목록을 표시하고 선택한 화면을 연다.
 */
public class MoreActivity extends TabActivity implements AdapterView.OnItemClickListener {

	public ListView listView;
	public List<ViewModel> items = new ArrayList<ViewModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

		getCompany().CreateViewModel(this);

		List<String> titles = new ArrayList<String>();
		for (ViewModel vm : getCompany().ViewModelList) {
			if ("N".equals(vm.ShowYn)) continue;
			if (vm.TabId == Company.eTAB_DOWNLOAD_CENTER && !getCompany().getDrmUse()) continue;
			items.add(vm);
			titles.add(vm.Title);
		}

		listView = (ListView) findViewById(R.id.more_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);

		CreateTabControl((LinearLayout) findViewById(R.id.main_tabMenu), findViewById(R.id.main_tab_topbar));
		setSelectTab(Company.eTAB_MORE);
	}

	@Override
	public void onFirstResume() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openItem(items.get(position).TabId);
	}

	/**
	 * 탭 번호에 맞는 화면을 연다.
	 */
	public void openItem(int tabId) {
		int activityIndex;
		switch (tabId) {
			case Company.eTAB_SCHEDULE: activityIndex = Company.eACTIVITY_SCHEDULE; break;
			case Company.eTAB_CONFIG: activityIndex = Company.eACTIVITY_CONFIG; break;
			case Company.eTAB_VERSION: activityIndex = Company.eACTIVITY_VERSION; break;
			case Company.eTAB_NOTICE: activityIndex = Company.eACTIVITY_NOTICE; break;
			case Company.eTAB_QNA: activityIndex = Company.eACTIVITY_QNA; break;
			case Company.eTAB_FAQ: activityIndex = Company.eACTIVITY_FAQ; break;
			case Company.eTAB_MEMBERINFO: activityIndex = Company.eACTIVITY_MEMBERINFO; break;
			case Company.eTAB_PASSWORD: activityIndex = Company.eACTIVITY_PASSWORD; break;
			case Company.eTAB_PUSH_HISTORY: activityIndex = Company.eACTIVITY_PUSH_HISTORY; break;
			case Company.eTAB_LABORATORY: activityIndex = Company.eACTIVITY_LABORATORY; break;
			case Company.eTAB_DEVOPTION: activityIndex = Company.eACTIVITY_DEVOPTION; break;
			case Company.eTAB_DOWNLOAD_CENTER:
				getCompany().onChangeTab(this, Company.eTAB_DOWNLOAD_CENTER, Company.eTAB_MORE);
				return;
			default:
				return;
		}
		getCompany().setStartActivity(this, activityIndex,
				String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", tabId), false, 0);
	}
}
