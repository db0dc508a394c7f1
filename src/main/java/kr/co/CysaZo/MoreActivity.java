package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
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
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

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
			case Company.eTAB_AUTH_DEVICE:
				confirmAuthDevice();
				return;
			default:
				return;
		}
		getCompany().setStartActivity(this, activityIndex,
				String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", tabId), false, 0);
	}

	/**
	 * 기기 인증: 확인 후 이 기기를 등록(type=48)하고 재생 전 기기 확인을 켜거나, 켜져 있으면 해제(type=49)하고 끈다.
	 */
	public void confirmAuthDevice() {
		final LoginPreference pref = new LoginPreference(this);
		final boolean release = pref.getUseCheckAuthDevice();
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
				.setMessage(release ? R.string.dialog_release_auth_device : R.string.dialog_reg_auth_device)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = getCompany().getUrl(MoreActivity.this, release ? Company.eURL_RELEASE_AUTH_DEVICE : Company.eURL_REG_AUTH_DEVICE);
						new Call(url).setCookies(pref.getCookie()).call(new Callback() {
							@Override
							public void onResponse(Call call, int code, Response response) {
								if (!(response instanceof JsonResponse)) {
									ShowToast(getString(R.string.app_msg_none_network));
									return;
								}
								JsonResponse json = (JsonResponse) response;
								if ("YES".equalsIgnoreCase(json.getString("IsSuccess"))) pref.setCheckAuthDevice(!release);
								ShowToast(json.getString("Message"));
							}
						});
					}
				})
				.setNegativeButton(R.string.button_no, null)
				.show();
	}
}
