/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.face.Face), which is not served:
 * a face with the probabilities that its eyes are open and that it smiles.
 */
package com.google.android.gms.vision.face;

public class Face {
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final float leftEyeOpen;
    private final float rightEyeOpen;
    private final float smiling;

    public Face(float isLeftEyeOpenProbability, float isRightEyeOpenProbability, float isSmilingProbability) {
        this.leftEyeOpen = isLeftEyeOpenProbability;
        this.rightEyeOpen = isRightEyeOpenProbability;
        this.smiling = isSmilingProbability;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }
}
