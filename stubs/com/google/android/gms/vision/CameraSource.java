/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.CameraSource), which is not served; the
 * camera is a device. What stands before each camera is set with putInFront; while started, every frame (30 fps,
 * on the main looper) hands it to the detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;
    private static final long FRAME_MS = 33;
    private static final Object[][] inFront = {{}, {}};

    /** places codes, faces or nothing before the camera facing that way */
    public static void putInFront(int facing, Object... things) {
        inFront[facing] = things;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int facing;
    private Detector<?> detector;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            detector.receiveFrame(inFront[facing]);
            if (running) handler.postDelayed(this, FRAME_MS);
        }
    };

    private CameraSource(Detector<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    public CameraSource start() throws IOException {
        if (detector == null) throw new IOException("camera source released");
        if (!running) handler.postDelayed(frame, FRAME_MS);
        running = true;
        return this;
    }

    public CameraSource start(SurfaceHolder preview) throws IOException {
        return start();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }

    public void release() {
        stop();
        if (detector != null) detector.release();
        detector = null;
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing);
        }
    }
}
