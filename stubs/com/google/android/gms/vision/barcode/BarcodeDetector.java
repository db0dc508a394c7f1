/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.barcode.BarcodeDetector), which is not
 * served: finds the codes before the camera whose format is among those asked for (all by default).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected Barcode find(Object thing) {
        if (!(thing instanceof Barcode)) return null;
        Barcode code = (Barcode) thing;
        return formats == Barcode.ALL_FORMATS || (code.format & formats) != 0 ? code : null;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
