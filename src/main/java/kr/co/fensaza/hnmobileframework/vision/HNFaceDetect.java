package kr.co.fensaza.hnmobileframework.vision;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 학습 분석용 얼굴 감지 뷰.
 * 카메라 얼굴 감지기(기기)는 이 빌드에 없으므로, 타이머가 도는 동안 감지된 얼굴이 없다고(onMissing) 알린다.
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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (eventListener != null) eventListener.onMissing();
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
        handler.postDelayed(tick, DETECT_INTERVAL_MS);
    }

    public void stopTimer() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void releaseCameraSource() {
        stopTimer();
        activity = null;
    }
}
