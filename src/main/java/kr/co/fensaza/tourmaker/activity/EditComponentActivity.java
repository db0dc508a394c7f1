/*
 * Lets the user reorder the contents of a process on a drag-reorder list screen and saves the new
 * order to the server. onCreate reads the process passed in the intent. getAdapter wraps the list
 * in a ComponentListAdapter. updateList turns the list into a form-encoded POST, and a successful
 * reply sets RESULT_OK and closes the screen.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.adapter.ComponentListAdapter;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderListActivity;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class EditComponentActivity extends ReorderListActivity<TourComponentData> {

    /**
     * Read from the intent in onCreate; updateList uses it for the process code and the optional
     * setting sequence.
     */
    public TourProcessData process;

    @Override
    public RecyclerView.Adapter getAdapter(ArrayList<TourComponentData> arrayList) {
        ComponentListAdapter adapter = new ComponentListAdapter();
        adapter.addAll(arrayList);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        process = (TourProcessData) getIntent().getSerializableExtra("_intent_key_process_data");

        if (process == null) {
            finish();
        }
    }

    @Override
    public void updateList(ArrayList<TourComponentData> items) {
        StringBuilder sb = new StringBuilder();

        // Each item adds three fields, with the order counting up from 1, so two items give
        // processCd=P&contentsSeq=5&essentialYn=Y&contentsOrder=1&contentsSeq=7&essentialYn=N&contentsOrder=2.
        sb.append("processCd=" + process.getProcessCode() + "&");

        int order = 1;
        for (TourComponentData component : items) {
            sb.append("contentsSeq=" + component.getContentsSeq() + "&");
            sb.append("essentialYn=" + (component.isRequirement() ? "Y" : "N") + "&");
            sb.append("contentsOrder=" + order + "");

            // The separator is left off after the last item so the body does not end in an
            // ampersand before the optional field below.
            if (items.indexOf(component) != items.size() - 1) {
                sb.append("&");
            }

            order++;
        }

        // processSettingSeq is sent only when the process has a non-empty value for it.
        if (!TextUtils.isEmpty(process.getProcessSettingSeq())) {
            sb.append("&").append("processSettingSeq=" + process.getProcessSettingSeq());
        }

        TourLog.d(sb.toString());

        new TourCall(SamApi.MODIFY_CONTENTS)
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST")
                .setParamString(sb.toString())
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        EditComponentActivity.this.setResult(Activity.RESULT_OK);
                        EditComponentActivity.this.finish();
                    }
                });
    }
}
