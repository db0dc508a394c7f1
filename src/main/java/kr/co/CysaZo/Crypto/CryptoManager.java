package kr.co.CysaZo.Crypto;

import android.content.Context;

import kr.co.CysaZo.SQLite.LoginModel;
import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;

/**
 * 로그인 정보 암호화 (기존 방식, CryptoUtil.Encrypt/Decrypt 와 같은 암호)
 */
@Deprecated
public class CryptoManager {

	public static String Encrypt(Context context, String value) {
		return CryptoUtil.Encrypt(context, value);
	}

	public static String Decrypt(Context context, String value) {
		return CryptoUtil.Decrypt(context, value);
	}

	// 아이디, 비밀번호만 암호화되어 저장되므로 모델에서 바로 복호화
	public static LoginModel Decrypt(Context context, LoginModel model) {
		if (model != null) {
			model.id = Decrypt(context, model.id);
			model.pwd = Decrypt(context, model.pwd);
		}
		return model;
	}
}
