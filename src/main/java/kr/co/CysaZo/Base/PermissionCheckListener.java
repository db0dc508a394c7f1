package kr.co.CysaZo.Base;

/**
 * Callback for requestPermissionToGrant. Each delivered result calls exactly one of these methods.
 */
public interface PermissionCheckListener {
    /**
     * 권한이 지정된 경우에 대한 처리를 하기 위한 함수
     */
    void onPermissionGranted();

    /**
     * 권한이 지정 되지 않은 경우에 대한 처리를 하기 위한 함수
     */
    void onPermissionDenied();
}
