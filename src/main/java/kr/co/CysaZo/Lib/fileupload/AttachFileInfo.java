/*
 * Turns a picked content Uri into a local File, classifies it by file-name extension and applies
 * per-type checks, so that an unusable file never yields an object. The constructor resolves the
 * path through FileUtil.getPath, calls detectFileType (which also fills extension), then records
 * fileSize, enforces size limits and builds a video thumbnail. Every rejection is a
 * ToToastException carrying a localized message for display. The getters then expose the resolved
 * file, its size, type, thumbnail and a decoded display name.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import fensaza.exception.ToToastException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import kr.co.CysaZo.Lib.FileUtil;
import kr.co.CysaZo.R;

public class AttachFileInfo {
	public String uri;
	public File file;
	public long fileSize;
	public Bitmap thumbNail;
	public String duration;
	/**
	 * Matching uses endsWith on the lower-cased name with no dot, so any name ending in these
	 * letters matches.
	 */
	public String[] videoExtensions = {"avi", "wmv", "mpg", "mov", "flv", "mp4", "mkv", "mpeg", "bik", "h.26x", "webm", "av1", "m4v"};
	public String[] imageExtensions = {"jpg", "jpeg", "gif", "bmp", "png"};
	public String[] documentExtensions = {"hwp", "pdf", "ppt", "pptx", "doc", "docx", "xlsx", "xls", "txt"};

	/**
	 * Marker for int fields and returns that hold one of the FILETYPE_ constants below; with
	 * SOURCE retention it is not kept in compiled classes.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface FileType {
	}

	public static final int FILETYPE_NONE = 0x0300;
	public static final int FILETYPE_IMAGE = 0x0301;
	public static final int FILETYPE_MOVIE = 0x0302;
	public static final int FILETYPE_DOC = 0x0303;
	/**
	 * Never assigned in this file; detectFileType returns only the other four values.
	 */
	public static final int FILETYPE_TRANSCODING = 0x0304;
	@FileType
	public int fileType = FILETYPE_NONE;

	public String extension;

	public AttachFileInfo (Context context, Uri uri) throws ToToastException {
		this.uri = uri.toString();
		// Empty or null means the Uri could not be mapped to a local path, and no File is built.
		final String url = FileUtil.getPath(context, uri);
		if (TextUtils.isEmpty(url)) {
			throw new ToToastException(context.getString(R.string.tour_error_remote_document));
		}
		file = new File(url);

		fileType = detectFileType();
		// Images get their size read but face no size limit.
		if (fileType == FILETYPE_IMAGE) {
			loadFileSize();
		} else if (fileType == FILETYPE_MOVIE) {
			// 1073741824 is 1024^3. At or above it the type is reset to NONE but fileSize keeps
			// the measured length.
			fileSize = file.length();
			// 1 GB
			if (fileSize >= 1073741824L) {
				fileType = FILETYPE_NONE;
				throw new ToToastException(context.getString(R.string.tour_error_big_file));
			}
			createThumbnail();
		} else if (fileType == FILETYPE_DOC) {
			// 31457280 is 30 × 1024 × 1024. On rejection both fileSize and fileType are reset.
			fileSize = file.length();
			// 30 MB
			if (fileSize >= 31457280L) {
				fileSize = 0;
				fileType = FILETYPE_NONE;
				throw new ToToastException(context.getString(R.string.tour_error_big_document_file));
			}
		} else {
			throw new ToToastException(context.getString(R.string.tour_error_not_document));
		}
	}

	@FileType
	public final int detectFileType () {
		// Lists are tried in order (video, image, document), and the first suffix that matches
		// wins and is stored in extension; for example "Clip.MP4" becomes "clip.mp4", matches
		// "mp4" and returns FILETYPE_MOVIE. No match leaves extension unchanged.
		final String fileName = file.getName().toLowerCase();

		for (String ext : videoExtensions) {
			if (fileName.endsWith(ext)) {
				extension = ext;
				return FILETYPE_MOVIE;
			}
		}

		for (String ext : imageExtensions) {
			if (fileName.endsWith(ext)) {
				extension = ext;
				return FILETYPE_IMAGE;
			}
		}

		for (String ext : documentExtensions) {
			if (fileName.endsWith(ext)) {
				extension = ext;
				return FILETYPE_DOC;
			}
		}

		return FILETYPE_NONE;
	}

	public final void loadFileSize () {
		fileSize = file.length();
	}

	public final String formatSize (long size) {
		// Zero or negative sizes give an empty string rather than "0 B".
		if (size <= 0) {
			return "";
		}
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		// digitGroups is floor(log base 1024 of size). For example 1536 gives 1.058, so 1, and
		// 1536 / 1024 = 1.5 formats as "1.5 KB".
		double value = size;
		// index of the unit, i.e. the power of 1024
		int digitGroups = (int) (Math.log10(value) / Math.log10(1024.0));
		return new DecimalFormat("#,##0.#").format(value / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
	}

	public final void createThumbnail () {
		try {
			// Failures are only printed, so thumbNail stays null when no frame can be produced.
			thumbNail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDuration (String duration) {
		this.duration = duration;
	}

	public String getDuration () {
		return duration;
	}

	public String getExtension () {
		return extension;
	}

	public String getFileAbsolutePath () {
		return file.getAbsolutePath();
	}

	public String getFileName () {
		String fileName = file.getName();
		try {
			// A literal "+" is escaped first so decoding keeps it instead of turning it into a
			// space. On a malformed percent sequence the undecoded name is returned.
			fileName = URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	public long getFileSize () {
		return fileSize;
	}

	public String getFileSizeString () {
		return formatSize(fileSize);
	}

	@FileType
	public int getFileType () {
		return fileType;
	}

	public Uri getFileUri () {
		// Parses the local file path, not the original content Uri, which getUri returns as a
		// string.
		return Uri.parse(file.getPath());
	}

	public Bitmap getThumbNail () {
		return thumbNail;
	}

	public String getUri () {
		return uri;
	}
}
