/*
 * Shows a tour process's content components as a vertical list of item views and handles deleting
 * and reordering them. onDataBind loads the component list and process data from the bundle, then
 * populateComponentList builds one TourComponentItemView per entry. Each item view gets
 * editCallback, which opens EditComponentActivity for reordering or asks for confirmation before a
 * delete. A confirmed delete first requests removal of any transcoded movie, then posts the
 * content deletion. When the server answers with code 0, the entry is removed from both
 * componentList and the layout at the same index, so the list and the child views must stay in the
 * same order.
 */
package kr.co.fensaza.tourmaker.activity.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.EditComponentActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.itemview.TourComponentItemView;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.common.ListEditCallback;
import kr.co.fensaza.tourmaker.listener.common.TourCommonResponseCallback;
import static kr.co.fensaza.tourmaker.listener.common.CommonViewListener.getActivity;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.DomainPreference;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;
import kr.co.fensaza.tourmaker.util.fileupload.TourUploadFile;

public class ComponentTabFrame extends TabFrameView {
	/**
	 * Backing list for the item views; child i of the component layout shows element i, and
	 * onDataBind refills this same instance rather than replacing it.
	 */
	public ArrayList<TourComponentData> componentList = new ArrayList<TourComponentData>();
	/**
	 * Process the components belong to; its process code keys the delete request, and it is passed
	 * to each item view and to the reorder screen.
	 */
	public TourProcessData processData;

    public ComponentTabFrame(Context context, @LayoutRes int contentLayoutId) {
        super(context, contentLayoutId);
    }

	/**
	 * Posts processCd and contentsSeq as a form-encoded body, and on success removes the component
	 * from the list and the screen. processData must already be bound by onDataBind.
	 */
	public final void deleteContents(final TourComponentData data, final int viewIndex) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("processCd", processData.getProcessCode());
        paramMap.put("contentsSeq", data.getContentsSeq() + "");

        TourCall deleteContentsCall = new TourCall(SamApi.DELETE_CONTENTS);
        deleteContentsCall.setMethod("POST");
        deleteContentsCall.setRequestType("application/x-www-form-urlencoded");
        deleteContentsCall.setParamMap(paramMap);
        deleteContentsCall.call(new TourCommonResponseCallback(getActivity(this)) {

            @Override
            public void onTourResponse(Call call, int resultCode, Response result) {
                TourLog.d("url : " + call.getUrl());
                TourLog.d("result : " + result);
                Map<String, String> map = new HashMap<>();
                map.put("resultCode", String.valueOf(resultCode));
                // A missing or non-JSON response is logged as a warning and shown as a network
                // error with the result code, then the method returns before the debug log at the
                // end.
                if (result == null || !(result instanceof JsonResponse)) {
                    LogSendManager.sendLog(getContext(), "_WARN_", "통신실패", "SAM_API_WarnFailed", call, result, map);
                    Toast.makeText(getContext(), getResources().getString(R.string.tour_error_network) + " : " + resultCode, Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonResponse json = (JsonResponse) result;
                if (0 == json.getInt("code")) {
                    // The index is looked up again when the response arrives rather than taken
                    // from the caller. For example, if the list was [A, B, C] and B is deleted,
                    // index 1 is removed from both the list and the layout, leaving [A, C] and two
                    // child views. A negative index means the data is no longer in the list, so
                    // nothing is removed.
                    int currentIndex = componentList.indexOf(data);
                    if (currentIndex >= 0) {
                        componentList.remove(currentIndex);

                        LinearLayout componentLayout = (LinearLayout)findViewById(R.id.layout_tour_component_list);
                        componentLayout.removeViewAt(currentIndex);
                    }

                    Toast.makeText(getContext(), R.string.tour_toast_delete_component, Toast.LENGTH_SHORT).show();
                    // The empty-state text lives in the host activity, not in this frame, so it is
                    // looked up through the activity.
                    if (componentList.isEmpty()) {
                        getActivity(ComponentTabFrame.this).findViewById(R.id.textview_component_empty_info).setVisibility(View.VISIBLE);
                    }

                } else {
                    // A non-zero code leaves the list untouched and shows the server's msg text.
                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                LogSendManager.sendLog(getContext(), "_DEBUG_", "통신성공", "SAM_API_Del", call, result, map);
            }
        });
    }

	/**
	 * Asks TourUploadFile to delete the transcoded movie with the given id, using the client id
	 * stored in DomainPreference.
	 */
	public final void deleteTranscoding(String transcodingId) {
		DomainPreference domainPreference = new DomainPreference(getContext());
		String clientID = domainPreference.getClientId();
		TourUploadFile uploadFile = new TourUploadFile(getContext(), null, false);
		uploadFile.deleteTranscodingMovie(clientID, transcodingId);
	}
	
	/**
	 * Passed to every item view so that each row can start a reorder or a delete for its own
	 * component.
	 */
	public ListEditCallback editCallback = new ListEditCallback() {
		
		@Override
		public void sort() {
			// The whole list and the process data go to EditComponentActivity. The result comes
			// back to the host activity under RESORT_RESULT, so the frame's context must be an
			// Activity for the cast below.
			Intent intent = new Intent(getContext(), EditComponentActivity.class);
			intent.putExtra("_intent_key_resorting_list", componentList);
			intent.putExtra("_intent_key_process_data", processData);
			((Activity) getContext()).startActivityForResult(intent, IntentKey.RScode.RESORT_RESULT);
		}
		
		@Override
		public void delete(final Serializable item) {
			final TourComponentData component = (TourComponentData) item;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog));
			alertDialogBuilder.setMessage(R.string.tour_popup_delete_component_info);
			alertDialogBuilder.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// the list index matches the index of the item's view in the layout
                    int viewIndex = componentList.indexOf(item);
					// A transcoding delete is only sent when the component has a non-empty
					// transcoding id. It is sent before the content delete and does not wait for
					// that request's result.
					if (!TextUtils.isEmpty(component.getTranscodingId())) {
						deleteTranscoding(component.getTranscodingId());
					}
					deleteContents(component, viewIndex);


				}
			});

			alertDialogBuilder.setNegativeButton(R.string.tour_popup_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//do nothing
				}
			});
			alertDialogBuilder.show();
		}
	};

	/**
	 * Clears the layout and adds one item view per component in list order, which is the index
	 * correspondence that deleteContents relies on.
	 */
	public final void populateComponentList() {
		LinearLayout componentLayout = (LinearLayout)findViewById(R.id.layout_tour_component_list);
		componentLayout.removeAllViews();
		TourComponentItemView componentItemView;
		for (TourComponentData data : componentList) {
			componentItemView = new TourComponentItemView(getContext(), processData, data, editCallback);
			componentLayout.addView(componentItemView);
		}
	}

	@Override
	public void onDataBind(Bundle bundle) {
		// Clearing and refilling keeps the same list object that editCallback and deleteContents
		// work on. The bundle is expected to hold the list under the component-list key.
		componentList.clear();
		componentList.addAll((ArrayList<TourComponentData>)bundle.getSerializable("_intent_key_component_list"));
		processData = (TourProcessData)bundle.getSerializable("_intent_key_process_data");
		populateComponentList();
	}

}
