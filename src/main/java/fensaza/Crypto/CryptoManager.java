package fensaza.Crypto;

import android.content.Context;

import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;

/**
 * MLC_LOGIN 에 저장된 (kr.co.CysaZo.Crypto.CryptoManager 로 암호화된) 값 복호화
 */
public class CryptoManager {
	public Context context;

	public CryptoManager(Context context) {
		this.context = context;
	}

	public String Decrypt(String value) {
		return CryptoUtil.Decrypt(context, value);
	}
}
