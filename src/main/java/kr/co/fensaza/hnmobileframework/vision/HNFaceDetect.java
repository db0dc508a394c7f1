package kr.co.fensaza.hnmobileframework.vision;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;

/**
 * 학습 분석용 얼굴 감지 뷰.
 * 타이머가 도는 동안 전면 카메라로 얼굴을 감지해, 간격마다 보이는 얼굴(onDetectFace) 또는 얼굴 없음(onMissing)을 알리고 onSendingLog 를 부른다.
 */
public class HNFaceDetect extends View {
    public static final long DETECT_INTERVAL_MS = 10000L;

    public interface EventListener {
        void onDetectFace(float leftOpenProb, float rightOpenProb, float smilingProb, int research);

        void onMissing();

        void onSendingLog();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private EventListener eventListener;
    private boolean running;
    private CameraSource cameraSource;
    private Face face;
    // onDetectFace 의 마지막 인자(research)로 넘기는 값: 마지막 프레임에서 찾은 얼굴 수
    private int faceCount;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (eventListener != null) {
                if (face != null) {
                    eventListener.onDetectFace(face.getIsLeftEyeOpenProbability(), face.getIsRightEyeOpenProbability(), face.getIsSmilingProbability(), faceCount);
                } else {
                    eventListener.onMissing();
                }
                eventListener.onSendingLog();
            }
            handler.postDelayed(this, DETECT_INTERVAL_MS);
        }
    };

    public HNFaceDetect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void startTimer() {
        if (running) return;
        running = true;
        try {
            getCameraSource().start();
        } catch (IOException e) {
            Log.e("HNFaceDetect", "camera start failed", e);
        }
        handler.postDelayed(tick, DETECT_INTERVAL_MS);
    }

    private CameraSource getCameraSource() {
        if (cameraSource == null) {
            FaceDetector detector = new FaceDetector.Builder(getContext()).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
            detector.setProcessor(new Detector.Processor<Face>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Face> detections) {
                    SparseArray<Face> faces = detections.getDetectedItems();
                    faceCount = faces.size();
                    face = faceCount > 0 ? faces.valueAt(0) : null;
                }
            });
            cameraSource = new CameraSource.Builder(getContext(), detector).setFacing(CameraSource.CAMERA_FACING_FRONT).build();
        }
        return cameraSource;
    }

    public void stopTimer() {
        running = false;
        handler.removeCallbacks(tick);
        if (cameraSource != null) cameraSource.stop();
    }

    public void releaseCameraSource() {
        stopTimer();
        if (cameraSource != null) cameraSource.release();
        cameraSource = null;
        activity = null;
    }
}
