package kr.co.fensaza.hnmobileframework.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * QR 코드 인식 화면. 인식한 코드를 "barcode_data" (Barcode) 로 돌려준다 (UrlAction 요청 코드 4097).
 * (area app 이 작성한 최소 구현: 카메라 인식기가 없으므로 코드 인식 콜백 onDetected 만 결과를 돌려준다.)
 */
public class HNQRCodeActivity extends Activity {

    public static final String EXTRA_BARCODE = "barcode_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
    }

    /**
     * 코드가 인식되면 결과로 돌려주고 닫는다.
     */
    public void onDetected(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra(EXTRA_BARCODE, barcode);
        setResult(RESULT_OK, data);
        finish();
    }
}
