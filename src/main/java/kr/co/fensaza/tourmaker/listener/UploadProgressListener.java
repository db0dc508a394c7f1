package kr.co.fensaza.tourmaker.listener;

import kr.co.fensaza.hnmobileframework.network.HNProgressListener;

/**
 * Description : 업로드 진행률을 나타내는 리스너
 */
public interface UploadProgressListener extends HNProgressListener {
	/**
	 * progress dialog 를 닫기 위함 
	 */
	abstract public void hideProgressDialog();
}
