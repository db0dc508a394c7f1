/*
 * Lets the user attach a document, image or video to a learning process, with a title, description
 * and required flag, and then registers or modifies that item on the server. onCreate builds the
 * views and reads the intent extras. When a component item is passed, the existing file data is
 * fetched and shown for editing. A picked file goes through onActivityResult and may detour
 * through an image or video editor dialog before it is set on attachLayout. On save, the input is
 * validated and any newly picked file is uploaded first (movies via MovieUploadListener, other
 * files via uploadDoneListener); the form is posted afterwards. fileData is the shared state that
 * collects form values, server data and upload results, and buildParamMap turns it into the
 * request.
 */
package kr.co.fensaza.tourmaker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.photoeditor.EditImageActivity;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.AttachFileLayout;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.custom.ToToastException;
import kr.co.fensaza.tourmaker.custom.UploadProgressDialog;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourFileData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.DomainPreference;
import kr.co.fensaza.tourmaker.util.PlayerPreference;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;
import kr.co.fensaza.tourmaker.util.fileupload.AttachFileInfo;
import kr.co.fensaza.tourmaker.util.fileupload.TourUploadFile;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;

/**
 * Receives upload progress as an HNProgressListener and routes it in onProgress to the movie
 * upload dialog when one exists, otherwise to the inherited inProgress.
 */
public class TourFileActivity extends BaseActivity implements HNProgressListener {

    //==============================================================================================
    //
    // Fields
    //

    /**
     * 파일첨부 영역입니다.
     */
    public AttachFileLayout attachLayout;

    /**
     * 파일 선택 창을 띄울때 사용하는 request code 값입니다.
     */
    public int pickFileRequestCode = 11;

    /**
     * 파일을 선택한 적이 있을 때
     */
    public boolean filePicked = false;

    /**
     * 업로드에 사용할 Object입니다.
     */
    public TourUploadFile uploader;

    /**
     * 현재 문서가 속해 있는 학습과정
     */
    public TourProcessData processData;

    /**
     * 수정시 넘어오는 정보입니다.
     */
    public TourComponentData componentData;

    /**
     * 업로드를 하고 디비에 저장할때 사용하는 데이터입니다.
     */
    public TourFileData fileData;

    /**
     * 파일 업로드 팝업입니다.
     */
    public UploadProgressDialog uploadProgressDialog;

    /**
     * 동영상 업로드 후 등록/수정 api 호출시 전달하는 콜백
     */
    public ApiResponseCallback saveCallback;

    //==============================================================================================
    //
    // Listener
    //

    public CommonOnClickListener saveClickListener = new CommonOnClickListener() {
        // Copies all three inputs into fileData before validating, so fileData holds the latest
        // form values whichever branch runs next; only the title is trimmed, matching
        // validateInput.
        @Override
        public void click(View view) {
            // 네비 오른쪽 버튼 클릭시 동작입니다.
            fileData.setContentsNm(((TextView) findViewById(R.id.edittext_file_title)).getText().toString().trim());
            fileData.setExplain(((TextView) findViewById(R.id.edittext_file_descript)).getText().toString());
            // Stored as "Y" or "N", the same form that displayFileData compares against when
            // filling the switch for an edit.
            fileData.setEssentialYn(((Switch) findViewById(R.id.switch_mustbe_require)).isChecked() ? "Y" : "N");

            // A failed check has already shown a toast and returns before the button is disabled,
            // so the user can correct the input and tap again.
            if (!validateInput()) return;
            // Blocks a second tap while saving; the upload failure and cancel callbacks below
            // re-enable R.id.navi_rightbutton so the user can retry.
            view.setEnabled(false);

            // filePicked becomes true only in onActivityResult (picker or image editor). In edit
            // mode with no new pick, the attachFileSeq loaded from the server is posted again
            // without any upload.
            if (filePicked) {
                startUpload();
            } else {
                submitFileData();
            }
        }
    };

    /**
     * Checks run in order: empty title, title over 100, description over 400, no attachment. The
     * first failure shows one toast and returns false. For example, a title of three spaces trims
     * to "" and gives the no-title toast. The limits repeat those given to the input filters in
     * initViews.
     */
    public final boolean validateInput() {
        String titleValue = ((TextView) findViewById(R.id.edittext_file_title)).getText().toString().trim();
        if (TextUtils.isEmpty(titleValue)) {
            Toast.makeText(this, R.string.tour_toast_error_no_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The length is counted after trimming, so 100 characters pass and 101 fail.
        if (titleValue.length() > 100) {
            Toast.makeText(
                    this,
                    buildOverLimitMessage(getString(R.string.tour_title_component_title), 100),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }

        String descriptionValue = ((TextView) findViewById(R.id.edittext_file_descript)).getText().toString();
        // The description is not trimmed, so leading and trailing whitespace counts toward the 400
        // limit.
        if (descriptionValue.length() > 400) {
            Toast.makeText(
                    this,
                    buildOverLimitMessage(getString(R.string.tour_title_component_description), 400),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }

        // Checked last, so text problems are reported before a missing attachment.
        if (attachLayout.getFileInfo() == null) {
            Toast.makeText(this, R.string.tour_select_attachment, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Uses the resource string as a String.format pattern that receives the field label and then
     * the number, e.g. (title label, 100) or (description label, 400).
     */
    public final String buildOverLimitMessage(String fieldName, int limit) {
        return String.format(
                getResources().getString(R.string.tour_input_over_limit_length),
                fieldName,
                limit
        );
    }

    /**
     * Completion handler for non-movie uploads started by startUpload through uploadSingleFile.
     */
    public TourUploadFile.UploadDoneListener uploadDoneListener = new TourUploadFile.UploadDoneListener() {
        @Override
        public void onUploadDone(JSONObject responseJSON) {
            hideProgressDialog();

            // Keeps the previous seqs in the *Old fields before overwriting; buildParamMap sends
            // them only when attachFileSeqOld is above zero.
            fileData.setAttachFileSeqOld(fileData.getAttachFileSeq());
            fileData.setThumbnailFileSeqOld(fileData.getThumbnailFileSeq());

            try {
                // The response's "file_seq" becomes the new attachment, while the thumbnail seq is
                // left as it was. If the key is absent, the exception is only logged and
                // attachFileSeq keeps its earlier value.
                fileData.setAttachFileSeq(responseJSON.getInt("file_seq"));
            } catch (JSONException e) {
                // 예외처리
                e.printStackTrace();
            }

            // Chains upload into registration: the form is posted only after the file upload
            // reports success.
            submitFileData();
        }

        @Override
        public void onUploadFail(int code, String errorMessage) {
            // Closes the progress opened by showProgress in startUpload.
            hideProgressDialog();
            // Re-enables the save button so the user can try again.
            findViewById(R.id.navi_rightbutton).setEnabled(true);

            TourLog.d(errorMessage);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            // Maps the failure code to a message; any code other than the two size codes gets the
            // generic upload error.
            if (code == TourUploadFile.CODE_BIG_DOC_SIZE) { // 문서파일 용량이 초과 된경우.
                dlgBuilder.setMessage(R.string.tour_error_big_document_file);
            } else if (code == TourUploadFile.CODE_BIG_IMAGE_SIZE) { // 이미지파일 용량이 초과 된경우.
                dlgBuilder.setMessage(R.string.tour_error_big_image_file);
            } else {
                dlgBuilder.setMessage(R.string.tour_error_upload);
            }
            // A null listener means the confirm button only closes the dialog.
            dlgBuilder.setPositiveButton(R.string.tour_popup_confirm, null);
            dlgBuilder.show();
        }

        @Override
        public void onUploadCancel() {
            // Shows the shared cancel message and re-enables saving.
            showUploadCanceledDialog();
            findViewById(R.id.navi_rightbutton).setEnabled(true);
        }
    };

    //==============================================================================================
    //
    // Override Methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_file);
        NavigationTitleBar navi = findViewById(R.id.navi_area);
        navi.setTitleText(getString(R.string.tour_menu_title_add_component));
        navi.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        // saveClickListener is a field initialised with the instance, so it already exists here.
        navi.setRightButtonAction(saveClickListener);

        // Views are set up before loadIntentData because that method writes textview_tour_title,
        // and the edit path later fills attachLayout.
        initViews();
        // loadIntentData may call finish(), but onCreate still runs the remaining lines, because
        // finish() does not return early.
        loadIntentData();

        // 갤러리 반영을 위해 미디어 스캔을 요청한다.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan request targets the whole external storage root rather than a single file.
        mediaScanIntent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        sendBroadcast(mediaScanIntent);

        // saveCallback is used only by MovieUploadListener, and it is created here, before any
        // upload can complete.
        createSaveCallback();
    }

    /**
     * On success it returns componentData (null when adding) under the component item key with
     * RESULT_OK and closes, the same result submitFileData produces.
     */
    public final void createSaveCallback() {
        saveCallback = new ApiResponseCallback(this, false) {
            @Override
            public void onSuccess(Call call, JsonResponse jsonResponse) {
                Intent intent = new Intent();
                intent.putExtra("_intent_key_component_item", componentData);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        // attachLayout holds the chosen or already uploaded file; validateInput and startUpload
        // read it through getFileInfo.
        attachLayout = findViewById(R.id.attach_file);
        attachLayout.setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(View view) {
                // 파일선택 버튼 클릭 ( 다이얼로그 표시하게 됨 )
                final String[] mimeTypes = {
                        "application/pdf",
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "application/x-hwp",
                        "application/hwp",
                        "application/haansofthwp",
                        "text/plain",
                        "image/*",
                        "video/*",
                };
                Intent getFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
                getFileIntent.setType("*/*");
                getFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // Asks the picker to offer only content stored on the device.
                getFileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                // The choice comes back in onActivityResult under pickFileRequestCode.
                startActivityForResult(getFileIntent, pickFileRequestCode);
            }
        });
        // Progress reported by attachLayout is delivered to this activity's onProgress.
        attachLayout.setProgressListener(this);

        // 아무곳이나 터치하면 키패드가 사라지도록 한다.
        findViewById(R.id.layout_contents).setOnTouchListener(new HideSoftInputTouchListener());
        ((EditText)findViewById(R.id.edittext_file_title)).setFilters(new InputFilter[]{
                new CustomLengthFilter(
                        this,
                        100, buildOverLimitMessage(getString(R.string.tour_title_component_title), 100)
                )
        });
        ((EditText)findViewById(R.id.edittext_file_descript)).setFilters(new InputFilter[]{
                new CustomLengthFilter(
                        this,
                        400, buildOverLimitMessage(getString(R.string.tour_title_component_description), 400)
                )
        });
    }

    /**
     * intent에서 정보를 읽어들인다.
     */
    public final void loadIntentData() {
        // fileData is created before the extras check, so it is never null, even on the
        // early-finish path. In edit mode, the server response replaces it later.
        fileData = new TourFileData();
        Bundle intentExtras = getIntent().getExtras();
        // Without the process data nothing can be saved, so the screen closes.
        if (intentExtras == null || !intentExtras.containsKey("_intent_key_process_data")) {
            finish();
            return;
        }
        processData = (TourProcessData) intentExtras.getSerializable("_intent_key_process_data");
        // A present component item means edit mode, and an absent one means add mode; later code
        // switches between the modify and add endpoints on this null check.
        componentData = (TourComponentData) intentExtras.getSerializable("_intent_key_component_item");
        ((TextView) findViewById(R.id.textview_tour_title)).setText(processData.getTitle());

        // Edit mode loads the saved file data by the component's process code and contents seq;
        // add mode only sets processCd on the blank fileData.
        if (componentData != null) {
            // 수정인 경우
            new TourCall(String.format(SamApi.GET_FILE_DATA, componentData.getProcessCode(), componentData.getContentsSeq()))
                    .setDialog(this)
                    .call(new ApiResponseCallback(this, true) {
                        @Override
                        public void onSuccess(Call call, JsonResponse jsonResponse) {
                            ArrayList<TourFileData> filelist = jsonResponse.getList("items", TourFileData.class);
                            // Only the first entry of "items" is used; an empty list makes get(0)
                            // throw IndexOutOfBoundsException.
                            fileData = filelist.get(0);
                            // The transcoding id, state and duration come from the passed
                            // componentData, not from the server response. The id is later handed
                            // to uploadMovie.
                            fileData.setTranscodingId(componentData.getTranscodingId());
                            fileData.setTrasncodingStateDisplay(componentData.getTranscodingStateDisplay());
                            fileData.setMovieDuration(componentData.getMovieDuration());
                            // Fills attachLayout and the form fields from the loaded data.
                            displayFileData(fileData);
                        }
                    });
        } else {
            // 등록인 경우
            fileData.setProcessCd(processData.getProcessCode());
        }
    }

    /**
     * Builds the form body from fileData, turning numeric fields into strings with String.valueOf.
     * Edit mode adds contentsSeq and contentsFileSeq. For example, replacing seq 10 with a new
     * upload of 25 sends attachFileSeq=25 and attachFileSeqOld=10.
     */
    public final Map<String, String> buildParamMap() {
        Map<String, String> params = new HashMap<>();
        if (componentData != null) {
            params.put("contentsSeq", String.valueOf(fileData.getContentsSeq()));
            params.put("contentsFileSeq", String.valueOf(fileData.getContentsFileSeq()));
        }
        params.put("processCd", fileData.getProcessCd());
        params.put("contentsNm", fileData.getContentsNm());
        params.put("explain", fileData.getExplain());
        params.put("essentialYn", fileData.getEssentialYn());
        params.put("attachFileSeq", String.valueOf(fileData.getAttachFileSeq()));
        params.put("thumbnailFileSeq", String.valueOf(fileData.getThumbnailFileSeq()));
        // The old seqs are sent only when a previous attachment seq above zero was recorded by an
        // upload callback.
        if (fileData.getAttachFileSeqOld() > 0) {
            params.put("attachFileSeqOld", String.valueOf(fileData.getAttachFileSeqOld()));
            params.put("thumbnailFileSeqOld", String.valueOf(fileData.getThumbnailFileSeqOld()));
        }
        return params;
    }

    /**
     * A null argument leaves the views unchanged.
     */
    public final void displayFileData(TourFileData data) {
        if (data == null) return;
        attachLayout.setUploadedFileSeq(data.getAttachFileSeq(), data.getAttachFileUrl(), data.getDisplayFileName());
        attachLayout.setThumbnailSeq(data.getThumbnailFileSeq(), data.getThumbnailFileUrl());
        // The duration is read from componentData, which is non-null on the edit path that calls
        // this method.
        attachLayout.setMovieInfo(data.getTranscodingId(), data.getTrasncodingStateDisplay(), componentData.getMovieDuration());
        // Registers the activity again for progress from the refilled layout.
        attachLayout.setProgressListener(this);

        ((TextView) findViewById(R.id.edittext_file_title)).setText(data.getContentsNm());
        ((TextView) findViewById(R.id.edittext_file_descript)).setText(data.getExplain());
        ((Switch) findViewById(R.id.switch_mustbe_require)).setChecked(data.getEssentialYn().equals("Y"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases attachLayout's resources after the base class teardown.
        attachLayout.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 파일 선택 다이얼로그 선택 결과 처리
        if (requestCode == pickFileRequestCode) {
            // A cancelled picker leaves filePicked and the current attachment unchanged.
            if (resultCode == RESULT_OK) {
                // 파일 선택한 경우...

                // 파일 선택시 변수 갱신처리
                filePicked = true;

                // 선택한 파일 정보를 읽는다.
                try {
                    // AttachFileInfo may throw ToToastException; the catch below shows its
                    // localized message as a toast.
                    AttachFileInfo fileInfo = new AttachFileInfo(this, data.getData());

                    // A movie is not attached yet; it is set only if the user chooses upload in
                    // the dialog.
                    if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_MOVIE) {
                        // 동영상 파일 선택시 팝업 창을 띄워서 편집기 이동 또는 업로드 선택을 지원해야한다.
                        TourLog.d("showMovieEditor");
                        showMovieEditorDialog(data.getData());
                    } else {
                        TourLog.d("file setting");
                        // Non-movie files are attached at once; the optional image editor can
                        // replace the file later through IMAGE_EDIT_RESULT.
                        attachLayout.setFile(data.getData(), SamApi.FILE_UPLOAD);

                        // 선택한 파일이 이미지인경우에만 편집기 지원 기능 사용을 위해 팝업을 띄워야한다.
                        if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_IMAGE && new PlayerPreference(this).isUseImageEditor()) {
                            showImageEditorDialog(data.getData());
                        }
                    }

                } catch (ToToastException e) {
                    // 예외처리
                    e.printStackTrace();
                    Toast.makeText(this, e.getMessage(this), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == IntentKey.RScode.IMAGE_EDIT_RESULT && resultCode == RESULT_OK) {
            // 이미지를 선택한 후 편집기 화면으로 이동하여 편집이 완료된 후 다시 제자리로 돌아옴

            // 파일 선택시 변수 갱신처리
            filePicked = true;
            // 편집된 이미지의 uri로 파일을 다시 설정한다.
            Uri selectedUri = data.getParcelableExtra("extra_result_image_uri");
            // The edited image's uri replaces the file set earlier, so the edited version is what
            // gets uploaded.
            attachLayout.setFile(selectedUri, SamApi.FILE_UPLOAD);
        }
    }

    /**
     * 동영상 업로드 결과를 처리하는 콜백입니다.
     */
    public class MovieUploadListener implements TourUploadFile.UploadDoneListener {

        /**
         * The dialog is set to null after dismissing, so a second callback does not dismiss it
         * again.
         */
        public UploadProgressDialog progressDialog;

        /**
         * Takes the dialog that startUpload has already shown for this upload.
         */
        public MovieUploadListener (UploadProgressDialog progress) {
            this.progressDialog = progress;
        }

        @Override
        public void onUploadDone(JSONObject responseJSON) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            fileData.setAttachFileSeqOld(fileData.getAttachFileSeq());
            fileData.setThumbnailFileSeqOld(fileData.getThumbnailFileSeq());

            try {
                fileData.setAttachFileSeq(responseJSON.getInt("movieFileSeq"));
                fileData.setThumbnailFileSeq(responseJSON.getInt("file_seq"));

                // Adds transcodingId and transcodingState from the response to the normal form
                // parameters; a missing key throws and skips the request.
                Map<String, String> paramMap = buildParamMap();
                paramMap.put("transcodingId", responseJSON.getString("transcodingId"));
                paramMap.put("transcodingState", responseJSON.getString("transcodingState"));
                TourLog.d("구성요소등록:" + paramMap.toString());

                // Uses the same add-or-modify choice as submitFileData; the result is handled by
                // saveCallback from createSaveCallback.
                new TourCall(componentData==null ? SamApi.ADD_FILE_DATA : SamApi.MODIFY_FILE_DATA)
                        .setDialog(TourFileActivity.this, componentData==null
                                ? getString(R.string.tour_toast_saving)
                                : getString(R.string.tour_toast_modifying))
                        .setMethod("POST")
                        .setRequestType("application/x-www-form-urlencoded")
                        .setParamMap(paramMap)
                        .call(saveCallback);
            } catch (JSONException e) {
                // 예외처리
                e.printStackTrace();
                // On a malformed response nothing is posted; the button is re-enabled and the
                // generic upload error is shown.
                findViewById(R.id.navi_rightbutton).setEnabled(true);

                TourLog.d(e.getMessage());

                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                dlgBuilder.setMessage(R.string.tour_error_upload);
                dlgBuilder.setPositiveButton(R.string.tour_popup_confirm, null);
                dlgBuilder.show();
            }
        }

        @Override
        public void onUploadFail(int code, String errorMessage) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            // Re-enables the save button so the user can retry.
            findViewById(R.id.navi_rightbutton).setEnabled(true);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            // Movie uploads map only CODE_BIG_SIZE to a size message, unlike the single-file
            // handler, which checks the document and image size codes.
            if (code == TourUploadFile.CODE_BIG_SIZE) { // 파일 용량이 초과 된경우.
                dlgBuilder.setMessage(R.string.tour_error_big_file);
            } else {
                dlgBuilder.setMessage(R.string.tour_error_upload);
            }
            dlgBuilder.setPositiveButton(R.string.tour_popup_confirm, null);
            dlgBuilder.show();
        }

        @Override
        public void onUploadCancel() {
            showUploadCanceledDialog();
            findViewById(R.id.navi_rightbutton).setEnabled(true);
            // The cancel button handler has already dismissed the dialog, so only the reference is
            // dropped here.
            this.progressDialog = null;
        }
    }

    @Override
    public void onProgress(long totalProgress, int percent) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.progress(percent);
        } else {
            inProgress(percent);
        }
    }

    /**
     * The single-file and movie cancel callbacks both use this dialog.
     */
    public final void showUploadCanceledDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        dlgBuilder.setMessage(R.string.tour_popup_canceled_upload);
        dlgBuilder.setPositiveButton(R.string.tour_popup_confirm, null);
        dlgBuilder.show();
    }

    /**
     * 서버 통신으로 데이타를 등록처리 한다.
     */
    public final void submitFileData() {
        // Runs directly from save when no new file was picked, or after a single-file upload
        // succeeds.
        Map<String, String> paramMap = buildParamMap();
        TourLog.d("param : " + paramMap.toString());

        // A null componentData (add mode) posts to ADD_FILE_DATA, otherwise to MODIFY_FILE_DATA,
        // with a saving or modifying message to match.
        new TourCall(componentData==null ? SamApi.ADD_FILE_DATA : SamApi.MODIFY_FILE_DATA)
                .setDialog(this, componentData==null
                        ? getString(R.string.tour_toast_saving)
                        : getString(R.string.tour_toast_modifying))
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamMap(paramMap)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse jsonResponse) {
                        Intent intent = new Intent();
                        // Returns componentData so the caller gets the item it opened; this is
                        // null in add mode.
                        intent.putExtra("_intent_key_component_item", componentData);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * 업로드를 시작한다.
     */
    public final void startUpload() {
        // Upload 처리를 위한 Object생성
        uploader = new TourUploadFile(this, attachLayout.getFileInfo(), false);
        uploader.setUploadDoneListener(this);

        // Upload 시작
        if (attachLayout.getFileInfo().getFileType() == AttachFileInfo.FILETYPE_MOVIE) {
            // Movies get their own progress dialog with a cancel button; other files use the
            // activity's progress display.
            uploadProgressDialog = new UploadProgressDialog(this, new UploadProgressDialog.ProgressListener() {
                @Override
                public void onClickCancel() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setMessage(R.string.tour_popup_ask_cancel_upload);
                    builder.setPositiveButton(R.string.tour_popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploader.cancelUpload();
                            uploadProgressDialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.tour_popup_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploader.resumeUpload();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing with back also resumes, so the upload is not left paused.
                            uploader.resumeUpload();
                        }
                    });
                    builder.show();
                    // show() does not block, so the pause takes effect while the question is on
                    // screen.
                    uploader.pauseUpload();
                }
            });
            uploadProgressDialog.setSize(attachLayout.getFileInfo().getFileSizeString());
            uploadProgressDialog.setDescription(getString(R.string.tour_popup_sending_file));
            uploadProgressDialog.show();
            // The client id from the domain preferences and the transcoding id in fileData go to
            // uploadMovie, and the result is handled by a MovieUploadListener tied to this dialog.
            String clientId = new DomainPreference(getBaseContext()).getClientId();
            uploader.uploadMovie(clientId, fileData.getTranscodingId(), new MovieUploadListener(uploadProgressDialog));
        } else{
            // Non-movie files use the activity's progress, which uploadDoneListener closes through
            // hideProgressDialog.
            showProgress();
            uploader.uploadSingleFile(uploadDoneListener);
        }
    }

    /**
     * 프로그레스다이얼로그를 중지 한다.
     */
    public final void hideProgressDialog() {
        TourLog.d("\ud504\ub85c\uadf8\ub808\uc2a4 \ub2e4\uc774\uc5bc\ub85c\uadf8 \uc885\ub8cc");
        // Counterpart to showProgress in startUpload.
        hideProgress();
    }

    /**
     * The preference changes only the message text; the edit button below does the same thing in
     * both cases.
     */
    public final void showMovieEditorDialog(final Uri selectedVideoUri) {
        PlayerPreference preference = new PlayerPreference(this);
        String dialogMessage = getString(R.string.tour_popup_use_movie_editor);

        if (preference.isUseInternalVideoEditor()) {
            dialogMessage = getString(R.string.tour_popup_use_movie_editor_embedded);
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        dlgBuilder.setMessage(dialogMessage);
        dlgBuilder.setPositiveButton(R.string.tour_popup_edit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The check counts as installed only if the package is found and enabled;
                // NameNotFoundException leaves it false.
                boolean isKinemasterInstalled = false;
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.nexstreaming.app.kinemasterfree", PackageManager.GET_META_DATA);
                    isKinemasterInstalled = packageInfo.applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (isKinemasterInstalled) {
                    Intent kinemasterIntent = getPackageManager().getLaunchIntentForPackage("com.nexstreaming.app.kinemasterfree");
                    // NEW_TASK opens the editor in its own task. Neither branch passes the
                    // selected video or attaches it.
                    kinemasterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(kinemasterIntent);
                } else {
                    String appPackageName = "com.nexstreaming.app.kinemasterfree";

                    // The market scheme opens that package's listing in the installed store app.
                    String uri = "market://details?id=" + appPackageName;
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(playStoreIntent);
                }
            }
        });
        dlgBuilder.setNegativeButton(R.string.tour_popup_upload, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing upload attaches the video; the actual upload waits until save is
                // tapped.
                attachLayout.setFile(selectedVideoUri, SamApi.FILE_UPLOAD);
            }
        });

        dlgBuilder.show();
    }

    /**
     * Declining keeps the original image that onActivityResult has already attached.
     */
    public final void showImageEditorDialog(final Uri uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourFileActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(R.string.tour_popup_use_image_editor);
        builder.setPositiveButton(R.string.tour_popup_edit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The edited result comes back with IMAGE_EDIT_RESULT and the
                // "extra_result_image_uri" extra, which onActivityResult reads.
                Intent intent = new Intent(getBaseContext(), EditImageActivity.class);
                intent.putExtra("extra_image_uri", uri);
                startActivityForResult(intent, IntentKey.RScode.IMAGE_EDIT_RESULT);
            }
        });
        builder.setNegativeButton(R.string.tour_popup_upload, null);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to attachLayout, whatever the request code.
        attachLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
