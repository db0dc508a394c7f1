package fensaza.drm.download.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import fensaza.SharedPreference.AppPreference;
import fensaza.SharedPreference.PlayerPreference;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StorageType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.hdrm.HdrmDownloader;
import fensaza.library.ExceptionReporter;
import fensaza.library.MemoryStatus;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.library.player;
import fensaza.log.LogSendManager;
import fensaza.net.FensazaAPI;
import fensaza.net.Network;
import fensaza.player.PipPlayerService;
import fensaza.player.PlayerActivity;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.enums.ContentsType;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to a single activity and WebView. Each parsed link overwrites the id
 * fields below, and the network callbacks read those fields later through the private getters.
 */
public class SangSangDrmDownload {
    private static final String logTag = "SangSangDrmDownload";

    /**
     * Holds the last network type seen. checkNetworkChange compares each timer tick against it,
     * and fetchDownloadInfo resets it to the current type just before the downloader is created.
     */
    private Network.STATUS networkStatus = Network.STATUS.WIFI;
    private Network network;
    private Activity activity;
    private WebView webView;
    private String userId;
    /**
     * contentsSeq, contractNo, goodsId and seGoodsId are rewritten on every DownloadPlay or
     * fetchDownloadInfo parse. If a second link is parsed before an earlier response arrives, the
     * earlier callback stores and launches with the newer ids.
     */
    private int contentsSeq;
    private int contractNo;
    /**
     * Holds the indeterminate dialog shown while play info is requested. A null value means none
     * is showing, and showLoadingDialog and dismissLoadingDialog keep to that rule.
     */
    private ProgressDialog loadingDialog;
    private String goodsId;
    private String seGoodsId;
    private String companySeq;

    private SQLiteManager dbManager;
    /**
     * takeModel is one reused object whose fields are overwritten per request. studyModel is
     * replaced in fetchDownloadInfo and then read by the download listener for the file path, the
     * log item and the completion save.
     */
    private TakeSangSangModel takeModel;
    private StudySangSangModel studyModel;
    private HdrmDownloader downloader;
    /**
     * Besides showing progress, this field serves as the in-progress marker. fetchDownloadInfo
     * does nothing while it is non-null, and every path that ends a download sets it back to null.
     */
    private ProgressDialog downloadProgressDialog;
    /**
     * Set from started() and written into the failure and completion logs. It stays at its
     * previous value if a later download never reaches started().
     */
    private long serverFileSize;
    /**
     * Only assigned when started() finds too little free space, so it stays zero and is left out
     * of the logs unless that case happened.
     */
    private long availableSize;
    /**
     * Holds the repeating network check that runs while a download is active. null means no check
     * is scheduled.
     */
    private Timer timer;

    /**
     * Makes no network calls. companySeq must be a decimal integer string, because every request
     * below runs it through Integer.parseInt.
     */
    public SangSangDrmDownload(Activity activity, WebView webView, String userId, String companySeq) {
        dbManager = new SQLiteManager(activity.getApplicationContext());
        takeModel = new TakeSangSangModel();
        studyModel = new StudySangSangModel();
        this.activity = activity;
        this.webView = webView;
        this.userId = userId;
        this.companySeq = companySeq;
        this.networkStatus = Network.STATUS.WIFI;
    }

    /**
     * Takes the third element of items as the goods id, so items needs at least three entries. It
     * uses the activity argument rather than the stored field and only builds the intent.
     */
    public Intent getDownloadPlayIntent(Activity activity, String items[]) {

        Intent intent = new Intent(activity, DownloadCourseActivity.class);
        intent.putExtra("goodsId", items[2]);

        return intent;
    }

    public void DownloadPlay(String url) {
        String split[] = url.replace("sangsangdownloadplay://", "").replaceAll("'", "").replaceAll("\"", "").split("/");
        try {
            contractNo = Integer.parseInt(split[0]);
            contentsSeq = Integer.parseInt(split[1]);
            goodsId = split[2].toUpperCase();
            seGoodsId = split.length > 3 ? split[3].toUpperCase() : goodsId;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The first lookup ignores storage. If the stored record's external_memory is not "0", the
        // record is looked up again with a storage value: "2" when external storage is chosen in
        // preferences and currently available, "1" otherwise.
        StudySangSangModel downStudySangSang = dbManager.GetDownStudySangSangData(goodsId, contentsSeq);
        if (!TextUtils.equals(downStudySangSang.external_memory, "0")) {
            AppPreference appPreference = new AppPreference(activity);
            if (appPreference.getStorageType() == StorageType.EXTERNAL) {
                if (Utilities.getExternalMemoryCheck(activity.getApplicationContext())) {
                    downStudySangSang = dbManager.GetDownStudySangSangData(goodsId, contentsSeq, "2");
                } else {
                    // The toast is posted through runOnUiThread so it can show even when
                    // DownloadPlay is not running on the UI thread. The lookup then falls back to
                    // the "1" record.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), R.string.message_remove_external_storage, Toast.LENGTH_LONG).show();
                        }
                    });
                    downStudySangSang = dbManager.GetDownStudySangSangData(goodsId, contentsSeq, "1");
                }
            } else {
                downStudySangSang = dbManager.GetDownStudySangSangData(goodsId, contentsSeq, "1");
            }
        }

        if (TextUtils.isEmpty(downStudySangSang.goods_id)) {
            String downloadUrl = "sangsangdownload://" + url.replace("sangsangdownloadplay://", "");
            ConfirmDownload(downloadUrl);
            return;
        }

        if (TextUtils.isEmpty(downStudySangSang.download_complete)) {
            String downloadUrl = "sangsangdownload://" + url.replace("sangsangdownloadplay://", "");
            ConfirmDownload(downloadUrl);
            return;
        }

        // The completion flag is compared ignoring case, so "y" also counts as complete.
        if (!"Y".equalsIgnoreCase(downStudySangSang.download_complete)) {
            String downloadUrl = "sangsangdownload://" + url.replace("sangsangdownloadplay://", "");
            ConfirmDownload(downloadUrl);
            return;
        }

        // final so the response callback can capture it. The same path is stored back into the
        // refreshed study model and passed to every player.
        final String filePath = downStudySangSang.full_path;
        File info = new File(filePath);
        if (!info.exists()) {
            String downloadUrl = "sangsangdownload://" + url.replace("sangsangdownloadplay://", "");
            ConfirmDownload(downloadUrl);
            return;
        }

        // The loading dialog is cancelable here. Cancelling only hides it, and the request still
        // completes and can launch a player.
        showLoadingDialog(activity.getString(R.string.player_msg_request_info), true);

        // The same PlayImagineInfo query is built in fetchDownloadInfo. companySeq is parsed to
        // fill the %d slot, so a non-numeric value throws here, before any request is made.
        String playInfoURL = String.format("%s/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s",
                DomainAddress.getUrlApi(activity),
                userId,
                Integer.parseInt(companySeq),
                contractNo,
                contentsSeq,
                goodsId,
                seGoodsId
        );

        Call call = new Call(playInfoURL);
        call.setMethod("GET");
        call.call(new Callback() {
            @Override
            public void onResponse(Call call, int statusCode, Response response) {
                // Only the HTTP status goes into the log properties for this request.
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("errorCode", String.valueOf(statusCode));
                Exception fail = null;
                // The dialog is dismissed before any branch, so it is gone whether the response
                // leads to a player, a restriction dialog or an error toast.
                dismissLoadingDialog();
                // A JSON body is parsed twice. It is read once as a JSONObject, for the play gate
                // and to be extended with local keys, and once through the Jackson mapper into
                // ResultImagineListMap for the typed fields.
                if (response != null && response instanceof JsonResponse) {
                    try {
                        JSONObject result = new JSONObject(response.toString());
                        // Blocks playback only when both keys are present and can_play_yn is not
                        // exactly "Y", which is case-sensitive here. A body missing either key
                        // goes on to play. For example, {"can_play_yn":"N","return_msg":""} shows
                        // the default restricted message.
                        if (result.has("can_play_yn") && result.has("return_msg") && !"Y".equals(result.getString("can_play_yn"))) {
                            String return_msg = result.getString("return_msg");

                            if (TextUtils.isEmpty(return_msg)) {
                                return_msg = activity.getString(R.string.dialog_play_control_restricted_message);
                            }

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
                            alertDialog.setMessage(return_msg);
                            alertDialog.setPositiveButton(R.string.button_ok, null);
                            alertDialog.show();
                            // Returning here also skips the log call at the end of onResponse, so
                            // a blocked play is not logged.
                            return;
                        }
                        PlayerPreference playerPreference = new PlayerPreference(activity);
                        ResultImagineListMap playData = FensazaAPI.getJsonMapper().readValue(response.toString().getBytes(), ResultImagineListMap.class);
                        // Rebuilds the study row from the server data, the current ids and the
                        // existing local file path.
                        StudySangSangModel study = dbManager.GetDownStudyImagineModel(
                                playData,
                                getGoodsId(),
                                Integer.parseInt(getCompanySeq()),
                                getContentsSeq(),
                                getSeGoodsId(),
                                getContractNo(),
                                getUserId(),
                                filePath);

                        // external_memory comes from the current storage setting. The completion
                        // flag is then copied from the stored row for that storage value before
                        // saving, so the refreshed row keeps whatever flag was already recorded
                        // for it.
                        study.external_memory = Utilities.getExternalMemorySettingValue(activity.getApplicationContext());
                        StudySangSangModel download_complete = dbManager.GetDownStudySangSangData(getGoodsId(), getContentsSeq(), study.external_memory);
                        study.download_complete = download_complete.download_complete;
                        dbManager.SetDownStudySangSangData(study);

                        // The take row is refreshed on every play. study_end_date is reformatted
                        // from the yyyy-MM-dd'T'HH:mm:ss pattern to yyyy-MM-dd, which drops the
                        // time part.
                        takeModel.goods_id = getGoodsId();
                        takeModel.se_goods_id = getSeGoodsId();
                        takeModel.goods_nm = playData.goods_nm;
                        takeModel.study_end_date = Utilities.getFormattedDateString(playData.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                        dbManager.SetDownTakeSangSangData(takeModel);

                        File file = new File(filePath);

                        // The server JSON is extended with local keys and passed whole to
                        // whichever player is chosen, as jsonString or jsonData.
                        result.put("playerType", "localSangSang");
                        result.put("company_seq", getCompanySeq());
                        result.put("contents_seq", getContentsSeq());
                        result.put("contract_no", getContractNo());
                        result.put("goods_id", getGoodsId());
                        result.put("se_goods_id", getSeGoodsId());
                        result.put("external_memory", study.external_memory);
                        result.put("localFilePath", filePath);
                        // A vod_ratio of "V", in any case, becomes vertical_use_yn "Y". Anything
                        // else, including null, becomes "N".
                        result.put("vertical_use_yn", "V".equalsIgnoreCase(playData.vod_ratio) ? "Y" : "N");
                        // alert_sec is added only when lgcare_player_custom equals "Y" ignoring
                        // case. An empty or null value skips it.
                        if (!TextUtils.isEmpty(playData.lgcare_player_custom) && "Y".equals(playData.lgcare_player_custom.toUpperCase()) ) {
                            result.put("alert_sec", CompanyCustomAction.getAlertSec(getCompanySeq()));
                        }

                        // Chooses one of three players in order. The first is the new
                        // PlayerActivity, when its preference is on, the video is not vertical and
                        // the API level is 21 or higher. The second is the floating service, when
                        // that preference is on and the last player was not "full_player".
                        // Otherwise the STW player activity opens.
                        if (playerPreference.isUseNewMicrolearningPlayer() && !"V".equalsIgnoreCase(playData.vod_ratio) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ContentsType type = ContentsType.MICRO_LEARNING;
                            SangSangPlayData data = new SangSangPlayData();
                            data.userId = getUserId();
                            data.companySeq = Integer.valueOf(getCompanySeq());
                            data.contentsSeq = getContentsSeq();
                            data.contractNo = getContractNo();
                            data.goodsId = getGoodsId();
                            data.seGoodsId = getSeGoodsId();
                            data.goodsName = playData.goods_nm;
                            data.contentsName = playData.contents_nm;
                            data.contentsUrl = playData.contents_url;
                            data.lastViewSec = playData.last_view_sec;
                            data.maxViewSec = playData.max_view_sec;
                            data.passYn = playData.pass_yn;
                            data.viewSec = playData.view_sec;
                            data.studyEndDate = Utilities.getFormattedDateString(playData.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                            data.externalMemory = study.external_memory;
                            data.localFilePath = filePath;
                            data.vertical_use_yn = "V".equalsIgnoreCase(playData.vod_ratio) ? "Y" : "N";
                            data.seriesTotalCount = playData.series_total_count;
                            data.seriesThisNumber = playData.series_this_num;
                            data.acceptViewSec = playData.accept_view_sec;
                            data.contentsPassYn = playData.contents_pass_yn;
                            // This branch checks lgcare_player_alert, not lgcare_player_custom,
                            // before setting showAlertTime.
                            if (!TextUtils.isEmpty(playData.lgcare_player_alert) && "Y".equals(playData.lgcare_player_alert.toUpperCase()) ) {
                                data.showAlertTime = CompanyCustomAction.getAlertSec(getCompanySeq());
                            }
                            // Passes whether the file still exists at this moment, rather than
                            // relying on the check made before the request.
                            type.setLocal(file.exists());
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("study_play_data", data);
                            intent.putExtra("contents_type", type);
                            intent.putExtra("jsonString", result.toString());
                            // Started for a result with REQCD_NEW_PLAYER, so the calling
                            // activity's onActivityResult receives the outcome. Any
                            // picture-in-picture service is then stopped.
                            getActivity().startActivityForResult(intent, player.REQCD_NEW_PLAYER);
                            getActivity().stopService(new Intent(getActivity(), PipPlayerService.class));
                        } else if (playerPreference.isUseFloatingPlayer() && !playerPreference.getLastPlayer().equals("full_player")) {
                            // From Android M onward, drawing over other apps needs user
                            // permission. Without it, only the settings screen opens and nothing
                            // plays until the link is followed again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.canDrawOverlays(getActivity())) {
                                    Intent overlayIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(overlayIntent);
                                } else {
                                    // The width and height extras are added only when a size was
                                    // computed.
                                    int[] resolutions = null;
                                    if (getActivity() instanceof Activity) {
                                        resolutions = Utilities.getFloatingViewSize(getActivity(), playerPreference.getFloatingPlayerWidthRate());
                                    }
                                    FloatingUtility.registerReceiver(getActivity());
                                    // The last player is recorded as "floating_player" before the
                                    // service starts, so the next play takes this branch again
                                    // while the preference stays on.
                                    playerPreference.setLastPlayer("floating_player");
                                    Intent intent = new Intent(activity, FloatingViewService.class);
                                    // Plays the local file when it exists, and otherwise falls
                                    // back to the remote contents_url with its company-specific
                                    // prefix applied.
                                    intent.putExtra("playerPath", file.exists() ? filePath : Utilities.urlPrefixChange(result.getString("contents_url"), Integer.parseInt(getCompanySeq())));
                                    intent.putExtra("lastViewSec", result.getInt("last_view_sec"));
                                    intent.putExtra("userId", getUserId());
                                    intent.putExtra("speedRate", playerPreference.getPlayrate());
                                    intent.putExtra("drmType", study.drm_type);

                                    if (resolutions != null) {
                                        intent.putExtra("paramWidth", resolutions[0]);
                                        intent.putExtra("paramHeight", resolutions[1]);
                                    }

                                    intent.putExtra("jsonData", result.toString());
                                    getActivity().startService(intent);
                                }
                            } else {
                                // Before Android M no overlay permission is needed, so this
                                // repeats the floating-player launch without the check.
                                int[] resolutions = null;
                                if (getActivity() instanceof Activity) {
                                    resolutions = Utilities.getFloatingViewSize(getActivity(), playerPreference.getFloatingPlayerWidthRate());
                                }
                                FloatingUtility.registerReceiver(getActivity());
                                playerPreference.setLastPlayer("floating_player");
                                Intent intent = new Intent(activity, FloatingViewService.class);
                                intent.putExtra("playerPath", file.exists() ? filePath : Utilities.urlPrefixChange(result.getString("contents_url"), Integer.parseInt(getCompanySeq())));
                                intent.putExtra("lastViewSec", result.getInt("last_view_sec"));
                                intent.putExtra("userId", getUserId());
                                intent.putExtra("speedRate", playerPreference.getPlayrate());
                                intent.putExtra("drmType", study.drm_type);

                                if (resolutions != null) {
                                    intent.putExtra("paramWidth", resolutions[0]);
                                    intent.putExtra("paramHeight", resolutions[1]);
                                }

                                intent.putExtra("jsonData", result.toString());
                                getActivity().startService(intent);
                            }
                        } else {
                            // The fallback player gets every value as a separate extra.
                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward
                            // instead of stacking a new one.
                            Intent intent = new Intent(getActivity(), FensazaStwPlayerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("playerType", "localSangSang");
                            intent.putExtra("userId", getUserId());
                            intent.putExtra("goods_id", getGoodsId());
                            intent.putExtra("companySeq", getCompanySeq());
                            intent.putExtra("contents_nm", playData.contents_nm);
                            intent.putExtra("contents_seq", getContentsSeq());
                            intent.putExtra("last_view_sec", playData.last_view_sec);
                            intent.putExtra("view_sec", playData.view_sec);
                            intent.putExtra("view_no", playData.view_no);
                            intent.putExtra("view_sec_mobile", playData.view_sec_mobile);
                            intent.putExtra("se_goods_id", getSeGoodsId());
                            intent.putExtra("contract_no", getContractNo());
                            intent.putExtra("pass_yn", playData.pass_yn);
                            intent.putExtra("external_memory", study.external_memory);
                            intent.putExtra("max_view_sec", playData.max_view_sec);
                            intent.putExtra("localFilePath", filePath);
                            intent.putExtra("contents_url", playData.contents_url);
                            intent.putExtra("goods_nm", playData.goods_nm);
                            intent.putExtra("study_end_date", Utilities.getFormattedDateString(playData.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                            intent.putExtra("drmType", study.drm_type);
                            intent.putExtra("vertical_use_yn", "V".equalsIgnoreCase(playData.vod_ratio) ? "Y" : "N");
                            intent.putExtra("contents_pass_yn", playData.contents_pass_yn);
                            intent.putExtra("jsonString", result.toString());
                            if( !TextUtils.isEmpty(playData.lgcare_player_custom) && "Y".equals(playData.lgcare_player_custom.toUpperCase())){
                                intent.putExtra("alert_sec", CompanyCustomAction.getAlertSec(getCompanySeq()));
                            }
                            getActivity().startActivity(intent);
                        }
                    } catch (JSONException e) {
                        fail = e;
                        e.printStackTrace();
                        ExceptionReporter.getReporter(getActivity().getApplicationContext()).printException(call.getUrl(), e);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.player_msg_movie_response_fail) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (JsonParseException e) {
                        fail = e;
                        e.printStackTrace();
                        ExceptionReporter.getReporter(getActivity().getApplicationContext()).printException(call.getUrl(), e);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.player_msg_movie_response_fail) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (JsonMappingException e) {
                        fail = e;
                        e.printStackTrace();
                        ExceptionReporter.getReporter(getActivity().getApplicationContext()).printException(call.getUrl(), e);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.player_msg_movie_response_fail) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        fail = e;
                        e.printStackTrace();
                        ExceptionReporter.getReporter(getActivity().getApplicationContext()).printException(call.getUrl(), e);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.player_msg_movie_response_fail) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (response != null && response.isSuccess()) {
                    if (response instanceof ErrorResponse) {
                        fail = ((ErrorResponse) response).getException();
                    }
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getActivity().getString(R.string.player_msg_movie_response_fail) + " " + statusCode, Toast.LENGTH_SHORT).show();
                }

                // Sends a debug log with the call and response when nothing failed, and a warning
                // log with the exception otherwise.
                if (fail == null) {
                    LogSendManager.sendLog(getActivity(), "_DEBUG_", "비정형학습정보가져오기", "B2B_API_CallPlayImagineInfo", call, response, properties);
                } else {
                    LogSendManager.sendLog(getActivity(), "_WARN_", "비정형학습정보가져오기_실패", "B2B_API_WarnPlayImagineInfo", fail, properties);
                }
            }
        });
    }

    /**
     * Reads the network setting and acts on it. WIFI and MOBILE_DATA_FREE start fetching at once.
     * NO_NETWORK, MOBILE_NOT_ALLOWED and MOBILE_ROAMING only show a notice. MOBILE_CONFIRM waits
     * for OK before fetching. Any other value does nothing.
     */
    public void ConfirmDownload(final String url) {
        String downloadMessage;
        final int nNetMode;
        nNetMode = PlayerMessageUtility.getNetworkSettings(activity);
        downloadMessage = PlayerMessageUtility.getDownloadMessage(activity, nNetMode);

        switch (nNetMode) {
            case PlayerMessageUtility.WIFI:
            case PlayerMessageUtility.MOBILE_DATA_FREE: {
                fetchDownloadInfo(url);
                break;
            }
            case PlayerMessageUtility.NO_NETWORK:
            case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
            case PlayerMessageUtility.MOBILE_ROAMING: {
                new AlertDialog.Builder(activity).setTitle(R.string.message_notice).setMessage(downloadMessage).setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
            }
            case PlayerMessageUtility.MOBILE_CONFIRM: {
                new AlertDialog.Builder(activity).setTitle(R.string.message_notice).setMessage(downloadMessage)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchDownloadInfo(url);
                            }
                        }).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Unlike DownloadPlay, this parse has no try, so a path with fewer than three segments or with
     * non-numeric numbers throws to the caller.
     */
    private void fetchDownloadInfo(final String downloadUrl) {
        String[] tmpUrl = downloadUrl.replace("sangsangdownload://", "").replaceAll("\'", "").replaceAll("\"", "").split("/");

        // The guard runs after the split but before any field is overwritten, so a rejected call
        // leaves the running download's ids intact.
        if (downloadProgressDialog != null) {
            return;
        }

        contractNo = Integer.parseInt(tmpUrl[0]);
        contentsSeq = Integer.parseInt(tmpUrl[1]);
        goodsId = tmpUrl[2].toUpperCase();
        // The fourth segment is used only when it is present and non-empty. For example,
        // "12/345/ab1/se9" gives "SE9", while "12/345/ab1/" splits to three parts because split
        // drops trailing empty strings, so seGoodsId becomes "AB1".
        if (tmpUrl.length > 3 && (tmpUrl.length <= 3 || !"".equals(tmpUrl[3]))) {
            seGoodsId = tmpUrl[3].toUpperCase();
        } else {
            seGoodsId = goodsId;
        }

        String playInfoURL = String.format("%s/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s",
                DomainAddress.getUrlApi(activity),
                userId,
                Integer.parseInt(companySeq),
                contractNo,
                contentsSeq,
                goodsId,
                seGoodsId
        );

        // The message differs from DownloadPlay's, but the same loadingDialog field is used, so an
        // existing dialog keeps its text.
        showLoadingDialog(activity.getString(R.string.download_msg_request_info), true);
        new Call(playInfoURL).call(new Callback() {
            @Override
            public void onResponse(Call call, int statusCode, Response downloadInfoRes) {
                // No properties are added here, so both logs for this request carry an empty map.
                HashMap<String, String> properties = new HashMap<String, String>();
                Exception fail = null;
                dismissLoadingDialog();
                if (downloadInfoRes != null && downloadInfoRes instanceof JsonResponse) {
                    try {
                        JSONObject result = new JSONObject(downloadInfoRes.toString());
                        // The same play gate as DownloadPlay. A blocked item is never downloaded,
                        // and the return skips the final log.
                        if( result.has("can_play_yn") && result.has("return_msg") && !"Y".equals(result.getString("can_play_yn")) ){
                            String return_msg = result.getString("return_msg");

                            if( TextUtils.isEmpty(return_msg) )
                                return_msg = getActivity().getString(R.string.dialog_play_control_restricted_message);

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                            alertDialog.setMessage(return_msg);
                            alertDialog.setPositiveButton(R.string.button_ok, null);
                            alertDialog.show();
                            return;
                        }

                        // The target path is built from the user id and the contents sequence. The
                        // download URL is contents_url with the company-specific prefix applied.
                        ResultImagineListMap playData = FensazaAPI.getJsonMapper().readValue(downloadInfoRes.toString().getBytes(), ResultImagineListMap.class);
                        String filePath = Utilities.getDownloadPullPath(activity.getApplicationContext(), getUserId(), String.valueOf(getContentsSeq()));
                        String fullUrl = Utilities.urlPrefixChange(playData.contents_url, Integer.parseInt(getCompanySeq()));
                        // The take model is filled here but only saved once the server
                        // acknowledges the completed download in reportDownloadComplete.
                        takeModel.goods_id = getGoodsId();
                        takeModel.se_goods_id = getSeGoodsId();
                        takeModel.goods_nm = playData.goods_nm;
                        takeModel.study_end_date = Utilities.getFormattedDateString(playData.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                        // Replaces the shared study model. Its full_path is filePath, which the
                        // listener later uses to find the temporary file and the finished file.
                        studyModel = dbManager.GetDownStudyImagineModel(
                                playData,
                                getGoodsId(),
                                Integer.parseInt(getCompanySeq()),
                                getContentsSeq(),
                                getSeGoodsId(),
                                getContractNo(),
                                getUserId(),
                                filePath);

                        // Creates the progress dialog without showing it, which also sets the
                        // in-progress marker. started() shows it once the server size is known.
                        showDownloadProgressDialog(playData.contents_nm);
                        // The Network helper is created on first use. The current type is stored
                        // so the one-second check only reacts to changes made after this point.
                        if (getNetwork() == null) {
                            setNetwork(new Network(getActivity()));
                        }

                        setNetworkStatus(getNetwork().getNetworkType());

                        // If creating or preparing the downloader throws, the progress dialog is
                        // dismissed. That clears the marker, so another download can begin.
                        try {
                            setDownloader(new HdrmDownloader(getActivity(), getUserId(), getDownloadListener()));

                            getDownloader().prepareDownload(fullUrl.trim(), filePath);
                        } catch (Exception e) {
                            fail = e;
                            dismissDownloadProgressDialog();
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        fail = e;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        fail = e;
                        e.printStackTrace();
                    }
                } else if (downloadInfoRes instanceof ErrorResponse) {
                    fail = ((ErrorResponse) downloadInfoRes).getException();
                }

                if (fail == null) {
                    LogSendManager.sendLog(getActivity(), "_DEBUG_", "비정형학습정보가져오기", "B2B_API_CallPlayImagineInfo", call, downloadInfoRes, properties);
                } else {
                    LogSendManager.sendLog(getActivity(), "_WARN_", "비정형학습정보가져오기_실패", "B2B_API_WarnPlayImagineInfo", fail, properties);
                }
            }
        });
    }

    /**
     * Clearing the field lets the next showLoadingDialog create a new dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void dismissDownloadProgressDialog() {
        if (downloadProgressDialog == null) {
            return;
        }
        downloadProgressDialog.dismiss();
        downloadProgressDialog = null;
    }

    /**
     * Builds the dialog but does not show it. The maximum stays 0 until started() sets it to the
     * server size. The cancel label sits on the positive button, and pressing it cancels with
     * USER_DOWNLOAD_CANCEL, which comes back through the listener's canceled callback.
     */
    private void showDownloadProgressDialog(String title) {
        if (downloadProgressDialog != null) {
            return;
        }
        downloadProgressDialog = new ProgressDialog(getActivity());
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setTitle(R.string.title_download_dialog);
        downloadProgressDialog.setMessage(title);
        downloadProgressDialog.setProgress(0);
        downloadProgressDialog.setMax(0);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDownloadProgressDialog();
                if (getDownloader() != null) {
                    getDownloader().cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
                }
            }
        });
    }

    /**
     * Does nothing while a dialog already exists. An empty message is replaced by the default
     * loading text.
     */
    private void showLoadingDialog(String message, boolean cancelable) {
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("".equals(message) ? getActivity().getString(R.string.message_loading) : message);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Stops any earlier timer first, so the null check always passes and only one timer runs. The
     * check runs at once and then every 1000 ms on the Timer's own background thread.
     */
    private void startNetworkTimer() {
        stopNetworkTimer();

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkNetworkChange();
                }
            }, 0L, 1000);
        }
    }

    /**
     * Runs on the timer thread and acts only when the network type differs from the last one seen,
     * after recording the new type. On WIFI the download resumes directly. MOBILE_NOT_ALLOWED and
     * MOBILE_ROAMING ask whether to continue or cancel. MOBILE_CONFIRM offers only OK. Dialogs are
     * posted to the UI thread because they cannot be built on the timer thread.
     */
    private void checkNetworkChange() {
        if (network == null) {
            network = new Network(getActivity());
        }

        Network.STATUS newType = network.getNetworkType();
        final int nNetMode = PlayerMessageUtility.getNetworkSettings(activity);
        if (newType != this.networkStatus) {
            this.networkStatus = newType;
            switch (nNetMode) {
                case PlayerMessageUtility.WIFI:
                    getDownloader().startDownload();
                    break;
                case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
                case PlayerMessageUtility.MOBILE_ROAMING:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String downloadMessage = PlayerMessageUtility.getNetworkChangeMessage(getActivity(), nNetMode);
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.message_notice).setMessage(downloadMessage)
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PlayerMessageUtility.setOnMovieStatus(getActivity());
                                            getDownloader().startDownload();
                                        }
                                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining cancels the download the same way the progress
                                    // dialog's button does, so the canceled callback stops the
                                    // timer.
                                    dismissDownloadProgressDialog();
                                    if (getDownloader() != null) {
                                        getDownloader().cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
                                    }
                                }
                            }).show();
                        }
                    });
                    break;
                case PlayerMessageUtility.MOBILE_CONFIRM:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String downloadMessage = PlayerMessageUtility.getNetworkChangeMessage(getActivity(), nNetMode);
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.message_notice).setMessage(downloadMessage)
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PlayerMessageUtility.setOnMovieStatus(getActivity());
                                            getDownloader().startDownload();
                                        }
                                    }).show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancelling the Timer stops any further checks. Clearing the field lets startNetworkTimer
     * create a new one.
     */
    private void stopNetworkTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private String getGoodsId() {
        return goodsId;
    }

    private String getSeGoodsId() {
        return seGoodsId;
    }

    private int getContentsSeq() {
        return contentsSeq;
    }

    private int getContractNo() {
        return contractNo;
    }

    private String getUserId() {
        return userId;
    }

    private String getCompanySeq() {
        return companySeq;
    }

    private HdrmDownloader getDownloader() {
        return downloader;
    }

    private void setDownloader(HdrmDownloader downloader) {
        this.downloader = downloader;
    }

    private SQLiteManager getDbManager() {
        return dbManager;
    }

    private TakeSangSangModel getTakeModel() {
        return takeModel;
    }

    private StudySangSangModel getStudyModel() {
        return studyModel;
    }

    private ProgressDialog getProgressDialog() {
        return downloadProgressDialog;
    }

    private HdrmDownloader.DownloadListener getDownloadListener() {
        return downloadListener;
    }

    private Network getNetwork() {
        return network;
    }

    private void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Returns the value just stored. fetchDownloadInfo ignores the return value.
     */
    private Network.STATUS setNetworkStatus(Network.STATUS networkStatus) {
        this.networkStatus = networkStatus;
        return this.networkStatus;
    }

    private WebView getWebView() {
        return webView;
    }

    /**
     * Created with the instance and handed to each new HdrmDownloader. progress and started post
     * their dialog work to the UI thread, and every end callback stops the network timer and
     * clears the progress dialog.
     */
    HdrmDownloader.DownloadListener downloadListener = new HdrmDownloader.DownloadListener() {
        @Override
        public void progress(long readBytes, final long downloadedBytes) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialog() == null) {
                        return;
                    }
                    getProgressDialog().setProgress((int) downloadedBytes);

                }
            });
        }

        @Override
        public void started(final long sizeOnServer) {
            Log.i(logTag, "started!!! " + sizeOnServer);
            serverFileSize = sizeOnServer;
            startNetworkTimer();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialog() == null) {
                        return;
                    }
                    if (!getProgressDialog().isShowing()) {
                        final MemoryStatus status = new MemoryStatus();
                        final long availableMemory = status.getAvailableMemorySize(getActivity().getApplicationContext());
                        if (sizeOnServer <= 0x00) {
                            Log.i(logTag, "sizeOnServer : " + sizeOnServer);
                        } else if (availableMemory <= sizeOnServer) {
                            availableSize = availableMemory;
                            // reason 0: not enough storage
                            getDownloader().cancelDownload(HdrmDownloader.LACK_SPACE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.message_storage_lack)
                                            .setMessage(String.format(getActivity().getString(R.string.message_storage_lack_info), status.getFileSizeFormat(sizeOnServer), status.getFileSizeFormat(availableMemory))).setPositiveButton(R.string.button_ok, null).show();
                                }
                            });
                        } else {
                            // Enough space is available, so the loading dialog is replaced by the
                            // progress dialog, whose maximum is the server size. It is not shown
                            // if the activity is finishing.
                            dismissLoadingDialog();
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getProgressDialog().setMax((int) sizeOnServer);
                                getProgressDialog().show();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void canceled(final int reason, String actionLog) {
            Log.i(logTag, "canceled!!!" + reason);
            dismissLoadingDialog();
            dismissDownloadProgressDialog();
            stopNetworkTimer();

            if (reason != HdrmDownloader.USER_DOWNLOAD_CANCEL && reason != HdrmDownloader.DOWNLOAD_NOT_COMPLETED) {
                sendFailLog(reason, null, actionLog);
            }

            showCancelResult(reason);
        }

        @Override
        public void completed(long sizeOnLocal, String actionLog, String drm_type) {
            Log.i(logTag, "completed!!!");
            stopNetworkTimer();
            dismissDownloadProgressDialog();
            reportDownloadComplete(drm_type, actionLog);
        }

        @Override
        public void error(Exception e, String actionLog) {
            stopNetworkTimer();
            dismissDownloadProgressDialog();
            sendFailLog(HdrmDownloader.DOWNLOAD_FAILURE, e, actionLog);
            showCancelResult(HdrmDownloader.DOWNLOAD_FAILURE);
        }

        // The reason is logged as its number followed by a label. For example, LACK_SPACE produces
        // the number followed by "LACK_SPACE", and a reason with no label gets "UNKNOWN". Sizes
        // are included only when positive. The exception overload of sendLog is used when an
        // exception is given.
        private void sendFailLog(int reason, Exception e, String actionLog) {
            String logPrefixContent = reason == HdrmDownloader.LACK_SPACE ? "LACK_SPACE" :
                    reason == HdrmDownloader.DOWNLOAD_FAILURE ? "DOWNLOAD_FAILURE" : "UNKNOWN";
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("reason", reason + logPrefixContent);
            properties.put("item", getStudyModel().toString());
            if (serverFileSize > 0) {
                properties.put("serverFileSize", String.valueOf(serverFileSize));
            }

            if (availableSize > 0) {
                properties.put("availableSize", String.valueOf(availableSize));
            }

            properties.put("actionLog", actionLog);
            if (e == null) {
                LogSendManager.sendLog(getActivity(), "_WARN_", "비정형학습_다운로드(실패)", "B2B_DOWNLOAD_WarnDownLogImagine", properties);
            } else {
                LogSendManager.sendLog(getActivity(), "_WARN_", "비정형학습다운로드", "B2B_DOWNLOAD_WarnDownLogImagine", e, properties);
            }
        }

        // Reasons 1 and 2 ask whether to keep the partial file; others delete it
        private void showCancelResult(int reason) {
            // A finishing activity cannot host a dialog, so only the toast is shown and any
            // partial file stays where it is.
            if (getActivity().isFinishing()) {
                Toast.makeText(getActivity(), R.string.download_cancel_message, Toast.LENGTH_LONG).show();
                return;
            }

            // Yes keeps the partial file and only shows the toast. No deletes the temporary file
            // whose path the downloader derives from the study model's full_path.
            if (reason == HdrmDownloader.USER_DOWNLOAD_CANCEL || reason == HdrmDownloader.DOWNLOAD_FAILURE) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.message_notice).setMessage(R.string.download_resume_message).setCancelable(false)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Toast.makeText(getActivity(), R.string.download_cancel_message, Toast.LENGTH_LONG).show();
                            }
                        }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any error while deleting is swallowed, so the cancel toast is always
                        // shown afterwards.
                        try {
                            File file = new File(getDownloader().getTempFilePath(getStudyModel().full_path));
                            if (file.exists())
                                file.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Toast.makeText(getActivity(), R.string.download_cancel_message, Toast.LENGTH_LONG).show();
                    }
                }).show();
            } else {
                // For reasons other than user cancel and download failure, the temporary file is
                // deleted without asking.
                try {
                    File file = new File(getDownloader().getTempFilePath(getStudyModel().full_path));
                    if (file.exists())
                        file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(getActivity(), R.string.download_cancel_message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Stores the drm_type on the study model and logs the server size against the local file
     * length. File.length returns 0 for a missing file. The completion is then reported to the
     * server, and both rows are saved only if that call returns JSON.
     */
    private void reportDownloadComplete(String drm_type, String actionLog) {
        File info = new File(getStudyModel().full_path);
        getStudyModel().drm_type = drm_type;

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("serverFileSize", String.valueOf(serverFileSize));
        properties.put("downFileSize", String.valueOf(info.length()));
        if (availableSize > 0) {
            properties.put("availableSize", String.valueOf(availableSize));
        }

        properties.put("item", getStudyModel().toString());
        properties.put("actionLog", actionLog);
        LogSendManager.sendLog(getActivity(), "_DEBUG_", "비정형학습_다운로드(완료)", "B2B_DOWNLOAD_DownLogImagine", properties);

        // Uses the getUrlMoc domain rather than the API domain, and sends downloadType=2 along
        // with the study row's ids.
        String downloadCompleteUrl = String.format("%s/Fensaza_Player/Android.aspx?action=SangSangDrmDownloadComplete&goodsId=%s&contentsSeq=%s&companySeq=%s&contractNo=%s&downloadType=2&deviceNm=android&regId=%s",
                DomainAddress.getUrlMoc(activity),
                getStudyModel().goods_id,
                getStudyModel().contents_seq,
                getStudyModel().company_seq,
                getStudyModel().contract_no,
                getUserId());
        new Call(downloadCompleteUrl).call(new Callback() {
            @Override
            public void onResponse(Call call, int statusCode, Response completRes) {
                // Any other response saves nothing. The row then still lacks "Y", so a later
                // DownloadPlay for this item offers the download again.
                if (completRes != null && completRes instanceof JsonResponse) {
                    // Marking the row complete with the current storage setting lets DownloadPlay
                    // find it through the matching storage lookup.
                    getStudyModel().download_complete = "Y";
                    getStudyModel().external_memory = Utilities.getExternalMemorySettingValue(getActivity().getApplicationContext());
                    getDbManager().SetDownTakeSangSangData(getTakeModel());
                    getDbManager().SetDownStudySangSangData(getStudyModel());
                    Toast.makeText(getActivity(), R.string.download_complete_message, Toast.LENGTH_LONG).show();
                    // Reloading the WebView lets the page pick up the new download state.
                    getWebView().reload();
                }
            }
        });
    }
}
