/*
 * Compound view for choosing one attachment and then showing its name, size and a preview that
 * depends on the file type. Taps on the empty picker go through attachClickListener, which
 * requests missing storage permission before forwarding to the listener passed to
 * setOnClickListener; the host must route permission results to onRequestPermissionsResult so the
 * tap is replayed. The setFile overloads build fileInfo locally and call updateFileView, while
 * setUploadedFileSeq, setThumbnailSeq and setMovieInfo apply details of an uploaded file.
 * deleteFile, reached via a confirmation dialog, restores the empty picker.
 */
package kr.co.fensaza.tourmaker.custom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.ImageCallback;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.listener.UploadProgressListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.FileUtil;
import kr.co.fensaza.tourmaker.util.fileupload.AttachFileInfo;

import org.json.JSONObject;

public class AttachFileLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Permissions needed before the host listener may run; checkPermissions requires every entry,
     * and the click handler requests only those still missing.
     */
    public String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * -1 means no uploaded file; setUploadedFileSeq replaces it only with a positive value and
     * deleteFile restores -1.
     */
    public int uploadedFileSeq = -1;
    public int uploadedFileConversionSeq = -1;
    /**
     * -1 means no thumbnail; setThumbnailSeq stores whatever number it receives and deleteFile
     * restores -1.
     */
    public int thumbnailSeq = -1;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so both sides must
     * see the same value; change it with setRequestCode before the first tap.
     */
    public int requestCode = 320;
    /**
     * Host listener kept by the overridden setOnClickListener; it is called only after the
     * permission check passes and is never registered on a view itself.
     */
    public View.OnClickListener clickListener;
    /**
     * Describes the file currently shown; null until a setFile or setUploadedFileSeq call
     * succeeds, and null again after deleteFile.
     */
    public AttachFileInfo fileInfo;
    /**
     * Path of an uploaded image, stored only by setUploadedFileSeq for image files and read by
     * getUploadedFilename.
     */
    public String uploadedFilePath;
    /**
     * Click handler for the picker area. On API 21 and up, if any permission is missing it
     * requests the missing ones and leaves the host listener to be invoked later from
     * onRequestPermissionsResult; with all granted, or below API 21, it calls the host listener
     * right away when one is set.
     */
    public CommonOnClickListener attachClickListener = new CommonOnClickListener() {
        @Override
        public void click(View v) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (!isPermissionGranted()) {
                    // Collect only the permissions not yet granted so the system dialog asks for
                    // nothing already held.
                    List<String> requiredPermissions = new ArrayList<>();
                    for (String permission : permissions) {
                        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                            requiredPermissions.add(permission);
                        }
                    }
                    // The request needs an Activity resolved from the tapped view; any failure is
                    // logged and swallowed, so that tap then does nothing further.
                    try {
                        ActivityCompat.requestPermissions(
                                getActivity(v),
                                requiredPermissions.toArray(new String[requiredPermissions.size()]),
                                getRequestCode());
                    } catch (ActivityNotFoundException e) {
                        LogSendManager.sendLog(getContext(), "_WARN_", "권한요청오류", "SAM_EXCEPTION_WarnActivityNotFound", e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        LogSendManager.sendLog(getContext(), "_WARN_", "권한요청오류", "SAM_EXCEPTION_WarnDefaultException", e);
                        e.printStackTrace();
                    }

                } else if (getClickListener() != null) {
                    getClickListener().onClick(v);
                }
            } else if (getClickListener() != null) {
                getClickListener().onClick(v);
            }
        }
    };

    /**
     * Without an AttributeSet there is no android:text to read, so only the layout is inflated.
     */
    public AttachFileLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public AttachFileLayout(Context context, @Nullable AttributeSet attrs) {
        // The layout is inflated before initTitle because initTitle writes into a TextView that
        // exists only after inflation.
        super(context, attrs);
        inflateLayout();
        initTitle(attrs);
    }

    public AttachFileLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initTitle(attrs);
    }


    public void setImageSize(int w, int h) {
    }

    public void setText(String title) {
        ((TextView) findViewById(R.id.textview_attach_file_title)).setText(title);
    }

    public void setSangSang() {
    }

    public void setProgressListener(HNProgressListener progressListener) {
    }

    public void setFile(Uri fileUri, String name) {
        // Builds fileInfo from a content Uri and refreshes the view. If AttachFileInfo throws
        // ToToastException the assignment never happens, so fileInfo keeps its previous value; the
        // host's progress dialog is hidden when the context is an UploadProgressListener, and the
        // exception is logged and its message shown as a toast.
        try {
            fileInfo = new AttachFileInfo(getContext(), fileUri);
            updateFileView();
        } catch (ToToastException e) {
            if (getContext() instanceof UploadProgressListener) {
                ((UploadProgressListener) getContext()).hideProgressDialog();
            }
            LogSendManager.sendLog(getContext(), "_WARN_", "File_인식실패", "SAM_EXCEPTION_WarnDefaultException", e);
            Toast.makeText(getContext(), e.getMessage(getContext()), Toast.LENGTH_SHORT).show();
        }
    }

    public void setFile(String filePath, String name) {
        // Same flow as the Uri overload, starting from a file path.
        try {
            fileInfo = new AttachFileInfo(getContext(), filePath);
            updateFileView();
        } catch (ToToastException e) {
            if (getContext() instanceof UploadProgressListener) {
                ((UploadProgressListener) getContext()).hideProgressDialog();
            }
            LogSendManager.sendLog(getContext(), "_WARN_", "File_인식실패", "SAM_EXCEPTION_WarnDefaultException", e);
            Toast.makeText(getContext(), e.getMessage(getContext()), Toast.LENGTH_SHORT).show();
        }
    }

    public void setFile(CropImage.ActivityResult result, String name) {
        // Same flow as the Uri overload, starting from the image cropper's result.
        try {
            fileInfo = new AttachFileInfo(getContext(), result);
            updateFileView();
        } catch (ToToastException e) {
            if (getContext() instanceof UploadProgressListener) {
                ((UploadProgressListener) getContext()).hideProgressDialog();
            }
            LogSendManager.sendLog(getContext(), "_WARN_", "File_인식실패", "SAM_EXCEPTION_WarnDefaultException", e);
            Toast.makeText(getContext(), e.getMessage(getContext()), Toast.LENGTH_SHORT).show();
        }
    }

    public void destroy() {
        FileUtil.removeTempImageFile();
    }

    public final void initTitle(AttributeSet attrs) {
        // Copies the android:text attribute into the title view. For a resource reference
        // getAttributeValue returns a string starting with "@" instead of the text, so the id is
        // read with getAttributeResourceValue and resolved through getString; an absent or empty
        // attribute leaves the layout's own title.
        int resId;
        String title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (!TextUtils.isEmpty(title)) {
            if (title.startsWith("@")) {
                resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
                title = getResources().getString(resId);
            }
            ((TextView) findViewById(R.id.textview_attach_file_title)).setText(title);
        }
    }

    public final boolean checkPermissions() {
        // Returns true only if every entry in permissions is granted; it checks all entries rather
        // than stopping at the first denial, and an empty array yields true.
        boolean granted = true;
        for (String permission : permissions) {
            if (PermissionChecker.checkCallingOrSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    private boolean isPermissionGranted() {
        return checkPermissions();
    }

    public final void updateFileView() {
        // Requires fileInfo to be non-null; a FILETYPE_NONE file leaves the view unchanged. After
        // the per-type branch, name and size text are filled for every type and the size view's
        // visibility is decided last: INVISIBLE when the size string is empty, VISIBLE otherwise,
        // which overrides the GONE set by the movie and document branches.
        if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_NONE) {
            return;
        }

        findViewById(R.id.layout_attach_file).setVisibility(GONE);
        findViewById(R.id.layout_attach_file_info).setVisibility(VISIBLE);

        ImageView type = (ImageView) findViewById(R.id.imageview_attach_file_info);
        switch (fileInfo.getFileType()) {
            case AttachFileInfo.FILETYPE_NONE:
                type.setImageResource(R.drawable.file);
                break;
            case AttachFileInfo.FILETYPE_IMAGE:
                // 이미지 썸네일 처리
                type.setImageResource(R.drawable.icon_img);
                findViewById(R.id.textview_attach_file_length).setVisibility(VISIBLE);
                findViewById(R.id.imageview_attach_image_file).setVisibility(VISIBLE);
                findViewById(R.id.textview_attach_file_duration).setVisibility(GONE);
                // GIF detection looks only at the URI string's suffix; a GIF with a backing File
                // loads through Glide, while other images, and a GIF without a File, load through
                // FileUtil.loadImageView.
                boolean gif = fileInfo.getFileUri().toString().endsWith(".gif");
                if (gif && fileInfo.getFile() != null) {
                    Glide.with(getContext())
                            .load(fileInfo.getFile())
                            .into((ImageView) findViewById(R.id.imageview_attach_image_file));
                } else {
                    FileUtil.loadImageView((ImageView) findViewById(R.id.imageview_attach_image_file), fileInfo.getFileUri());
                }
                break;
            case AttachFileInfo.FILETYPE_MOVIE:
                type.setImageResource(R.drawable.icon_av);
                findViewById(R.id.textview_attach_file_length).setVisibility(GONE);
                findViewById(R.id.textview_attach_file_duration).setVisibility(VISIBLE);
                ImageView thumb = (ImageView) findViewById(R.id.imageview_attach_image_file);
                thumb.setVisibility(VISIBLE);
                // The decoded thumbnail wins; the placeholder is used only for a non-empty file,
                // so with no thumbnail and size 0 the view keeps whatever image it already had.
                if (fileInfo.getThumbNail() != null) {
                    thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    thumb.setImageBitmap(fileInfo.getThumbNail());
                } else if (fileInfo.getFileSize() > 0) {
                    thumb.setScaleType(ImageView.ScaleType.FIT_XY);
                    thumb.setImageResource(R.drawable.no_image);
                }
                break;
            case AttachFileInfo.FILETYPE_DOC:
                type.setImageResource(R.drawable.listfile);
                findViewById(R.id.textview_attach_file_length).setVisibility(GONE);
                findViewById(R.id.imageview_attach_image_file).setVisibility(GONE);
                findViewById(R.id.view_divider).setVisibility(GONE);
                break;
            case AttachFileInfo.FILETYPE_TRANSCODING:
                // Transcoding hides both the picker and the info layout and wires the transcoding
                // layout's own delete button, which leads to the same confirmation dialog.
                findViewById(R.id.layout_trans_coding).setVisibility(VISIBLE);
                findViewById(R.id.layout_attach_file_info).setVisibility(GONE);
                findViewById(R.id.layout_attach_file).setVisibility(GONE);
                findViewById(R.id.button_attach_trans_delete).setOnClickListener(this);
                break;
        }
        ((TextView) findViewById(R.id.textview_attach_file_name)).setText(fileInfo.getFileName());
        ((TextView) findViewById(R.id.textview_attach_file_length)).setText(fileInfo.getFileSizeString());
        // The info layout's delete button also routes through onClick and its confirmation dialog.
        findViewById(R.id.button_attach_delete).setOnClickListener(this);

        if (TextUtils.isEmpty(fileInfo.getFileSizeString())) {
            findViewById(R.id.textview_attach_file_length).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.textview_attach_file_length).setVisibility(VISIBLE);
        }
    }

    public void deleteFile() {
        // Clears fileInfo, uploadedFileSeq, thumbnailSeq and uploadedFilePath, then shows the
        // empty picker and hides both the info and transcoding layouts.
        fileInfo = null;
        uploadedFileSeq = -1;
        thumbnailSeq = -1;
        uploadedFilePath = null;
        findViewById(R.id.layout_attach_file).setVisibility(VISIBLE);
        findViewById(R.id.layout_attach_file_info).setVisibility(GONE);
        findViewById(R.id.layout_trans_coding).setVisibility(GONE);
    }

    /**
     * 레이아웃 전체를 클릭했을 때 호출할 리스너
     */
    @Override
    public void setOnClickListener(@NonNull OnClickListener l) {
        // The listener is stored instead of being set on this layout; only the picker area gets a
        // handler, the permission-gated attachClickListener, so taps elsewhere in the view never
        // reach the host listener.
        this.clickListener = l;
        findViewById(R.id.layout_attach_file).setOnClickListener(attachClickListener);
    }

    private int getRequestCode() {
        return requestCode;
    }

    /**
     * 기본값 : 320
     */
    public void setRequestCode(int code) {
        this.requestCode = code;
    }

    @SuppressWarnings("unused")
    public void setUploadDoneListener(UploadDoneListener listener) {
    }

    public AttachFileInfo getFileInfo() {
        return this.fileInfo;
    }

    public int getThumbnailSeq() {
        return thumbnailSeq;
    }

    public int getUploadedFileConversionSeq() {
        return uploadedFileConversionSeq;
    }

    public int getUploadedFileSeq() {
        return uploadedFileSeq;
    }

    @Nullable
    public String getUploadedFilename() {
        // Returns the last segment of uploadedFilePath, e.g. "/files/2/photo.jpg" gives
        // "photo.jpg", but only while an upload id is set and a path is stored; since the path is
        // stored only for image uploads, other types yield null.
        if (uploadedFileSeq >= 0) {
            if (!TextUtils.isEmpty(uploadedFilePath)) {
                return new File(uploadedFilePath).getName();
            }
        }
        return null;
    }

    public final void inflateLayout() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_attachment_file, this, true);
    }

    private OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onClick(View v) {
        // Both delete buttons ask for confirmation; only the positive button calls deleteFile, and
        // cancelling or dismissing keeps the file. Clicks from any other view are ignored.
        if ((v.getId() == R.id.button_attach_delete) || (v.getId() == R.id.button_attach_trans_delete)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog));
            alertDialog.setMessage(R.string.tour_popup_delete_file_info);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFile();
                }
            });
            alertDialog.setNegativeButton(R.string.tour_popup_cancel, null);
            alertDialog.show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request counts as granted only when at least one result came back and none is
        // PERMISSION_DENIED; an empty array, as after an interrupted request, counts as refused. A
        // request code other than this view's also shows the storage permission toast instead of
        // being ignored.
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                granted = false;
            }
        }
        if ((requestCode == getRequestCode()) && (granted)) {
            if (getClickListener() != null) {
                // Replays the original tap on the picker area so the host listener runs as if the
                // user had tapped again.
                getClickListener().onClick(findViewById(R.id.layout_attach_file));
            }
        } else {
            Toast.makeText(getContext(), R.string.tour_permission_storage_info, Toast.LENGTH_SHORT).show();
        }
    }

    public void setUploadedFileSeq(int fileSeq, String filePath, String filenameTextSecret) {
        // Shows a file already uploaded; only a positive fileSeq does anything, so 0 or -1 leaves
        // the view untouched. The name used to build fileInfo comes from filenameTextSecret,
        // falling back to filePath when that is empty. Image files keep the path for
        // getUploadedFilename and load their preview from it; transcoding files get the movie item
        // label.
        if (fileSeq > 0) {
            this.uploadedFileSeq = fileSeq;
            String name = filenameTextSecret;
            if (TextUtils.isEmpty(name)) name = filePath;

            fileInfo = new AttachFileInfo(name);
            updateFileView();

            if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_IMAGE) {
                this.uploadedFilePath = filePath;
                // This GIF check uses filePath, not the display name; GIFs load through Glide,
                // other images through FileAction with the progress bar, and the scale type is
                // chosen from the load outcome.
                if (filePath.endsWith(".gif")) {
                    Glide.with(getContext())
                            .load(this.uploadedFilePath)
                            .into((ImageView) findViewById(R.id.imageview_attach_image_file));
                } else {
                    FileAction task = new FileAction((ImageView) findViewById(R.id.imageview_attach_image_file), filePath, findViewById(R.id.progressbar_attach_file));
                    task.execute(new ImageCallback() {
                        @Override
                        public void onLoadComplete(int w, int h) {
                            ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        @Override
                        public void onLoadFail() {
                            ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setScaleType(ImageView.ScaleType.FIT_XY);
                            ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setImageResource(R.drawable.no_image);
                        }
                    });
                }
            } else if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_TRANSCODING) {
                ((TextView) findViewById(R.id.textview_component_movie_item_name)).setText("동영상");
            }
        }
    }

    public void setMovieInfo(String movieFile, String status, String duration) {
        ((TextView) findViewById(R.id.textview_component_movie_status)).setText(status);
        // The status text turns red only when it equals "실패" exactly. The duration is shown in the
        // duration view and, when a file is present, also stored in fileInfo.
        if ("실패".equals(status)) {
            (((TextView) findViewById(R.id.textview_component_movie_status))).setTextColor(Color.RED);
        }

        if (fileInfo != null) {
            fileInfo.setDuration(duration);
        }
        ((TextView) findViewById(R.id.textview_attach_file_duration)).setText(duration);
    }

    public void setThumbnailSeq(int fileSeq, String path) {
        // The seq is always recorded, but the preview changes only for a movie file. A positive
        // seq with a non-empty path lacking "TRANS" loads that path; any other case, e.g. seq 7
        // with path ".../TRANS_a.jpg" or seq 0, shows the no_image placeholder stretched with
        // FIT_XY.
        this.thumbnailSeq = fileSeq;

        if (fileInfo != null && fileInfo.getFileType() == AttachFileInfo.FILETYPE_MOVIE) {
            if ((fileSeq > 0) && (!TextUtils.isEmpty(path)) && (!path.contains("TRANS"))) {
                FileAction task = new FileAction((ImageView) findViewById(R.id.imageview_attach_image_file), path, findViewById(R.id.progressbar_attach_file));
                task.execute(new ImageCallback() {
                    @Override
                    public void onLoadComplete(int w, int h) {
                        ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    @Override
                    public void onLoadFail() {
                        ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setScaleType(ImageView.ScaleType.FIT_XY);
                        ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setImageResource(R.drawable.no_image);
                    }
                });
            } else {
                ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) (findViewById(R.id.imageview_attach_image_file))).setImageResource(R.drawable.no_image);
            }
        }
    }

    public interface UploadDoneListener {
        void onUploadDone(JSONObject response);

        void onUploadFail(JSONObject response);
    }
}
