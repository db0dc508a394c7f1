package kr.co.fensaza.hnmobileframework.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import kr.co.fensaza.hnmobileframework.R;

/**
 * QR 코드 인식 화면. 카메라 미리보기에서 처음 인식한 QR 코드를 "barcode_data" (Barcode) 로 돌려준다 (UrlAction 요청 코드 4097).
 */
public class HNQRCodeActivity extends Activity {

    public static final String EXTRA_BARCODE = "barcode_data";

    private SurfaceView cameraView;
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hn_qrcode_activity);
        setResult(RESULT_CANCELED);
        cameraView = findViewById(R.id.cameraView);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0 && !isFinishing()) {
                    onDetected(barcodes.valueAt(0));
                }
            }
        });
        cameraSource = new CameraSource.Builder(this, barcodeDetector).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            cameraSource.start(cameraView.getHolder());
        } catch (IOException | SecurityException e) {
            Log.e("HNQRCodeActivity", "camera start failed", e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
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
