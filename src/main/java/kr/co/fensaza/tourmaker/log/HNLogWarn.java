/*
 * Event name constants for warning-level logs.
 */
package kr.co.fensaza.tourmaker.log;

public interface HNLogWarn {
    String UPLOAD_COMMONV2_FAIL = "SAM_API_WarnUploadFailed";
    String UPLOAD_TRANS_FAIL = "SAM_API_WarnTransUploadFailed";
    /**
     * Sent by ApiResponseCallback for every reply that is not JSON.
     */
    String CALL_API_FAIL = "SAM_API_WarnFailed";
    /**
     * LogSendManager puts this in place of the event for network exceptions unless the event
     * contains PROGRESS.
     */
    String CONNECT_FAIL = "B2B_CONNECT_FAIL";
    String EXCEPTION = "SAM_EXCEPTION_WarnDefaultException";
    String EXCEPTION_ACTIVITY = "SAM_EXCEPTION_WarnActivityNotFound";
    String EXCEPTION_JSON = "SAM_EXCEPTION_WarnJsonParse";
    String EXCEPTION_IO = "SAM_EXCEPTION_WarnIO";
}
