/*
 * Steps of an upload, recorded so a paused upload can resume.
 */
package kr.co.fensaza.tourmaker.util.fileupload;

public enum UploadState {
    TRANS_GET_SEQ, TRANS_UPLOAD_THUMBNAIL, TRANS_GET_TOKEN, TRANS_UPLOAD_MOVIE, UPLOAD_FILE;
}
