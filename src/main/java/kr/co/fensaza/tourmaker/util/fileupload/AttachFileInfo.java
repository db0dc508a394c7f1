/*
 * Describes one picked attachment: it sorts the file into image, video, document or transcoding by
 * name suffix, enforces size limits and collects display data (byte size, pixel size, video
 * thumbnail). Constructors resolve a path from a crop result, a Uri or a string, then call
 * detectFileType or loadFile to fill the public fields that the getters read. detectFileType needs
 * file set first, because it reads the name and writes extension. Failures surface as
 * ToToastException carrying a string resource.
 */
package kr.co.fensaza.tourmaker.util.fileupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.ToToastException;
import kr.co.fensaza.tourmaker.util.FileUtil;

public class AttachFileInfo {

    public static final int FILETYPE_NONE = 0x300;
    public static final int FILETYPE_IMAGE = 0x301;
    public static final int FILETYPE_MOVIE = 0x302;
    public static final int FILETYPE_DOC = 0x303;
    public static final int FILETYPE_TRANSCODING = 0x304;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {
    }

    /**
     * Matching is a plain suffix test on the lowercased name, and video is tried before image and
     * document, so list order decides ties.
     */
    public String[] videoExtensions = new String[]{"avi", "wmv", "mpg", "mov", "flv", "mp4", "mkv",
            "mpeg", "bik", "h.26x", "webm", "av1", "m4v"};
    public String[] imageExtensions = new String[]{"jpg", "jpeg", "gif", "bmp", "png"};
    public String[] documentExtensions = new String[]{"hwp", "pdf", "ppt", "pptx", "doc", "docx", "xlsx", "xls", "txt"};

    public File file;
    public String extension;
    public @FileType
    int fileType = FILETYPE_NONE;
    public Bitmap thumbNail;
    public long fileSize;
    public String width; // 이미지사이즈
    public String height;
    public String duration;
    public String uri;


    /**
     * Width and height come from the crop rectangle rather than from decoding the file, and no
     * size limit is checked on this path.
     */
    public AttachFileInfo(Context context, CropImage.ActivityResult result) throws ToToastException {
        String path = FileUtil.getPath(context, result.getUri());
        if (path == null) {
            throw new ToToastException(R.string.tour_error_remote_document);
        }
        file = new File(path);
        fileType = detectFileType();
        if (fileType == FILETYPE_IMAGE) {
            Rect rectBitmap = result.getCropRect();

            fileSize = file.length();
            width = String.valueOf(rectBitmap.width());
            height = String.valueOf(rectBitmap.height());
        }
    }

    /**
     * Never throws: a null path leaves file null and the type NONE, and a "TRANS" prefix skips
     * detection, so extension stays null.
     */
    public AttachFileInfo(String path) {
        if (path != null) {
            file = new File(path);
            if (path.startsWith("TRANS")) {
                fileType = FILETYPE_TRANSCODING;
            } else {
                fileType = detectFileType();
            }
        }
    }

    public AttachFileInfo(Context context, Uri result) throws ToToastException {
        // uri keeps the caller's original string even when path resolution fails and loadFile then
        // throws.
        uri = result.toString();
        String path = FileUtil.getPath(context, result);
        loadFile(path);
    }

    public AttachFileInfo(Context context, String result) throws ToToastException {
        loadFile(result);
    }

    /**
     * An empty or null path throws before file is touched; otherwise file and extension are
     * already set when a limit or type check throws.
     */
    public final void loadFile(String path) throws ToToastException {
        if (TextUtils.isEmpty(path)) {
            throw new ToToastException(R.string.tour_error_remote_document);
        }
        file = new File(path);
        fileType = detectFileType();
        if (fileType == FILETYPE_IMAGE) {
            fileSize = file.length();
            // 30 MB
            if (fileSize >= 31457280L) {
                fileType = FILETYPE_NONE;
                fileSize = 0;
                throw new ToToastException(R.string.tour_error_big_document_file);
            }
            loadImageSize();
        } else if (fileType == FILETYPE_MOVIE) {
            fileSize = file.length();
            // 1 GB
            if (fileSize >= 1073741824L) {
                fileType = FILETYPE_NONE;
                throw new ToToastException(R.string.tour_error_big_file);
            }
            loadVideoThumbnail();
        } else if (fileType == FILETYPE_DOC) {
            fileSize = file.length();
            // 30 MB
            if (fileSize >= 31457280L) {
                fileType = FILETYPE_NONE;
                fileSize = 0;
                throw new ToToastException(R.string.tour_error_big_document_file);
            }
        } else {
            // Reached for NONE, which covers any suffix missing from all three lists.
            throw new ToToastException(R.string.tour_error_not_document);
        }
    }

    /**
     * Returns at the first matching suffix, e.g. "Trip.MP4" lowercases to "trip.mp4", matches
     * "mp4" and yields MOVIE; with no match, extension keeps its previous value.
     */
    public final int detectFileType() {
        int result = FILETYPE_NONE;
        String lowerCaseName = file.getName().toLowerCase();

        for (String extension : videoExtensions) {
            if (lowerCaseName.endsWith(extension)) {
                result = FILETYPE_MOVIE;
                this.extension = extension;
                return result;
            }
        }
        for (String extension : imageExtensions) {
            if (lowerCaseName.endsWith(extension)) {
                result = FILETYPE_IMAGE;
                this.extension = extension;
                return result;
            }
        }
        for (String extension : documentExtensions) {
            if (lowerCaseName.endsWith(extension)) {
                result = FILETYPE_DOC;
                this.extension = extension;
                return result;
            }
        }

        return result;
    }

    public final void loadImageSize() {
        fileSize = file.length();
        // Index 0 is read as width and index 1 as height.
        int[] widthHeight = FileUtil.getImageWidthHeight(file.getAbsolutePath());
        width = String.valueOf(widthHeight[0]);
        height = String.valueOf(widthHeight[1]);
    }

    public final String formatFileSize(long size) {
        // Zero or negative sizes give an empty string instead of reaching the logarithm.
        if (size <= 0) {
            return "";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the truncated base-1024 log, e.g. 1536 gives about 1.058, so 1, then 1536
        // / 1024 = 1.5 formats as "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public final void loadVideoThumbnail() {
        // ThumbnailUtils returns null when no frame can be extracted, so thumbNail may stay null
        // for a video.
        this.thumbNail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        String fileName = file.getName();
        try {
            // Plus signs are escaped first because URLDecoder turns "+" into a space; a malformed
            // percent sequence throws and the raw name is returned.
            fileName = URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public String getFileAbsolutePath() {
        return file.getAbsolutePath();
    }

    public Bitmap getThumbNail() {
        return thumbNail;
    }

    public @FileType
    int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileSizeString() {
        return formatFileSize(fileSize);
    }

    public File getFile() {
        return file;
    }

    public String getExtension() {
        return extension;
    }

    public Uri getFileUri() {
        // Parsing a bare path yields a Uri with no scheme.
        return Uri.parse(file.getPath());
    }

    public String getWidthSize() {
        // Produces text such as "1920 x 1080"; unset fields print as "null".
        return this.width + " x " + this.height;
    }

    public String getUri() {
        return uri;
    }
}
