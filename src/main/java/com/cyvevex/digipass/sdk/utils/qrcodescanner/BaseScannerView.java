package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.Image;
import android.view.Surface;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Camera preview surface that decodes frames and reports to its listener. scanTypes bit 1 asks for
 * QR codes, bit 2 for image codes. Decoding is limited to a centred square framing rectangle.
 */
public abstract class BaseScannerView extends SurfaceView {

    /** Receives the single decoded result, or the failures of the scanner. */
    public interface ScannerListener {
        void onExceptionThrown(Exception e);

        void onScannedImage(String result, int scanType);
    }

    protected Activity activity;
    protected ScannerListener listener;
    protected boolean stopped;
    protected int scanTypes = 3;

    public BaseScannerView(Activity activity) {
        super(activity);
        this.activity = activity;
        if (activity instanceof ScannerListener) {
            listener = (ScannerListener) activity;
        }
    }

    /** Centred square of 3/4 of the shorter side. */
    protected Rect framingRect(int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Converts the framing rectangle of a YUV_420_888 image to RGB, 3 bytes a pixel. */
    protected void copyImageData(Image image, byte[] rgb) {
        Rect r = framingRect(image.getWidth(), image.getHeight());
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuf = planes[0].getBuffer(), uBuf = planes[1].getBuffer(), vBuf = planes[2].getBuffer();
        int yRow = planes[0].getRowStride(), uvRow = planes[1].getRowStride(), uvPixel = planes[1].getPixelStride();
        int o = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int lum = yBuf.get(y * yRow + x) & 0xFF;
                int uv = (y / 2) * uvRow + (x / 2) * uvPixel;
                int u = (uBuf.get(uv) & 0xFF) - 128;
                int v = (vBuf.get(uv) & 0xFF) - 128;
                rgb[o++] = clamp(lum + 1.402f * v);
                rgb[o++] = clamp(lum - 0.344f * u - 0.714f * v);
                rgb[o++] = clamp(lum + 1.772f * u);
            }
        }
    }

    private static byte clamp(float c) {
        return (byte) Math.max(0, Math.min(255, Math.round(c)));
    }

    /** Crops the luma plane to the framing rectangle. */
    protected byte[] prepareLumaData(byte[] luma, int width, int height, Rect r) {
        byte[] out = new byte[r.width() * r.height()];
        for (int y = 0; y < r.height(); y++) {
            System.arraycopy(luma, (r.top + y) * width + r.left, out, y * r.width(), r.width());
        }
        return out;
    }

    /** Ratio of the longer side to the shorter one. */
    protected float aspectRatio(int width, int height) {
        return width > height ? (float) width / height : (float) height / width;
    }

    /** The orientation of the device at rotation 0. */
    protected int getDeviceDefaultOrientation() {
        Configuration config = getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** Stops scanning and frees the camera. */
    protected abstract void release();
}
