package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the scanner SDK's native decoder library (not served by any registry). QR codes are
 * decoded from the luma bytes through zxing; image codes are never found. Both return null when
 * nothing is decoded.
 */
public final class QRCodeScannerSDKJNIWrapper {

    private QRCodeScannerSDKJNIWrapper() {
    }

    public static String DecodeCrontoImage(byte[] rgb, int width, int height) {
        return null;
    }

    public static String DecodeQRImage(byte[] luma, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
