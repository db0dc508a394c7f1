/*
 * String tag constants for warning conditions, many paired by name with a HNLogDebug constant and
 * carrying Warn in the value. They are compile-time constants, copied into each class that uses
 * them.
 */
package fensaza.log;

/**
 * Warn 로그 상수
 */
public interface HNLogWarn {
    /* 외부앱에서 호출 */
    final String GO_APP = "B2B_WarnGoToApp";
    /**
     * LOGIN, GO_APP, GO_STORE, CALL_LOCAL_API, the two CALL_API_GET constants, EXCEPTION and the
     * DOWNLOAD constants repeat HNLogDebug names, so implementing both interfaces needs qualified
     * names.
     */
    final String GO_STORE = "B2B_WarnGoToStore";
    /* 로컬 API 에러 */
    final String CALL_LOCAL_API = "B2B_API_WarnHybridCallApi";
    /* 로그인 */
    final String LOGIN = "B2B_API_Login";
    /* 강좌 불러오기 실패 */
    final String CALL_API_GET_COURSE_INFO = "B2B_API_WarnPlayCourseInfo";
    final String CALL_API_GET_IMAGINE_INFO = "B2B_API_WarnPlayImagineInfo";
    /* 서버 연결 */
    final String CONNECT_FAIL = "B2B_CONNECT_FAIL";
    /* 업로드 에러 */
    final String UPLOAD_COMMONV2_FAIL = "B2B_API_WarnUploadFailed";
    final String UPLOAD_FTP_FAIL = "B2B_API_WarnFtpUploadFailed";
    final String UPLOAD_TRANS_FAIL = "B2B_API_WarnTransUploadFailed";
    /* 웹뷰 로딩 에러 */
    final String WEBVIEW_LOADING = "B2B_WEBVIEW_LoadingFailed";
    /* 다운로드 에러 */
    final String DOWNLOAD_LOG_COURSE = "B2B_DOWNLOAD_WarnDownLogCourse";
    final String DOWNLOAD_LOG_MODULE = "B2B_DOWNLOAD_WarnDownLogModule";
    final String DOWNLOAD_LOG_IMAGINE = "B2B_DOWNLOAD_WarnDownLogImagine";
    final String DOWNLOAD_PLAY_FAIL = "B2B_DOWNPLAY_WarnDownPlayFail";
    /* 웹에서 플레이어 함수 콜 에러 */
    final String SHOW_HTML_ON_PLAYER = "B2B_WarnHtmlCalledOnPlayer";
    /* SNS 공유 에러 */
    final String SNS_SHARE_FAIL = "B2B_SNS_WarnShareFailed";
    /* 플레이어 에러 */
    final String EXCEPTION = "B2B_EXCEPTION_WarnDefaultException";
    final String EXCEPTION_ACTIVITY = "B2B_EXCEPTION_WarnActivityNotFound";
    /**
     * Not every value contains Warn; this one, CONNECT_FAIL, WEBVIEW_LOADING and LOGIN lack it.
     */
    final String EXCEPTION_CONTENT = "B2B_EXCEPTION_InflateException";
    final String EXCEPTION_DOWNLOAD_INDEX = "B2B_EXCEPTION_WarnIndexException";
    final String EXCEPTION_PARSE = "B2B_EXCEPTION_WarnParseData";
    final String EXCEPTION_JSON = "B2B_EXCEPTION_WarnJsonParse";
    final String EXCEPTION_IO = "B2B_EXCEPTION_WarnIO";
    final String EXCEPTION_CONNECT = "B2B_EXCEPTION_WarnConnException";
    final String EXCEPTION_PALYBACK = "B2B_EXCEPTION_WarnPlayBackException";
    final String EXCEPTION_PALYBACK_NOFILE = "B2B_EXCEPTION_WarnFileNotFoundPlaybackException";
    final String EXCEPTION_PLAYER_INTERNAL = "B2B_EXCEPTION_WarnPlayerInternalError";
    /* 진도 처리 */
    final String CHECK_PROGRESS = "B2B_PROGRESS_WarnPlayLogCalculate";
    final String SAVE_PROGRESS = "B2B_PROGRESS_WarnPlayLogSave";
    /* 진도 서버에 저장 */
    final String SYNC_PLAYER_COURSE = "B2B_PROGRESS_WarnPlayLogCourse";
    /**
     * Mirror HNLogDebug's SYNC_PLAY_LOG constants under different names, with Warn inserted after
     * B2B_PROGRESS_, for example B2B_PROGRESS_PlayLogCourse becomes
     * B2B_PROGRESS_WarnPlayLogCourse.
     */
    final String SYNC_PLAYER_MODULE = "B2B_PROGRESS_WarnPlayLogModule";
    final String SYNC_PLAYER_SAM_IMAGINE = "B2B_PROGRESS_WarnPlayLogSamImagine";
    final String SYNC_PLAYER_IMAGINE = "B2B_PROGRESS_WarnPlayLogImagine";
}
