/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.face.FaceDetector), which is not served:
 * finds the faces before the camera; their eye and smile probabilities only with ALL_CLASSIFICATIONS.
 */
package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class FaceDetector extends Detector<Face> {
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;

    private final int classificationType;

    private FaceDetector(int classificationType) {
        this.classificationType = classificationType;
    }

    @Override
    protected Face find(Object thing) {
        if (!(thing instanceof Face)) return null;
        if (classificationType == ALL_CLASSIFICATIONS) return (Face) thing;
        return new Face(Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY);
    }

    public static class Builder {
        private int classificationType = NO_CLASSIFICATIONS;

        public Builder(Context context) {
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(classificationType);
        }
    }
}
