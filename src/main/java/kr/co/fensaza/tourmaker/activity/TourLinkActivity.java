/*
 * Lets the user add a link to a tour process or edit an existing one. It checks that the link
 * opens, and it saves the link to the server. onCreate requires the process data extra. With a
 * component extra it fetches that link from the server (loadComponent, then showLinkData);
 * otherwise it starts a new TourLinkData tied to the process code. checkLink fetches the page off
 * the UI thread, gathers Open Graph tags and sets linkValid. When started from the save button it
 * goes on to saveLink, which runs validateInput and POSTs the fields. linkData and linkValid are
 * the state these steps share.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourLinkData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;
import kr.co.fensaza.tourmaker.util.TourCall;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.BaseActivity;

/**
 * Edit screen for one link component, returned to the caller through the activity result.
 */
public class TourLinkActivity extends BaseActivity {
    /**
     * Replaced wholesale by the server copy when editing; created fresh in onCreate when adding.
     * saveLink copies the form fields into it before posting.
     */
    public TourLinkData linkData;

    /**
     * Holds the outcome of the most recent checkLink only. validateInput refuses to save while it
     * is false, so a link must have been fetched successfully before saving.
     */
    public boolean linkValid = false;

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tour_link);

        final NavigationTitleBar titleBar = (NavigationTitleBar) this.findViewById(R.id.navi_area);
        titleBar.setTitleText(this.getString(R.string.tour_menu_title_add_component));
        titleBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);

        // Save Button
        titleBar.setRightButtonAction(new CommonOnClickListener() {
            @Override
            public void click(final View view) {
                validateUriInput();
            }
        });

        final Bundle extras = this.getIntent().getExtras();
        // The process data is required for the title and process code, so the screen closes at
        // once without it. The return stops the rest of onCreate from running on a finishing
        // activity.
        if (extras == null || !extras.containsKey("_intent_key_process_data")) {
            this.finish();
            return;
        }

        TourProcessData processData = (TourProcessData) extras.getSerializable("_intent_key_process_data");
        ((TextView) this.findViewById(R.id.textview_tour_title)).setText(processData.getTitle());

        TourComponentData componentItem = (TourComponentData) this.getIntent().getSerializableExtra("_intent_key_component_item");
        // A component extra means edit mode; its absence means a new link under the current
        // process.
        if (componentItem != null) {
            // Load from existing link
            this.loadComponent(componentItem);
        } else {
            this.linkData = new TourLinkData();
            this.linkData.setProcessCode(processData.getProcessCode());
        }

        final EditText uriInput = (EditText) this.findViewById(R.id.textview_link_uri);
        uriInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The keyboard search action only checks the link and shows a preview, without
                // saving. Both branches return false, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TourLinkActivity.this.checkLink(uriInput.getText().toString(), false);
                    return false;
                }
                return false;
            }
        });

        // 터치 이벤트
        this.findViewById(R.id.layout_contents).setOnTouchListener(new HideSoftInputTouchListener());

        // Set Restrictions
        final EditText titleInput = (EditText) this.findViewById(R.id.edittext_link_input_title);
        // These input limits of 100 and 400 characters match the length checks in validateInput,
        // which guard against text placed in the fields some other way.
        titleInput.setFilters(new InputFilter[]{new CustomLengthFilter(
                this, 100,
                this.formatLimitMessage(this.getString(R.string.tour_title_component_title), 100)
        )});
        final EditText descriptionInput = (EditText) this.findViewById(R.id.edittext_link_input_description);
        descriptionInput.setFilters(new InputFilter[]{new CustomLengthFilter(
                this, 400,
                this.formatLimitMessage(this.getString(R.string.tour_title_component_description), 400)
        )});
    }

    public final boolean validateInput() {
        final String title = ((TextView) this.findViewById(R.id.edittext_link_input_title)).getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this.getBaseContext(), R.string.tour_toast_error_no_title, Toast.LENGTH_SHORT).show();
            return false;
        } else if (title.length() > 100) {
            Toast.makeText(this, this.formatLimitMessage(this.getString(R.string.tour_title_component_title), 100), Toast.LENGTH_SHORT).show();
            return false;
        }
        TextView vTextView = (TextView) this.findViewById(R.id.edittext_link_input_description);
        // The description is measured untrimmed, unlike the title, and an empty description is
        // allowed.
        if (vTextView.getText().length() > 400) {
            Toast.makeText(this, this.formatLimitMessage(this.getString(R.string.tour_title_component_description), 400), Toast.LENGTH_SHORT).show();
            return false;
        }

        final String link = ((TextView) this.findViewById(R.id.textview_link_uri)).getText().toString();
        if (TextUtils.isEmpty(link) || link.equals("http://")) {
            Toast.makeText(this.getBaseContext(), R.string.tour_toast_no_link, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!this.linkValid) {
            Toast.makeText(this.getBaseContext(), R.string.tour_toast_invalid_link, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The save button always re-checks the current text, so linkValid matches the URL being saved
     * rather than an earlier check.
     */
    public final void validateUriInput() {
        this.checkLink(((EditText) this.findViewById(R.id.textview_link_uri)).getText().toString(), true);
    }

    public final void loadComponent(TourComponentData component) {
        // GET request keyed by the component's process code and sequence, for example
        // "?processCd=P1&contentsSeq=5".
        final String url =String.format(SamApi.GET_LINK_COMPONENT + "?processCd=%s&contentsSeq=%s", component.getProcessCode(), component.getContentsSeq());
        TourCall tourCall = new TourCall(url);
        tourCall.setDialog(this).call(new ApiResponseCallback(this, true) {
            @Override
            public void onSuccess(final Call call, final JsonResponse response) {
                // The whole object comes from the response's "item" entry, so the process code and
                // contentsSeq used later on save come from the server.
                TourLinkActivity.this.linkData = response.getObject(response.toString(), "item", TourLinkData.class);
                TourLinkActivity.this.showLinkData();
            }
        });
    }

    /**
     * The resource string takes two format arguments, the field label and the limit, e.g.
     * ("Title", 100).
     */
    public final String formatLimitMessage(String title, int length) {
        String message = this.getResources().getString(R.string.tour_input_over_limit_length);
        return String.format(message, title, length);
    }

    public final void showLinkData() {
        ((TextView) this.findViewById(R.id.edittext_link_input_title)).setText(this.linkData.getName());
        ((TextView) this.findViewById(R.id.edittext_link_input_description)).setText(this.linkData.getDescription());
        ((TextView) this.findViewById(R.id.textview_link_uri)).setText(this.linkData.getUrl());
        ((Switch) this.findViewById(R.id.switch_mustbe_require)).setChecked(this.linkData.isRequire());
    }

    /**
     * Reached only after a link check started from the save button, with linkValid already updated
     * by that check.
     */
    public final void saveLink() {
        if (!this.validateInput()) {
            return;
        }

        this.linkData.setName(((TextView) this.findViewById(R.id.edittext_link_input_title)).getText().toString().trim());
        this.linkData.setDescription(((TextView) this.findViewById(R.id.edittext_link_input_description)).getText().toString());
        this.linkData.setUrl(((EditText) this.findViewById(R.id.textview_link_uri)).getText().toString());
        this.linkData.setRequire(((Switch) this.findViewById(R.id.switch_mustbe_require)).isChecked());

        String url = SamApi.ADD_LINK_COMPONENT;
        String message = this.getString(R.string.tour_toast_saving);

        final Map<String, String> params = new HashMap<String, String>();
        // A non-empty contentsSeq means the link already exists on the server, so the modify
        // endpoint and message are used and the sequence is sent. A link created in onCreate has
        // none and goes to the add endpoint.
        if (!TextUtils.isEmpty(this.linkData.getContentsSeq())) {
            message = this.getString(R.string.tour_toast_modifying);
            url = SamApi.MODIFY_LINK_COMPONENT;
            params.put("contentsSeq", this.linkData.getContentsSeq());
        }
        params.put("processCd", this.linkData.getProcessCode());
        params.put("contentsNm", this.linkData.getName());
        params.put("explain", this.linkData.getDescription());
        params.put("url", this.linkData.getUrl());
        // The server takes the required flag as "Y" or "N".
        params.put("essentialYn", this.linkData.isRequire() ? "Y" : "N");

        TourCall tourCall = new TourCall(url);
        tourCall.setDialog(this, message).setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded").setParamMap(params)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(final Call call, final JsonResponse response) {
                        final Intent res = new Intent();
                        // Sent back under the same key the component came in with, holding the
                        // values just saved.
                        res.putExtra("_intent_key_component_item", TourLinkActivity.this.linkData);
                        TourLinkActivity.this.setResult(RESULT_OK, res);
                        TourLinkActivity.this.finish();
                    }
                });
    }

    public final void checkLink(final String uri, final boolean saveResult) {
        // Clears any preview from an earlier URL so it cannot sit beside the result of a new
        // check.
        showLinkPreview("", "", View.GONE); // Hide before check Link
        new AsyncTask<String, String, HashMap<String, String>>() {
            // Created in onPreExecute on the UI thread and dismissed in onPostExecute.
            public ProgressDialog progressDialog;

            @Override
            public HashMap<String, String> doInBackground(final String... params) {
                // Stays null on any failure, and a null result is what marks the link invalid.
                HashMap<String, String> resolvedResult = null;
                try {
                    if (params.length < 1) {
                        return null;
                    }

                    String rawUrl = params[0].startsWith("https://") || params[0].startsWith("http://") ? params[0] : "https://" + params[0];
                    // With ignoreHttpErrors, an error status still returns a response here instead
                    // of throwing, so a page that answers with an error code is parsed like any
                    // other.
                    org.jsoup.Connection.Response resp = Jsoup.connect(rawUrl).timeout(3000)
                            .ignoreHttpErrors(true).followRedirects(true).execute();
                    // A 307 that is returned rather than followed is requested once more, by hand,
                    // with a longer timeout. This second request does not ignore HTTP errors, so a
                    // failing status there ends in the IOException handler.
                    if (resp.statusCode() == 307) {
                        String locUrl = resp.header("Location");
                        if (locUrl == null || locUrl.length() <= 7) { // length of "http://" is 7.
                            locUrl = rawUrl;
                        }
                        resp = Jsoup.connect(locUrl).timeout(5000).execute();
                    }

                    Document doc = resp.parse();
                    if (doc != null) {
                        // Collect the Open Graph title and image
                        resolvedResult = new HashMap<String, String>();
                        Elements metas = doc.getElementsByTag("meta");
                        // Later tags overwrite earlier ones, so the last og:title and og:image on
                        // the page win. A page with no such tags still yields an empty map, which
                        // counts as a valid link.
                        for (Element meta : metas) {
                            if (meta.attr("property").isEmpty()) {
                                continue;
                            }

                            String property = meta.attr("property");
                            if (property.equals("og:title")) {
                                resolvedResult.put("title", meta.attr("content"));
                            } else if (property.equals("og:image")) {
                                resolvedResult.put("image", meta.attr("content"));
                            }
                        }
                    } else {
                        throw new IOException("Not redirect to target");
                    }
                } catch (IOException e) {
                    // Logs the text as the user typed it, before any scheme was added. The result
                    // stays null, so the link is treated as invalid.
                    LogSendManager.sendLog(TourLinkActivity.this, "_WARN_", "LINK_유효성확인오류", "SAM_EXCEPTION_WarnIO", e, "link:"+params[0]);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return resolvedResult;
            }

            @Override
            public void onPreExecute() {
                this.progressDialog = new ProgressDialog(new ContextThemeWrapper(TourLinkActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                this.progressDialog.setMessage(TourLinkActivity.this.getString(R.string.tour_toast_checking_link));
                this.progressDialog.show();
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(final HashMap<String, String> result) {
                super.onPostExecute(result);
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                // linkValid is set before branching so that saveLink, called just below, sees this
                // check's outcome.
                TourLinkActivity.this.linkValid = (result != null);
                // On the save path the toast and preview are skipped; saveLink's own validation
                // reports an invalid link.
                if (saveResult) {
                    TourLinkActivity.this.saveLink();
                } else {
                    if (result == null) {
                        // Invalid link
                        Toast.makeText(TourLinkActivity.this, R.string.tour_toast_enter_valid_link, Toast.LENGTH_SHORT).show();
                    } else {
                        String title = result.get("title");
                        String image = result.get("image");

                        Toast.makeText(TourLinkActivity.this, R.string.tour_toast_valid_link, Toast.LENGTH_SHORT).show();
                        // The preview appears only when a title was found. The image URL may still
                        // be null if the page had no og:image.
                        if ((title != null) && (!title.isEmpty())) {
                            TourLinkActivity.this.showLinkPreview(title, image, View.VISIBLE);
                        }
                    }
                }
            }
        }.execute(uri);
    }

    /**
     * VISIBLE shows the preview, sets the title and starts downloading the image. Any other value
     * hides the preview, empties the title and clears the image with resource 0.
     */
    public final void showLinkPreview(String title, String imgUrl, int visible) {
        if (visible == View.VISIBLE) {
            this.findViewById(R.id.layout_link).setVisibility(visible);
            ((TextView) this.findViewById(R.id.textview_link_title)).setText(title);
            new DownloadImageTask((ImageView) this.findViewById(R.id.imageview_link_image)).execute(imgUrl);
        } else {
            this.findViewById(R.id.layout_link).setVisibility(visible);
            ((TextView) this.findViewById(R.id.textview_link_title)).setText("");
            ((ImageView) this.findViewById(R.id.imageview_link_image)).setImageResource(0);
        }
    }
}
