// Stand-in for ML Kit (com.google.mlkit.vision.barcode.BarcodeScanner): ML Kit's native models are not here,
// so every barcode in the frame is decoded by ZXing (all its formats).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    BarcodeScanner() {}

    /**
     * Decoding runs on the calling thread and the Task returned is already complete, unlike ML
     * Kit, whose process works in the background and completes its Task later.
     */
    public Task<List<Barcode>> process(InputImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(image.getLuminance(), w, h, 0, 0, w, h, false)));
        try {
            List<Barcode> barcodes = new ArrayList<>();
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, HINTS)) {
                barcodes.add(new Barcode(result.getText()));
            }
            return Tasks.forResult(barcodes);
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
