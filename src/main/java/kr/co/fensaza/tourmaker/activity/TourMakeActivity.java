/*
 * Lets the user create a new course (process) or edit an existing one. onCreate points SamApi at
 * the chosen server and reads an entry URI from the launching intent. That URI either forwards
 * straight to TourInfoActivity or loads the course and the category tree into the form. The three
 * category spinners are chained, so choosing a parent refills the children, and the deepest
 * selected level becomes the course category. Picking a thumbnail goes through a crop screen or an
 * image editor and sets hasNewImage. Saving then uploads that image first, stores the returned
 * file sequence in processData, posts the add or modify request, and replaces this screen with
 * TourInfoActivity.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.photoeditor.EditImageActivity;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.AttachFileLayout;
import kr.co.fensaza.tourmaker.custom.CategorySpinner;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.custom.ToToastException;
import kr.co.fensaza.tourmaker.data.TourCategoryData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.HideSoftInputTouchListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.CategoryUtil;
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
 * 과정 생성/수정 페이지
 * 새 과정을 만들거나 기존의 과정을 수정한다.
 */
public class TourMakeActivity extends BaseActivity {

    // 파일 선택창 start activity for result 값
    public int pickImageRequestCode = 10;
    /**
     * Request code whose result simply closes this screen through onBackPressed, next to
     * pickImageRequestCode (10), which marks the album picker result.
     */
    public int closeRequestCode = 11;

    /**
     * Setting sequence read from the entry URI and passed on to TourInfoActivity unchanged.
     */
    public String processSettingSeq = "";
    /**
     * Working copy of the course. It starts empty for a new course, is replaced by the server copy
     * when an existing course loads, and is filled from the form in saveProcess. An empty process
     * code means add and a non-empty one means modify.
     */
    public TourProcessData processData = new TourProcessData();

    /**
     * 새 이미지 선택여부 저장용. 과정 수정 처리시 필요함. 사용자가 이미지를 선택하면 true로 세팅된다.
     */
    public boolean hasNewImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_make);

        // Must run before handleEntryParams, because the entry path may call the course and
        // category APIs at once, and those rely on the server type, host and cookie set here.
        initServer();

        handleEntryParams();

        // The buttons and fields are wired even when handleEntryParams has already called finish
        // or opened TourInfoActivity, since those calls do not stop onCreate from continuing.
        setupSaveButton();

        setupViews();
    }

    /**
     * Intent로부터 넘어온 파라미터를 처리한다.
     */
    public final void handleEntryParams() {
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        // Without the _tour_entry_param extra there is nothing to create or edit against, so the
        // final else closes the screen.
        if (data != null && data.containsKey("_tour_entry_param")) {
            String transStrUri = data.getString("_tour_entry_param");
            // The extra is a URI string whose query carries processCd, processSettingSeq, navType
            // and tourTitle; getQueryParameter returns null for any that are absent.
            Uri uri = Uri.parse(transStrUri);

            String requestCode = uri.getQueryParameter("processCd");
            String processSettingSeq = uri.getQueryParameter("processSettingSeq");
            String navType = uri.getQueryParameter("navType");
            String requestTitle = uri.getQueryParameter("tourTitle");


            // getQueryParameter has already percent-decoded the title, so this decodes it a second
            // time. For example, tourTitle=A%2520B arrives as "A%20B" and ends as "A B", and a '+'
            // also becomes a space. If the charset were rejected, the once-decoded value is kept.
            if(!TextUtils.isEmpty(requestTitle)){
                try {
                    requestTitle = URLDecoder.decode(requestTitle,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            this.processSettingSeq = processSettingSeq;
            // A navType other than empty or "process" skips this form and jumps to
            // TourInfoActivity, with selectTab telling it which tab to open; for example,
            // navType=setting puts selectTab=setting and any title into args. An unknown navType
            // without a title leaves args empty, so control falls through and the form loads as
            // for "process".
            if (!navType.isEmpty() && !navType.equals("process")) {
                Bundle args = new Bundle();
                //과정명 변경 추가.
                if(!TextUtils.isEmpty(requestTitle)) args.putString("tourTitle",requestTitle);

                // The code is set first because openTourInfo does nothing while the process code
                // is null.
                processData.setProcessCode(requestCode);

                if (navType.equals("component"))
                    args.putString("selectTab", "component");
                else if (navType.equals("setting"))
                    args.putString("selectTab", "setting");
                else if (navType.equals("student"))
                    args.putString("selectTab", "student");

                //setting, component, student 인경우. 종전처럼 진입.
                if (!args.isEmpty()) {
                    // openTourInfo finishes this activity, and the return keeps the form from
                    // loading behind it.
                    openTourInfo(args);
                    return;
                }
            }

            //과정명 변경 추가.
            if(!TextUtils.isEmpty(requestTitle)){
                TextView textTitle = findViewById(R.id.textview_title);
                textTitle.setText(requestTitle);
            }

            // A null or empty code here means a new course is being created.
            processData.setProcessCode(requestCode);

            // Edit mode: the course is fetched first and the categories only after it arrives, so
            // the category selection made after the list loads uses the loaded course's category
            // numbers.
            if (processData.getProcessCode() != null && !processData.getProcessCode().isEmpty()) {
                final String url = SamApi.GET_PROCESS;

                //과정 정보 조회
                new TourCall(String.format(url, processData.getProcessCode()))
                        .setDialog(this)
                        .call(new ApiResponseCallback(this, true) {
                            @Override
                            public void onSuccess(Call call, JsonResponse response) {
                                // The reply's item is parsed into a new object; if parsing gives
                                // null, the existing processData, which holds only the code, is
                                // kept.
                                TourProcessData processData = response.getObject(response.toString(), "item", TourProcessData.class);
                                if (processData != null)
                                TourMakeActivity.this.processData = processData;
                                // The category selection is applied twice: once now through
                                // populateFields, and again inside fetchCategories once the
                                // category list has arrived.
                                fetchCategories();
                                populateFields(TourMakeActivity.this.processData);
                            }
                        });
            }
            //과정 추가인 경우
            else {
                // New course: only the category tree is needed, and selectCategories then runs
                // with the category numbers of the empty processData.
                fetchCategories();//카테고리 정보 조회
            }
        } else {
            finish();
        }
    }

    /**
     * 서버정보 및 쿠키를 세팅한다.
     */
    public final void initServer() {
        // The test flag is checked before the staging flag, so if both are set the test server
        // wins; with neither set, the real server is used.
        DomainPreference domainPreference = new DomainPreference(getBaseContext());
        if (domainPreference.getIsStage156())
            SamApi.SERVER_TYPE = SamApi.TYPE_TEST;
        else if (domainPreference.getIsStage())
            SamApi.SERVER_TYPE = SamApi.TYPE_STAGING;
        else
            SamApi.SERVER_TYPE = SamApi.TYPE_REAL;

        // The host comes from the launching intent and goes to SamApi.init together with the tier;
        // it is null when the extra is missing.
        String hostUrl = getIntent().getStringExtra("_tour_host_url");
        SamApi.init(SamApi.SERVER_TYPE, hostUrl);

        // The login cookie is handed to TourCall through a static setter before any request on
        // this screen is made.
        TourCall.setCookieData(new LoginPreference(getBaseContext()).getCookie());
    }

    /**
     * 선택된 카테고리 반환
     * @return 선택된 카테고리. 없으면 null
     */
    public final TourCategoryData getSelectedCategory() {
        // Returns the deepest level that has a selection: level 3 if chosen, else level 2, else
        // level 1. For example, with levels 1 and 2 chosen and level 3 unset, the level-2 category
        // is returned; with nothing chosen the result is null.
        CategorySpinner spinnerCategoryLevel3 = findViewById(R.id.spinner_category_level3);
        TourCategoryData categoryData = spinnerCategoryLevel3.getSelectedItem();
        if (categoryData == null) {
            CategorySpinner spinnerCategoryLevel2 = findViewById(R.id.spinner_category_level2);
            categoryData = spinnerCategoryLevel2.getSelectedItem();
            if (categoryData == null) {
                CategorySpinner spinnerCategoryLevel1 = findViewById(R.id.spinner_category_level1);
                categoryData = spinnerCategoryLevel1.getSelectedItem();
            }
        }

        return (categoryData == null) ? null : categoryData;
    }

    /**
     * 과정 상세 페이지로 이동
     */
    public final void openTourInfo(Bundle args) {
        // Without a process code there is no course to show, so nothing happens and this screen
        // stays open.
        if (processData.getProcessCode() == null) return;

        Intent intent = new Intent(this, TourInfoActivity.class);
        // The whole processData travels as an extra, which requires TourProcessData to be
        // Serializable or Parcelable.
        intent.putExtra("_intent_key_process_data", processData);
        intent.putExtra("_intent_key_process_setting_seq", processSettingSeq);
        if (args != null) {
            // Optional args such as selectTab and tourTitle are merged into the same extras.
            intent.putExtras(args);
        }
        startActivity(intent);
        // This screen is replaced, not kept under the info page, so going back from there does not
        // return to the form.
        finish();
    }

    /**
     * 전체 카테고리 목록 조회 API 호출
     */
    public final void fetchCategories() {
        final String url = SamApi.GET_CATEGORY;
        new TourCall(url).call(new ApiResponseCallback(TourMakeActivity.this, true) {
            @Override
            public void onSuccess(Call call, JsonResponse response) {
                final List<TourCategoryData> categoryData = response.getList("items", TourCategoryData.class);
                // The full tree is stored in CategoryUtil first, because setupCategorySpinners
                // reads each level from it.
                CategoryUtil.setCategoryList(categoryData);
                TourLog.d("category success");
                setupCategorySpinners();
                // Reapplies the course's saved category numbers now that the spinners have lists
                // to choose from.
                selectCategories(processData);
            }
        });
    }

    /**
     * 카테고리 선택 스피너들을 설정한다. 상위 스피너가 변경되면 하위 스피너의 내용을 변경한다.
     */
    public final void setupCategorySpinners() {
        CategorySpinner spinnerCategoryLevel1 = findViewById(R.id.spinner_category_level1);
        // getCategoryLevel(null) gives the top level; each lower level is derived from the item
        // chosen above it.
        spinnerCategoryLevel1.setCategoryList(CategoryUtil.getCategoryLevel(null));

        // Choosing a level-1 item clears both lower spinners before refilling level 2, so no
        // level-2 or level-3 choice from another branch survives.
        spinnerCategoryLevel1.setCallback(new CategorySpinner.Callback() {
            @Override
            public void onSelect(TourCategoryData category) {
                // 2단계 카테고리 스피너를 초기화한다.
                final CategorySpinner spinnerCategoryLevel2 = findViewById(R.id.spinner_category_level2);
                spinnerCategoryLevel2.reset();

                // 3단계 카테고리 스피너를 초기화한다.
                CategorySpinner spinnerCategoryLevel3 = findViewById(R.id.spinner_category_level3);
                spinnerCategoryLevel3.reset();

                spinnerCategoryLevel2.setCategoryList(CategoryUtil.getCategoryLevel(category));
                // The level-2 callback is registered again on every level-1 choice; it only clears
                // and refills level 3.
                spinnerCategoryLevel2.setCallback(new CategorySpinner.Callback() {

                    @Override
                    public void onSelect(TourCategoryData category) {
                        final CategorySpinner spinnerCategoryLevel3 = findViewById(R.id.spinner_category_level3);
                        spinnerCategoryLevel3.reset();
                        spinnerCategoryLevel3.setCategoryList(CategoryUtil.getCategoryLevel(category));
                    }
                });
            }
        });
    }

    /**
     * 저장버튼을 설정한다.
     */
    public final void setupSaveButton() {
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                try {
                    // A missing name or category shows a toast inside validateInput and stops the
                    // save here.
                    if (!validateInput())
                        return;

                    // No process code means a new course: there is nothing to compare against, so
                    // it goes straight to upload and save without a dialog.
                    if (TextUtils.isEmpty(processData.getProcessCode())) {
                        uploadImageAndSave();
                    } else {
                        boolean needConfirm = false;
                        // Edit mode compares each field with the loaded course and stops at the
                        // first difference. The name is trimmed, as saveProcess trims it, while
                        // the description and target are compared untrimmed, the same way they are
                        // saved.
                        String newName = ((TextView) findViewById(R.id.edittext_process_name)).getText().toString().trim();
                        if (!newName.equals(processData.getTitle())) {
                            needConfirm = true;
                        }
                        if (!needConfirm) {
                            String newDescription = ((TextView) findViewById(R.id.edittext_process_description)).getText().toString();
                            if (!newDescription.equals(processData.getDescription())) {
                                needConfirm = true;
                            }
                        }
                        // A newly picked image counts as a change even if every text field is the
                        // same.
                        if (!needConfirm && hasNewImage) {
                            needConfirm = true;
                        }
                        if (!needConfirm && isCategoryChanged()) {// 카테고리 변경 여부 검사
                            needConfirm = true;
                        }
                        if (!needConfirm) {
                            String newTargetStudent = ((TextView) findViewById(R.id.edittext_target_student)).getText().toString();
                            if (!newTargetStudent.equals(processData.getTargetStudent())) {
                                needConfirm = true;
                            }
                        }

                        // Only a real change asks for confirmation; Cancel closes the dialog and
                        // saves nothing, and an unchanged form is saved at once.
                        if (needConfirm) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourMakeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                            builder.setMessage(R.string.tour_popup_modify_process);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    uploadImageAndSave();
                                }
                            });
                            builder.setNegativeButton(R.string.tour_popup_cancel, null);

                            builder.show();
                        } else {
                            uploadImageAndSave();
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception from validation or comparison is sent through LogSendManager
                    // with a warning tag, and the user is shown no message.
                    LogSendManager.sendLog(TourMakeActivity.this, "_WARN_", "과정_저장_실패", "SAM_EXCEPTION_WarnDefaultException", e);
                    e.printStackTrace();
                }
            }
        });
    }

    public final void setupViews() {
        findViewById(R.id.button_back).setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(final View v) {
                onBackPressed();
            }
        });

        final View attachView = findViewById(R.id.attach_file_process_image);
        attachView.setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(final View v) {

                // Opens the gallery; the chosen image returns to onActivityResult under
                // pickImageRequestCode.
                Intent getAlbum = new Intent(Intent.ACTION_PICK);

                getAlbum.setType("vnd.android.cursor.dir/image");

                getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getAlbum, pickImageRequestCode);
            }
        });


        // 과정 썸네일 이미지 설정.
        AttachFileLayout imageAttachLayout = (AttachFileLayout) attachView;
        imageAttachLayout.setText(getString(R.string.tour_input_attach_thumbnail_file));
        // Preview size of the thumbnail in the attach view; 200x150 has the same 4:3 ratio that
        // the crop step enforces.
        imageAttachLayout.setImageSize(200, 150);    // 과정 썸네일 이미지 사이즈

        // 터치 시 키패드를 내리는 리스너를 설정한다.
        TextView editTextProcessName = findViewById(R.id.edittext_process_name);
        // Touching the name field lowers the soft keyboard through HideSoftInputTouchListener.
        editTextProcessName.setOnTouchListener(new HideSoftInputTouchListener());

        // 설정 항목들 글자수 제한 설정
        EditText editName = (EditText) findViewById(R.id.edittext_process_name);
        // Each field gets a CustomLengthFilter with its limit and a message built from the field
        // label: name 60, description 4000, target 30. setFilters replaces any filters already set
        // on the view.
        editName.setFilters(new InputFilter[]{new CustomLengthFilter(this, 60, formatLengthLimitMessage("과정명", 60))});

        EditText editDesc = (EditText) findViewById(R.id.edittext_process_description);
        editDesc.setFilters(new InputFilter[]{new CustomLengthFilter(this, 4000, formatLengthLimitMessage("설명", 4000))});

        EditText editTarget = (EditText) findViewById(R.id.edittext_target_student);
        editTarget.setFilters(new InputFilter[]{new CustomLengthFilter(this, 30, formatLengthLimitMessage("대상", 30))});
    }

    /**
     * 선택하여 변경된 카테고리가 있는지 검사한다.
     * 각 단계의 선택된 카테고리 번호를 원래 카테고리 번호와 비교하고, 선택된 것과 원래 것이 모두 없는 단계는 비교에서 제외한다.
     * @return 카테고리가 변경됐으면 true, 그렇지 않으면 false 리턴
     */
    public final boolean isCategoryChanged() {
        // Levels are checked from 3 down to 1, and checking stops once a change is found. A level
        // counts only when it has a selection or the course had a positive number there. For
        // example, a course saved as 5/12/0 with the spinners showing 5/12/none skips level 3,
        // matches 12 and 5, and returns false; choosing any level-3 item makes it true.
        boolean isChanged = false;
        CategorySpinner spinnerLevel3 = findViewById(R.id.spinner_category_level3);
        TourCategoryData selectCategory = spinnerLevel3.getSelectedItem();
        if (selectCategory != null || processData.getCategoryNolevel3() > 0) {// 선택된 카테고리가 있거나 원래 카테고리가 있었다면 비교
            if (selectCategory == null || selectCategory.getCategoryNo() != processData.getCategoryNolevel3()) {
                isChanged = true;
            }
        }
        CategorySpinner spinnerLevel2 = findViewById(R.id.spinner_category_level2);
        selectCategory = spinnerLevel2.getSelectedItem();
        if (!isChanged && (selectCategory != null || processData.getCategoryNolevel2() > 0)) {// 선택된 카테고리가 있거나 원래 카테고리가 있었다면 비교
            if (selectCategory == null || selectCategory.getCategoryNo() != processData.getCategoryNolevel2()) {
                isChanged = true;
            }
        }
        CategorySpinner spinnerLevel1 = findViewById(R.id.spinner_category_level1);
        selectCategory = spinnerLevel1.getSelectedItem();
        if (!isChanged && (selectCategory != null || processData.getCategoryNoLevel1() > 0)) {// 선택된 카테고리가 있거나 원래 카테고리가 있었다면 비교
            if (selectCategory == null || selectCategory.getCategoryNo() != processData.getCategoryNoLevel1()) {
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * 입력된 데이터를 화면에 설정한다.
     */
    public final void populateFields(TourProcessData processData) {
        // Nothing is filled when the course could not be parsed.
        if (processData == null) return;

        EditText editTextProcessName = (EditText) findViewById(R.id.edittext_process_name);
        editTextProcessName.setText(processData.getTitle());

        EditText editTextProcessDesc = (EditText) findViewById(R.id.edittext_process_description);
        editTextProcessDesc.setText(processData.getDescription());

        AttachFileLayout attachLayout = (AttachFileLayout) findViewById(R.id.attach_file_process_image);
        // The existing thumbnail is shown by its file sequence, with the same image URI passed for
        // both URI arguments.
        attachLayout.setUploadedFileSeq(processData.getImageFileSeq(), processData.getImageUri(),processData.getImageUri());

        EditText editTextTargetStudent = (EditText) findViewById(R.id.edittext_target_student);
        editTextTargetStudent.setText(processData.getTargetStudent());

        // Category selection follows the text fields, using the course's three stored category
        // numbers.
        selectCategories(processData);
    }

    /**
     * 기존 과정들의 카테고리를 선택 모드로 선택한다.
     * @param processData 선택할 카테고리 정보를 가진 과정 데이터
     */
    public final void selectCategories(TourProcessData processData) {
        // Selection goes level 1, then level 2, then level 3, each spinner being asked for the
        // number stored on the course for that level.
        CategorySpinner spinnerCategory = findViewById(R.id.spinner_category_level1);
        spinnerCategory.selectCategory(processData.getCategoryNoLevel1());

        spinnerCategory = findViewById(R.id.spinner_category_level2);
        spinnerCategory.selectCategory(processData.getCategoryNolevel2());

        spinnerCategory = findViewById(R.id.spinner_category_level3);
        spinnerCategory.selectCategory(processData.getCategoryNolevel3());
    }

    /**
     * 이미지 업로드 후 과정을 저장한다.
     * 이미지를 선택하지 않은 경우는 바로 과정을 저장한다.
     */
    public final void uploadImageAndSave() {
        AttachFileLayout attachLayout = (AttachFileLayout) findViewById(R.id.attach_file_process_image);
        AttachFileInfo processImageFile = attachLayout.getFileInfo();
        // Uploading happens only when a file is attached and was picked in this session. A
        // thumbnail shown from the loaded course leaves hasNewImage false and is saved by its
        // existing sequence.
        if (processImageFile == null || !hasNewImage) {
            saveProcess();
        } else {
            TourUploadFile uploader = new TourUploadFile(this, processImageFile, false);
            showProgress();
            uploader.uploadSingleFile(new TourUploadFile.UploadDoneListener() {
                @Override
                public void onUploadDone(JSONObject result) {
                    hideProgress();
                    // The previous sequence is kept so that saveProcess can send it as
                    // imageFileSeqOld next to the new one.
                    processData.setImageFileSeqOld(processData.getImageFileSeq());// 기존 이미지 시퀀스 값 보관
                    try {
                        // A file_seq in the result means success: it becomes the course image and
                        // saving continues. Otherwise, a nonzero code shows the server's msg, or a
                        // generic upload error when msg is missing or empty. A zero code without
                        // file_seq ends without saving or showing anything.
                        if (result.has("file_seq")) {
                            processData.setImageFileSeq(result.getInt("file_seq"));
                            saveProcess();
                        } else {
                            if (result.getInt("code") != 0) {
                                if (result.has("msg") && !TextUtils.isEmpty(result.getString("msg")))
                                    showMessageDialog(result.getString("msg"));
                                else
                                    showMessageDialog(getString(R.string.tour_error_upload_make_process));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable result counts as an upload failure, and the course is not
                        // saved.
                        showMessageDialog(getString(R.string.tour_error_upload_make_process));
                    }
                }

                @Override
                public void onUploadFail(int errorCode, String msg) {
                    hideProgress();
                    // On failure the progress is hidden and the course is not saved; the user can
                    // press save again.
                    showMessageDialog(getString(R.string.tour_error_upload_make_process));
                }

                @Override
                public void onUploadCancel() {
                    // A cancelled upload only hides the progress; nothing is saved.
                    hideProgress();
                }
            });
        }
    }

    /**
     * 과정을 등록한다.
     */
    public final void saveProcess() {
        Map<String, String> parameters = new HashMap<String,String>();

        // An empty code picks the add endpoint and anything else picks modify. The URL chosen here
        // is also what onSuccess checks to decide whether to read process_cd from the reply.
        String url = TextUtils.isEmpty(processData.getProcessCode()) ? SamApi.ADD_PROCESS : SamApi.MODIFY_PROCESS;

        // 과정 코드가 비어 있으면 null로 두고, 추가 응답 시 서버에서 받은 코드를 넣는다.
        String processCode = TextUtils.isEmpty(processData.getProcessCode()) ? null : processData.getProcessCode();//과정코드
        // An empty code is turned into null, so the null check below adds processCd and
        // imageFileSeqOld only when modifying.
        processData.setProcessCode(processCode);

        processData.setTitle(((TextView) findViewById(R.id.edittext_process_name)).getText().toString().trim());//제목
        processData.setDescription(((TextView) findViewById(R.id.edittext_process_description)).getText().toString());//설명
        // The deepest selected category becomes categoryNo; on the save-button path validateInput
        // has already required one.
        TourCategoryData categoryData = getSelectedCategory();
        if (categoryData != null) {
            processData.setCategoryNo(categoryData.getCategoryNo());
        }
        processData.setTargetStudent(((TextView) findViewById(R.id.edittext_target_student)).getText().toString());//대상

        parameters.put("processNm", processData.getTitle());
        parameters.put("processExplain", processData.getDescription());
        // Numbers are sent as decimal strings; for example, an image sequence of 345 becomes
        // "345".
        parameters.put("imageFileSeq", String.valueOf(processData.getImageFileSeq()));
        parameters.put("targetNm", processData.getTargetStudent());
        parameters.put("categoryNo", String.valueOf(processData.getCategoryNo()));
        // The group category number is taken from the same selected category as categoryNo.
        parameters.put("groupCategoryNo", String.valueOf(categoryData.getGroupCategoryNo()));
        String message = getString(R.string.tour_toast_saving);
        // Modify requests also carry the course code and the old image sequence, and the dialog
        // shows the modifying message instead of the saving one.
        if (processData.getProcessCode() != null) {
            parameters.put("processCd", processData.getProcessCode());
            parameters.put("imageFileSeqOld", ""+processData.getImageFileSeqOld());
            message = getString(R.string.tour_toast_modifying);
        }

        TourLog.d("process make param : " + parameters);

        // Sent as a form-encoded POST while a progress dialog shows the message chosen above.
        TourCall call = new TourCall(url)
                .setDialog(TourMakeActivity.this, message)
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST")
                .setParamMap(parameters);

        call.call(new ApiResponseCallback(TourMakeActivity.this, false) {
            @Override
            public void onSuccess(Call call, JsonResponse response) {
                // After an add, the server's process_cd is stored so that openTourInfo, which does
                // nothing without a code, can open the new course.
                if (call.getUrl().equals(SamApi.ADD_PROCESS)) {
                    processData.setProcessCode(response.getString("process_cd"));
                }

                openTourInfo(null);
            }
        });
    }

    /**
     * 입력 필드들을 검증한다.
     * @return 문제없으면 true, 그렇지 않으면 false
     */
    public final boolean validateInput() {
        EditText editTextProcessName = findViewById(R.id.edittext_process_name);
        // The name must be non-blank after trimming, and a category must be chosen at some level.
        // The first failing check shows its toast and returns false.
        if (TextUtils.isEmpty(editTextProcessName.getText().toString().trim())) {
            Toast.makeText(getBaseContext(), R.string.tour_toast_enter_course_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (getSelectedCategory() == null) {
            Toast.makeText(getBaseContext(), R.string.tour_toast_select_category, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 주어진 메시지로 팝업을 띄운다.
     *
     * @param message 표시할 메시지
     */
    public final void showMessageDialog(String message) {
        // One confirm button that only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourMakeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.tour_popup_confirm, null);

        builder.show();
    }

    /**
     * 팝업을 띄우고 편집 버튼이 클릭되면 주어진 uri를 이미지 편집기에 전달하고,
     * 업로드 버튼이 클릭되면 이미지 자르기 화면을 연다.
     *
     * @param imageUri 사용자가 선택한 이미지의 uri
     */
    public final void showImageEditorDialog(final Uri imageUri) {
        // Edit sends the URI to EditImageActivity with crop limiting on, and its result returns
        // under IMAGE_EDIT_RESULT. Upload goes straight to the cropper with the same settings used
        // in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TourMakeActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(R.string.tour_popup_use_image_editor);
        builder.setPositiveButton(R.string.tour_popup_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent editor = new Intent(getBaseContext(), EditImageActivity.class);
                editor.putExtra("extra_image_uri", imageUri);
                editor.putExtra("extra_crop_limit_boolean", true);

                startActivityForResult(editor, IntentKey.RScode.IMAGE_EDIT_RESULT);
            }
        });
        builder.setNegativeButton(R.string.tour_popup_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Crop settings are a 4:3 rectangle with rotation allowed, flipping off and output
                // compressed at quality 80. The result returns under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri)
                        .setAspectRatio(4, 3)
                        .setAllowRotation(true)
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setOutputCompressQuality(80)
                        .start(TourMakeActivity.this);
            }
        });

        builder.show();
    }

    /**
     * 항목 이름과 한계값을 이용하여 메세지를 생성한다.
     * @param title 항목 이름
     * @param limit 한계값
     * @return 생성된 메세지
     */
    public final String formatLengthLimitMessage(String title, int limit) {
        // The resource string is a format template filled in order with the field label and then
        // the limit.
        return String.format(getResources().getString(R.string.tour_input_over_limit_length), title, limit);
    }

    // ===========================================================================================================
    // 이미지 업로드용 코드
    // ===========================================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Four request codes are handled (picker, close, cropper and editor); any other result is
        // ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == pickImageRequestCode) {

            // A cancelled pick leaves the current attachment as it was.
            if (resultCode == RESULT_OK) {
                try {
                    if (intent.getData() != null) {
                        // The instance is not kept. If it raises ToToastException, the catch below
                        // shows it as a toast and both the editor and the crop step are skipped.
                        new AttachFileInfo(this, intent.getData());
                    }

                    PlayerPreference playerPreference = new PlayerPreference(this);
                    // A stored preference decides whether the user is first offered the image
                    // editor or sent straight to the cropper.
                    if (playerPreference.isUseImageEditor()) {
                        showImageEditorDialog(intent.getData());
                    } else {
                        CropImage.activity(intent.getData())
                                .setAspectRatio(4, 3)
                                .setAllowRotation(true)
                                .setAutoZoomEnabled(true)
                                .setAllowFlipping(false)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setOutputCompressQuality(80)
                                .start(this);
                    }
                } catch (ToToastException e) {
                    Toast.makeText(this, e.getMessage(this), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (requestCode == closeRequestCode) {
            this.onBackPressed();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, so both the success and the
            // error branches can use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == RESULT_OK) {
                AttachFileLayout attachLayout = (AttachFileLayout) findViewById(R.id.attach_file_process_image);
                // The cropped image is attached with the upload URL, and hasNewImage is raised so
                // the next save uploads it and counts as an edit.
                attachLayout.setFile(result, SamApi.FILE_UPLOAD);

                hasNewImage = true;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only printed, and the previous attachment stays.
                Exception error = result.getError();
                error.printStackTrace();
            }
        }
        else if (requestCode == IntentKey.RScode.IMAGE_EDIT_RESULT
                && resultCode == RESULT_OK) {
            // The edited image comes back under extra_result_image_uri; an editor that does not
            // return RESULT_OK matches no branch and changes nothing.
            Uri imageUri = intent.getParcelableExtra("extra_result_image_uri");
            AttachFileLayout attachLayout = (AttachFileLayout) findViewById(R.id.attach_file_process_image);
            attachLayout.setFile(imageUri, SamApi.FILE_UPLOAD);

            hasNewImage = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller, with the launching intent as data, whether
        // or not anything was saved.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to the attach view so it can act on the ones it
        // requested.
        AttachFileLayout attachLayout = (AttachFileLayout) findViewById(R.id.attach_file_process_image);
        attachLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
