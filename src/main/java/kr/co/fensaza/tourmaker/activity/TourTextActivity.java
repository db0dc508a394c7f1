/*
 * Adds or edits a text component inside a tour process and posts it to the server. The process
 * data extra is required; without it the screen closes at once. When a component item is passed,
 * the text is fetched and bound to the views. Otherwise a new TourTextData is started for the
 * process. saveText validates the views, copies them into textData, posts the add or modify
 * request, and returns textData as the result.
 */
package kr.co.fensaza.tourmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourTextData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.TourCall;

import unnamed.BaseActivity;

public class TourTextActivity extends BaseActivity
{
    /**
     * Built new in onCreate, or replaced by the parsed server object in loadText; saveText fills
     * it from the views and returns it.
     */
    public TourTextData textData;
    public TourProcessData processData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_text);

        NavigationTitleBar naviArea = (NavigationTitleBar) findViewById(R.id.navi_area);
        naviArea.setTitleText(getString(R.string.tour_menu_title_add_component));
        naviArea.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        naviArea.setRightButtonAction(new CommonOnClickListener()
        {
            @Override
            public void click(View v)
            {
                saveText();
            }
        });

        // 프로세스 명 세팅
        Bundle bundle = getIntent().getExtras();
        // The early return stops the rest of onCreate from using the missing processData after
        // finish is requested.
        if (bundle == null || !bundle.containsKey("_intent_key_process_data"))
        {
            finish();
            return;
        }
        processData = (TourProcessData) bundle.getSerializable("_intent_key_process_data");
        ((TextView) findViewById(R.id.textview_tour_title)).setText(processData.getTitle());


        // 수정 Text 인 경우
        TourComponentData item = (TourComponentData) getIntent().getSerializableExtra("_intent_key_component_item");
        // A passed component item means edit mode, and textData is only set once the load response
        // arrives.
        if (item != null)
        {
            loadText(item);
        }
        else
        {
            textData = new TourTextData();
            // A new text carries only its process code; its contentsSeq stays empty, so saveText
            // chooses the add endpoint.
            textData.setProcessCode(processData.getProcessCode());
        }

        findViewById(R.id.layout_contents).setOnTouchListener(new HideSoftInputTouchListener());

        // set up limitation
        ((EditText) findViewById(R.id.edittext_text_input_title)).setFilters(new InputFilter[]{new CustomLengthFilter(this, 100, formatLimitMessage(getString(R.string.tour_title_component_title), 100))});
        ((EditText) findViewById(R.id.edittext_text_input_description)).setFilters(new InputFilter[]{new CustomLengthFilter(this, 400, formatLimitMessage(getString(R.string.tour_title_component_description), 400))});
    }

    public final String formatLimitMessage(String title, int limit)
    {
        // Fills the over-limit string resource with the field label and the limit, such as the
        // title label and 100.
        return String.format(getResources().getString(R.string.tour_input_over_limit_length), title, limit);
    }

    /**
     * 텍스트 조회
     */
    public final void loadText(TourComponentData item)
    {
        // For process code "A" and contentsSeq 5 the query becomes "?processCd=A&contentsSeq=5".
        String url = String.format(SamApi.GET_TEXT_COMPONENT + "?processCd=%s&contentsSeq=%s", item.getProcessCode(), item.getContentsSeq());

        new TourCall(url)
                .setDialog(this)
                .call(new ApiResponseCallback(this, true)
                {
                    @Override
                    public void onSuccess(Call httpCall, JsonResponse response)
                    {
                        Gson gson = new Gson();

                        // The "item" value is read as a JSON string and parsed with Gson,
                        // replacing textData as a whole.
                        textData = gson.fromJson(response.getString("item"), TourTextData.class);

                        // Views are filled only after the response, because that is when textData
                        // holds the loaded values.
                        bindViews();
                    }
                });
    }

    /**
     * 뷰에 텍스트 데이터 연결
     */
    public final void bindViews()
    {
        ((TextView) findViewById(R.id.edittext_text_input_title)).setText(textData.getName());
        ((TextView) findViewById(R.id.edittext_text_input_description)).setText(textData.getDescription());
        ((TextView) findViewById(R.id.textview_text_contents)).setText(textData.getTextContents());
        ((Switch) findViewById(R.id.switch_mustbe_require)).setChecked(textData.isRequire());
    }

    public final boolean validateInput()
    {
        String title = ((TextView) findViewById(R.id.edittext_text_input_title)).getText().toString().trim();
        if (TextUtils.isEmpty(title))
        {
            Toast.makeText(this, R.string.tour_toast_error_no_title, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Checked after trimming, with the same 100-character limit as the title's input filter.
        if (title.length() > 100)
        {
            Toast.makeText(this, formatLimitMessage(getString(R.string.tour_title_component_title), 100), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Counts the untrimmed description against the same 400 limit as its filter.
        int descriptionLength = ((TextView) findViewById(R.id.edittext_text_input_description)).getText().length();
        if (descriptionLength > 400)
        {
            Toast.makeText(this, formatLimitMessage(getString(R.string.tour_title_component_description), 400), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The body must have text other than spaces, yet saveText stores it untrimmed.
        String textContents = ((TextView) findViewById(R.id.textview_text_contents)).getText().toString().trim();
        if (TextUtils.isEmpty(textContents))
        {
            Toast.makeText(this, R.string.tour_toast_no_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 등록/수정 API 호출
     */
    public final void saveText()
    {
        // Validation reads the views directly, so a rejected save leaves textData unchanged.
        boolean validated = validateInput();
        if (!validated)
        {
            return;
        }

        // Only the name is trimmed; the description and contents are kept as typed.
        textData.setName(((TextView) findViewById(R.id.edittext_text_input_title)).getText().toString().trim());
        textData.setDescription(((TextView) findViewById(R.id.edittext_text_input_description)).getText().toString());
        textData.setTextContents(((TextView) findViewById(R.id.textview_text_contents)).getText().toString());
        textData.setRequire(((Switch) findViewById(R.id.switch_mustbe_require)).isChecked());

        String url = SamApi.ADD_TEXT_COMPONENT;
        String progressMessage = getString(R.string.tour_toast_saving);

        Map<String, String> param = new HashMap<>();
        // A non-empty contentsSeq means the text already exists, so the modify endpoint, the
        // contentsSeq parameter and the modifying message are used.
        if (!TextUtils.isEmpty(textData.getContentsSeq()))
        {
            url = SamApi.MODIFY_TEXT_COMPONENT;
            param.put("contentsSeq", textData.getContentsSeq());
            progressMessage = getString(R.string.tour_toast_modifying);
        }
        param.put("processCd", textData.getProcessCode());
        param.put("contentsNm", textData.getName());
        param.put("explain", textData.getDescription());
        param.put("content", textData.getTextContents());
        // The require switch is sent as "Y" when on and "N" when off.
        param.put("essentialYn", (textData.isRequire() ? "Y" : "N"));

        new TourCall(url)
                .setDialog(this, progressMessage)
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamMap(param)
                .call(new ApiResponseCallback(this, false)
                {
                    @Override
                    public void onSuccess(Call httpCall, JsonResponse response)
                    {
                        // Returns the locally edited textData; nothing from the response is read,
                        // so a newly added text keeps its empty contentsSeq.
                        Intent intent = new Intent();
                        intent.putExtra("_intent_key_component_item", textData);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });
    }

}
