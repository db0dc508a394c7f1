/*
 * String tag constants, grouped by area: updates, external app calls, login, device registration,
 * downloads, API and script calls, progress sync, exceptions and player lifecycle. Interface
 * fields are implicitly public static final compile-time constants, so their values are copied
 * into each class that uses them, and a changed value only takes effect there once that class is
 * recompiled.
 */
package fensaza.log;

/**
 * 일반 Log 상수
 */
public interface HNLogDebug {
    /* 업데이트 체크 */
    final String APP_UPDATE = "B2B_Update";
    /* 외부앱에서 호출 */
    final String GO_APP = "B2B_GoToApp";
    /**
     * GO_APP and GO_STORE share their names with HNLogWarn constants but hold different strings. A
     * class implementing both interfaces must write HNLogDebug.GO_APP, or the bare name is
     * ambiguous and fails to compile.
     */
    final String GO_STORE = "B2B_GoToStore";
    /* 스킴 호출 */
    final String CALLED_SCHEME = "B2B_Schemes";
    /* 휴넷링크 */
    final String COMEIN_FENSAZA_LINK = "B2B_FensazaLink";
    /* 로그인 */
    final String LOGIN = "B2B_Login";
    /**
     * Values do not follow a fixed pattern from the names: LOGIN here is B2B_Login, while
     * HNLogWarn.LOGIN is B2B_API_Login, so match log lines by value.
     */
    final String LOGIN_FAIL = "B2B_LoginFail";
    /* 기기 인증/해제 */
    final String CALL_DEVICE_AUTH = "B2B_DEVICEREGIST_Success";
    final String CALL_DEVICE_AUTH_FAIL = "B2B_DEVICEREGIST_WarnCheckFailed";
    final String CALL_DEVICE_RELEASE = "B2B_DEVICEUNREGIST_Success";
    final String CALL_DEVICE_RELEASE_FAIL = "B2B_DEVICEUNREGIST_WarnCheckFailed";
    /* 다운로드 로그 */
    final String DOWNLOAD_LOG_COURSE = "B2B_DOWNLOAD_DownLogCourse";
    final String DOWNLOAD_LOG_MODULE = "B2B_DOWNLOAD_DownLogModule";
    final String DOWNLOAD_LOG_IMAGINE = "B2B_DOWNLOAD_DownLogImagine";
    final String DOWNLOAD_PLAY_FAIL = "B2B_DOWNPLAY_DownPlayFail";
    final String DELETE_DOWNFILE_COURSE = "B2B_DELETE_DelDownFileCourse";
    final String DELETE_DOWNFILE_IMAGINE = "B2B_DELETE_DelDownFileImagine";
    /* 강좌 호출 */
    final String CALL_API_GET_COURSE_INFO = "B2B_API_CallPlayCourseInfo";
    final String CALL_API_GET_IMAGINE_INFO = "B2B_API_CallPlayImagineInfo";
    /* 컨피그 호출 */
    final String CALL_API_GET_CONFIG = "B2B_API_CallConfigInfo";
    /* 로컬 API 호출 */
    final String CALL_LOCAL_API = "B2B_API_CallApiHybrid";
    /* 자바스크립트 콜 */
    final String CALL_FN_MOBILE_NEXT = "B2B_JAVASCRIPT_CallModuleNext";
    final String CALL_FN_BEFOUR_UPLOAD = "B2B_JAVASCRIPT_CallFnBeforeUnload";
    final String CALL_FN_PROGRESS_SAVE = "B2B_JAVASCRIPT_CallCeoWatchProgressSave";
    final String CALL_QRCODE_CALLBACK = "B2B_JAVASCRIPT_CallQrcodeResult";
    final String CALL_UPLOAD_CALLBACK = "B2B_JAVASCRIPT_CallUploadCallback";
    /**
     * Uses the SAM_ prefix instead of B2B_, so a filter on B2B_ misses it.
     */
    final String CALL_UPLOAD_TRANSCODING = "SAM_UPLOAD_TranscodingAws";
    final String PLAY_MOVE = "B2B_PLAY_PlaySuccess";
    final String CHROME_CONSOLE_LOG = "B2B_CHROME_ConsoleLog";
    final String PROFILE_WEB = "B2B_ProfileWeb";
    final String WEBVIEW_REFRESH = "B2B_WebViewRefresh";
    /* 진도 로그 */
    final String SYNC_PLAY_LOG_COURSE = "B2B_PROGRESS_PlayLogCourse";
    final String SYNC_PLAY_LOG_MODULE = "B2B_PROGRESS_PlayLogModule";
    final String SYNC_PLAY_LOG_SAM_IMAGINE = "B2B_PROGRESS_PlayLogSamImagine";
    final String SYNC_PLAY_LOG_IMAGINE = "B2B_PROGRESS_PlayLogImagine";
    final String SYNC_PLAY_LOG_OLDPLAYER = "B2B_PROGRESS_PlayLogOldPlayer";
    final String SAVE_PROGRESS_RETRY = "B2B_PROGRESS_PlayLogSaveRetry";
    /* 예외 처리 */
    final String EXCEPTION = "B2B_EXCEPTION_DebugException";
    /* 플레이어 라이프사이클 */
    final String PLAYER_BACKGROUND = "PlayerDidEnterBackground";
    /**
     * The player lifecycle tags carry no prefix at all.
     */
    final String PLAYER_FOREGROUND = "PlayerDidBecomeActive";
    final String PLAYER_TERMINATE = "PlayerDidTerminate";
}
