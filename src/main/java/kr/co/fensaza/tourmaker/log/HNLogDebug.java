/*
 * Event name constants for debug-level logs; ApiResponseCallback picks the add, modify, delete and
 * sort names from the request URL.
 */
package kr.co.fensaza.tourmaker.log;

public interface HNLogDebug {
    String CALL_UPLOAD_TRANSCODING = "SAM_UPLOAD_Transcoding";
    String CALL_API_YOUTUBE = "SAM_API_Youtube";
    String CALL_API_CONTENTS = "SAM_API_Contents";
    String CALL_API_ADD = "SAM_API_Add";
    String CALL_API_MOD = "SAM_API_Mod";
    String CALL_API_DEL = "SAM_API_Del";
    /**
     * Chosen for URLs containing both Mod and Order, ahead of the plain Mod event.
     */
    String CALL_API_SORT = "SAM_API_Sort";
    String ENTER_VIEW = "SAM_EnterView";
    String MEMORY_IMAGE_CACHE = "SAM_MEMORY_CacheSize";

    String PROFILE_API = "B2B_PROFILE_TimeStampApi";
    String PROFILE_WEB = "B2B_PROFILE_TimeStampWeb";
}
