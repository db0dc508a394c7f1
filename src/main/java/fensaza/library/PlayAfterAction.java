package fensaza.library;

/**
 * 플레이어 종료 후 웹뷰에서 할 일
 */
public enum PlayAfterAction {
	NONE,
	REFRESH,
	CALLBACK;

	public String callbackName;

	public String getCallbackName() {
		return callbackName;
	}

	public void setCallbackName(String callbackName) {
		this.callbackName = callbackName;
	}
}
