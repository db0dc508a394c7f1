/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView): only the crop shape the callers pass. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
