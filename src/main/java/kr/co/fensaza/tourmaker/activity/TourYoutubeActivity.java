/*
 * Lets the user build a list of YouTube items for a tour process and save them to the server. On
 * creation it reads the process, and optionally an existing component, from the launching intent.
 * In edit mode it fetches the one stored item. Otherwise a floating button opens the search
 * screen, and its results come back through onActivityResult as item views. Saving collects data
 * from the item views and validates it. It then either posts one modify request (edit mode) or
 * uploads missing thumbnails and posts all items as one XML batch once every upload has answered.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.itemview.TourYoutubeItemView;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourYoutubeData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.UploadProgressListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.FileUtil;
import kr.co.fensaza.tourmaker.util.LoginPreference;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.XmlUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;

/**
 * Implements UploadProgressListener so the file upload manager can report upload percent and ask
 * this screen to close its progress dialog.
 */
public class TourYoutubeActivity extends BaseActivity implements UploadProgressListener
{
    public TourProcessData          processData;      // 상위 프로세스 데이터
    public TourComponentData        componentData;    // 컴포넌트 기본 정보
    /**
     * Reset to an empty list by loadTourData; in edit mode it receives the single item fetched
     * from the server before it is turned into a view.
     */
    public List<TourYoutubeData> youtubeList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // loadTourData must run after setContentView because it looks up views by id; the right
        // title-bar button triggers the save flow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_youtube);
        NavigationTitleBar titleBar = (NavigationTitleBar) findViewById(R.id.navi_area);
        titleBar.setTitleText(getString(R.string.tour_menu_title_add_component));
        titleBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        titleBar.setRightButtonAction(saveClickListener);

        loadTourData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search that returns the list extra adds views; any other outcome, such
        // as a cancelled search, just re-syncs the empty-state views with the current number of
        // items.
        if(requestCode == IntentKey.RScode.SEARCH_YOUTUBE_RESULT && resultCode == RESULT_OK && data.getExtras().containsKey("_intent_key_youtube_list"))
        {
            List<TourYoutubeData> list = (ArrayList<TourYoutubeData>) data.getExtras().getSerializable("_intent_key_youtube_list");
            addItemViews(list);
        }
        else
        {
            LinearLayout item_list_layout = (LinearLayout) findViewById(R.id.layout_youtube_list);
            // With no items left, for example when the user backs out of the first search, the
            // floating button and hint come back so a new search can be started.
            if(item_list_layout.getChildCount() == 0)
            {
                findViewById(R.id.button_floating).setVisibility(View.VISIBLE);
                findViewById(R.id.textview_empty_info).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.button_floating).setVisibility(View.GONE);
                findViewById(R.id.textview_empty_info).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Given only to item views created in add mode, because addItemViews passes null when
     * componentData is set, so edit-mode items have no delete action.
     */
    public TourYoutubeItemView.Callback itemDeleteCallback = new TourYoutubeItemView.Callback()
    {
        @Override
        public void delete(final View view, TourYoutubeData itemData)
        {
            final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_youtube_list);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourYoutubeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            // More than one child means other items remain after deletion; with exactly one, the
            // message for removing the last content is shown instead.
            if(layout.getChildCount() > 1)
            {
                builder.setMessage(R.string.tour_popup_delete_component_info);
            }
            else
            {
                builder.setMessage(R.string.tour_popup_delete_contents_info);
            }
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    layout.removeView(view);
                    // Deleting the last item reopens the search screen at once, so the list is not
                    // left empty.
                    if(layout.getChildCount() == 0)
                    {
                        startSearch();
                    }
                }
            });
            builder.setNegativeButton(R.string.tour_popup_cancel, null);
            builder.show();
        }
    };

    public CommonOnClickListener saveClickListener = new CommonOnClickListener()
    {
        @Override
        public void click(View v)
        {
            // isInputValid may already have closed the screen (nothing to save) or shown a toast;
            // in both cases nothing is sent.
            if(!isInputValid())
            {
                return;
            }

            // 추가한 아이템 데이터들을 모아서 저장 API 호출.
            LinearLayout item_list_layout = (LinearLayout) findViewById(R.id.layout_youtube_list);
            int item_count = item_list_layout.getChildCount();
            List<TourYoutubeData> dataList = new ArrayList<TourYoutubeData>();
            for(int i = 0; i < item_count; i++)
            {
                View childView = item_list_layout.getChildAt(i);
                // Only TourYoutubeItemView children contribute data, and dataList keeps the
                // on-screen order of the items.
                if(childView instanceof TourYoutubeItemView)
                {
                    TourYoutubeItemView itemView = (TourYoutubeItemView) childView;
                    dataList.add(itemView.getData());
                }
            }
            saveYoutubeData(dataList);
        }
    };

    /**
     * Checks the items from top to bottom and stops at the first broken rule, showing one toast
     * for it. Titles must be non-empty after trimming and at most 100 characters, and the
     * description at most 400. For example, a title of three spaces trims to "" and gives the
     * no-title toast, while a 101-character title gives the limit message.
     */
    public final boolean isInputValid()
    {
        LinearLayout item_list_layout = (LinearLayout) findViewById(R.id.layout_youtube_list);
        int item_count = item_list_layout.getChildCount();
        // An empty list counts as invalid: the screen closes without any server call.
        if(item_count == 0)
        {
            finish();
            return false;
        }
        for(int i = 0; i < item_count; i++)
        {
            View childView = item_list_layout.getChildAt(i);
            String title = ((TextView) childView.findViewById(R.id.edittext_contents_input_title)).getText().toString().trim();
            if(TextUtils.isEmpty(title))
            {
                Toast.makeText(TourYoutubeActivity.this, R.string.tour_toast_error_no_title, Toast.LENGTH_SHORT).show();
                return false;
            }
            if(title.length() > 100)
            {
                Toast.makeText(TourYoutubeActivity.this, formatLimitMessage(getString(R.string.tour_title_component_title), 100), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Description length is limited to 400 characters; the untrimmed text length is
            // compared.
            TextView contentsInput = (TextView) findViewById(R.id.edittext_contents_input_description);
            if(contentsInput.getText().length() > 400)
            {
                Toast.makeText(TourYoutubeActivity.this, formatLimitMessage(getString(R.string.tour_title_component_description), 400), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    /**
     * Fills the over-limit format string with the field name and its limit, for example the
     * component title label and 100.
     */
    public final String formatLimitMessage(String title, int limit)
    {
        return String.format(getResources().getString(R.string.tour_input_over_limit_length), title, limit);
    }

    // 검색으로 화면 이동
    public final void startSearch()
    {
        // Forwards the process data from the launching intent; the picked list returns to
        // onActivityResult under SEARCH_YOUTUBE_RESULT.
        Intent intent = new Intent(TourYoutubeActivity.this, TourSearchYoutubeActivity.class);
        intent.putExtra("_intent_key_process_data", getIntent().getExtras().getSerializable("_intent_key_process_data"));
        startActivityForResult(intent, IntentKey.RScode.SEARCH_YOUTUBE_RESULT);
    }

    /**
     * Without process data in the intent the screen cannot work, so it finishes straight away.
     */
    public final void loadTourData()
    {
        youtubeList = new ArrayList<>();
        Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey("_intent_key_process_data"))
        {
            processData = (TourProcessData) extras.getSerializable("_intent_key_process_data");
            TextView tourTitleTextView = (TextView) findViewById(R.id.textview_tour_title);
            tourTitleTextView.setText(processData.getTitle());
            TextView paintText = (TextView) findViewById(R.id.textview_empty_info);
            // The YouTube component label fills both placeholders of the empty-list hint.
            paintText.setText(String.format(getString(R.string.tour_noitem_add_info), getString(R.string.tour_title_component_youtube), getString(R.string.tour_title_component_youtube)));

            // A component item extra marks edit mode; its absence means new items are being added.
            if(extras.getSerializable("_intent_key_component_item") == null)
            {
                findViewById(R.id.button_floating).setVisibility(View.VISIBLE);
                findViewById(R.id.textview_empty_info).setVisibility(View.VISIBLE);
            }
            else
            {   // 수정일때는 플로팅버튼과 안내 텍스트를 모두 숨긴다.
                findViewById(R.id.button_floating).setVisibility(View.GONE);
                findViewById(R.id.textview_empty_info).setVisibility(View.GONE);
                componentData = (TourComponentData) extras.getSerializable("_intent_key_component_item");
                // The fetch URL is built from the process code and the component's contents
                // sequence.
                TourCall tourCall = new TourCall(String.format(SamApi.GET_YOUTUBE_DATA, processData.getProcessCode(), componentData.getContentsSeq()));
                tourCall.call(new ApiResponseCallback(TourYoutubeActivity.this, true)
                {
                    @Override
                    public void onSuccess(Call call, JsonResponse response)
                    {
                        // The "item" object of the response is parsed into one TourYoutubeData, so
                        // the edit-mode view only appears after the fetch succeeds.
                        youtubeList.add(response.getObject(response.toString(), "item", TourYoutubeData.class));
                        addItemViews(youtubeList);
                    }
                });
            }

            //  팝업창 아닌곳 토치할때 키보드 설정
            HideSoftInputTouchListener hideKeyboardListener = new HideSoftInputTouchListener();
            // Touches on the root view and on the list hide the soft keyboard.
            findViewById(R.id.textview_tour_title).getRootView().setOnTouchListener(hideKeyboardListener);
            findViewById(R.id.layout_youtube_list).setOnTouchListener(hideKeyboardListener);


            // 하단의 플로팅 버튼에 click event 부여
            findViewById(R.id.button_floating).setOnClickListener(new CommonOnClickListener()
            {
                @Override
                public void click(View v)
                {
                    // The floating button is the user's entry point into the search flow in add
                    // mode.
                    startSearch();
                }
            });
        }
        else
        {
            finish();
        }
    }

    /**
     * 아이템 데이터 목록을 이용하여 뷰목록 추가
     *
     * @param itemList
     */
    public final void addItemViews(List<TourYoutubeData> itemList)
    {

        // 추가된 데이터가 없는 상태체크
        boolean isYoutubeListEmpty = (itemList == null || itemList.isEmpty());
        // A null or empty list shows the floating button and hint; any item hides them.
        if(isYoutubeListEmpty)
        {
            findViewById(R.id.button_floating).setVisibility(View.VISIBLE);
            findViewById(R.id.textview_empty_info).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.button_floating).setVisibility(View.GONE);
            findViewById(R.id.textview_empty_info).setVisibility(View.GONE);
        }
        TextView tourTitleTextView = (TextView) findViewById(R.id.textview_tour_title);
        // Uses processData, so this must run only after loadTourData has set it.
        tourTitleTextView.setText(processData.getTitle());
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.layout_youtube_list);
        for(int i = 0; i < itemList.size(); i++)
        {
            // New views are appended after existing ones, so repeated searches add to the list
            // instead of replacing it.
            listLayout.addView(new TourYoutubeItemView(TourYoutubeActivity.this, itemList.get(i), componentData == null ? itemDeleteCallback : null));
        }
    }

    /**
     * 유튜브 데이터 저장.
     * 컴포넌트 데이터 있으면 수정(단건), 없으면 추가(다건).
     *
     * @param dataList
     */
    public final void saveYoutubeData(final List<TourYoutubeData> dataList)
    {
        // With no component this is add mode: each item is first made sure to have an uploaded
        // thumbnail, and the batch is sent once every item is accounted for.
        if(componentData == null)
        {
            LoginPreference loginPref = new LoginPreference(getBaseContext());
            final String cookie = loginPref.getCookies();
            // resultList and failList are shared with the upload callbacks; their combined size is
            // compared with dataList.size() to detect when every item has been handled.
            final List<TourYoutubeData> resultList = new ArrayList<>();
            final List<TourYoutubeData> failList = new ArrayList<>();
            int prepareCount = 0;
            for(final TourYoutubeData data : dataList)
            {
                // The progress dialog is shown once, for the first item only; prepareCount is also
                // passed to saveTempFile so each item's temp file gets its own index.
                if(prepareCount == 0)
                {
                    showProgress();
                }
                prepareCount++;
                // A thumbnail sequence of zero or below means the thumbnail is not on the server
                // yet, so the bitmap is written to a PNG temp file and uploaded.
                if(data.getThumbnailFileSeq() <= 0)
                {
                    String thumbnailFilePath;
                    try
                    {
                        thumbnailFilePath = FileUtil.saveTempFile(this, FileUtil.bitmapToByteArray(data.getThumbnail()), "png", prepareCount);
                        HNApiCallMgr instance = HNApiCallMgr.getInstance(getApplicationContext());
                        instance.setHostUrl(SamApi.BASE_HOST);
                        instance.setCookie(cookie);
                        instance.setProgressListener(TourYoutubeActivity.this);

                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("hashYn", "N");

                        final Map<String, String> errorParam = new HashMap<>();
                        // The replace applies only to the path literal, because the method call
                        // binds before concatenation, giving BASE_HOST followed by
                        // "^Common^FileUploadV2".
                        errorParam.put("host", SamApi.BASE_HOST + "/Common/FileUploadV2".replace("/", "^"));
                        errorParam.put("param", param.toString());
                        errorParam.put("file", thumbnailFilePath);

                        final TourYoutubeData resultData = data;
                        instance.reqFileUploadCommonV2(thumbnailFilePath, param, new HNCallback()
                        {
                            @Override
                            public void executeSuccess(HashMap<String, Object> result)
                            {
                                // If the result cannot be parsed, fileSeq stays 0, but the item is
                                // still counted as a result.
                                int fileSeq = 0;
                                try
                                {
                                    JSONObject resultObj = new JSONObject(result.get("result").toString());
                                    fileSeq = resultObj.getInt("file_seq");
                                }
                                catch(JSONException e)
                                {
                                    LogSendManager.sendLog(TourYoutubeActivity.this, "_WARN_", "Parse\uc624\ub958", "SAM_EXCEPTION_WarnJsonParse", e, result.get("result").toString());
                                    e.printStackTrace();
                                }
                                TourYoutubeActivity.this.hideProgressDialog();
                                resultData.setThumbnailFileSeq(fileSeq);
                                resultList.add(resultData);
                                // Completion check, for example 3 items where one already has a
                                // thumbnail: it is counted in the loop, and the batch is sent when
                                // the second upload callback brings the total to 3. dataList is
                                // sent because resultData points to the same objects, which now
                                // carry their new sequences.
                                if(resultList.size() + failList.size() == dataList.size())
                                {
                                    addMultiYoutubeData(dataList);
                                }
                            }

                            @Override
                            public void executeFail(HashMap<String, Object> result)
                            {
                                TourYoutubeActivity.this.hideProgressDialog();
                                errorParam.put("errorMessage", String.valueOf(result.get("error")));
                                LogSendManager.sendLog(TourYoutubeActivity.this.getApplicationContext(), "_WARN_", "\uc720\ud29c\ube0c_\ud30c\uc77c\uc5c5\ub85c\ub4dc_\uc2e4\ud328", "SAM_API_WarnUploadFailed", errorParam);
                                // Counting the failure keeps the completion check reachable when
                                // an upload fails.
                                failList.add(resultData);
                                if(resultList.size() + failList.size() == dataList.size())
                                {
                                    addMultiYoutubeData(dataList);
                                }
                            }
                        });
                    }
                    catch(IOException e)
                    {
                        LogSendManager.sendLog(TourYoutubeActivity.this, "_WARN_", "\uc720\ud22c\ube0c_\uc12c\ub124\uc77c\uc5c5\ub85c\ub4dc\uc624\ub958", "SAM_EXCEPTION_WarnIO", e);
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Items that already have a thumbnail are counted at once; if all items are
                    // like this, the batch is sent during the loop itself.
                    resultList.add(data);
                    if(resultList.size() + failList.size() == dataList.size())
                    {
                        hideProgressDialog();
                        addMultiYoutubeData(dataList);
                    }
                }
            }

        }
        else
        {
            // Edit mode saves only the first item, matching the single view loaded for the
            // component.
            if(dataList.size() == 0)
            {
                return;
            }
            TourYoutubeData data = dataList.get(0);
            HashMap<String, String> itemParamMap = new HashMap<>();
            itemParamMap.put("processCd", data.getProcessCd());
            itemParamMap.put("contentsSeq", String.valueOf(data.getContentsSeq()));
            itemParamMap.put("youtubeSeq", String.valueOf(data.getYoutubeSeq()));
            itemParamMap.put("contentsNm", data.getContentsNm());
            itemParamMap.put("explain", data.getExplain());
            itemParamMap.put("essentialYn", data.getEssentialYn());
            itemParamMap.put("titleNm", data.getYoutubeTitle());
            itemParamMap.put("thumbnailFileSeq", String.valueOf(data.getThumbnailFileSeq()));
            itemParamMap.put("url", data.getUrl());

            TourCall tourCall = new TourCall(SamApi.MODIFY_YOUTUBE_DATA);
            // Sent as a form-encoded POST built from the item's fields.
            tourCall.setMethod("POST").setRequestType("application/x-www-form-urlencoded").setParamMap(itemParamMap);

            // 저장 API 를 호출한다.
            tourCall.call(new ApiResponseCallback(TourYoutubeActivity.this, false)
            {
                @Override
                public void onSuccess(Call call, JsonResponse response)
                {
                    Intent intent = new Intent();
                    // componentData is returned so the caller can tell which component was edited.
                    intent.putExtra("_intent_key_component_item", componentData);
                    TourYoutubeActivity.this.setResult(RESULT_OK, intent);
                    TourYoutubeActivity.this.finish();
                }
            });
        }

    }

    /**
     * Sends all items in one request: the process code plus the items serialized to XML by
     * XmlUtil, with a wait dialog during the call.
     */
    public final void addMultiYoutubeData(List<TourYoutubeData> dataList)
    {
        HashMap<String, String> itemParamMap = new HashMap<>();
        itemParamMap.put("processCd", processData.getProcessCode());
        itemParamMap.put("xmlData", XmlUtil.makeXmlYoutubesData(dataList));
        TourCall tourCall = new TourCall(SamApi.ADD_MULTI_YOUTUBE_DATA);
        tourCall.setDialog(TourYoutubeActivity.this, getString(R.string.message_wait)).setMethod("POST").setRequestType("application/x-www-form-urlencoded").setParamMap(itemParamMap);
        // 저장 API 를 호출한다.
        tourCall.call(new ApiResponseCallback(TourYoutubeActivity.this, false)
        {
            @Override
            public void onSuccess(Call call, JsonResponse response)
            {
                Intent intent = new Intent();
                // In add mode componentData is null, so the caller receives RESULT_OK with a null
                // component extra.
                intent.putExtra("_intent_key_component_item", componentData);
                TourYoutubeActivity.this.setResult(RESULT_OK, intent);
                TourYoutubeActivity.this.finish();
            }
        });
    }

    /** UploadProgressListener implement */
    @Override
    public void onProgress(long pos, int percent)
    {
        inProgress(percent);
    }

    /**
     * Called by the upload callbacks when an upload ends; delegates to the base activity's
     * hideProgress.
     */
    @Override
    public void hideProgressDialog()
    {
        this.hideProgress();
    }
}
