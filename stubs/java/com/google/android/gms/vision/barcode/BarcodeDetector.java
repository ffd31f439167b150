// Stand-in for Google Play services vision's BarcodeDetector (not in the build; the real one needs
// Play services on a device): only the members this program calls. Decoding is done by zxing,
// which finds every code in a frame.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Play services barcode detector by running zxing over a frame: the builder's
 * format bits become zxing hints, detect turns the frame into luminance data, decodes every code
 * it finds and maps each result to a Barcode keyed 0, 1, 2 in order found.
 */
public final class BarcodeDetector extends Detector<Barcode> {

    private static final int[] FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODABAR,
            Barcode.EAN_13, Barcode.EAN_8, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E, Barcode.PDF417};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODABAR, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // 0 (nothing set) reads every format
        if (formats != 0) {
            List<BarcodeFormat> wanted = new ArrayList<>();
            // Only these nine formats are mapped, so any other format bit the library accepts is
            // dropped here.
            for (int i = 0; i < FORMATS.length; i++) {
                if ((formats & FORMATS[i]) != 0) {
                    wanted.add(ZXING_FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        }
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        LuminanceSource source = luminance(frame);
        if (source == null) {
            return barcodes;
        }
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (int i = 0; i < results.length; i++) {
            barcodes.append(i, toBarcode(results[i]));
        }
        return barcodes;
    }

    private static LuminanceSource luminance(Frame frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, pixels);
        }
        ByteBuffer data = frame.getGrayscaleImageData();
        if (data == null) {
            return null;
        }
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return new PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false);
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.valueFormat = valueFormat(result);
        ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
        // Here these are zxing's result points, whose count varies by format, not the library's
        // four corners.
        barcode.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            barcode.cornerPoints[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
        }
        return barcode;
    }

    private static int valueFormat(Result result) {
        switch (ResultParser.parseResult(result).getType()) {
            case ADDRESSBOOK: return 1;
            case EMAIL_ADDRESS: return 2;
            case ISBN: return 3;
            case TEL: return 4;
            case PRODUCT: return 5;
            case SMS: return 6;
            case URI: return 8;
            case WIFI: return 9;
            case GEO: return 10;
            case CALENDAR: return 11;
            default: return 7;
        }
    }

    public static class Builder {

        private int formats;

        /**
         * The context is ignored in this stub.
         */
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
