/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.Detector), which is not served:
 * each camera frame, finds the things of its kind before the camera and hands them to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** what this detector sees of a thing before the camera, or null if it is not of its kind */
    protected abstract T find(Object thing);

    void receiveFrame(Object[] inFront) {
        SparseArray<T> items = new SparseArray<>();
        for (Object thing : inFront) {
            T item = find(thing);
            if (item != null) items.append(items.size(), item);
        }
        if (processor != null) processor.receiveDetections(new Detections<>(items));
    }

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }
}
