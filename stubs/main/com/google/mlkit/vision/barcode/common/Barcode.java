// Stand-in for ML Kit (com.google.mlkit.vision.barcode.common.Barcode): one decoded barcode.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** Text and product codes show as they are encoded. */
    public String getDisplayValue() {
        return rawValue;
    }
}
