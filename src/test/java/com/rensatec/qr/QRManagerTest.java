/*
 * Tests QRManager's two entry points by starting, by hand, the activity each one launches and
 * reading that activity's result. fromImage passes a base64 PNG, drawn by qrPng from ZXing-encoded
 * codes, to FromImageActivity. scan starts ScannerActivity, whose camera preview is fed a
 * synthetic NV21 frame from nv21. The scanner test registers a back-facing camera, fires the
 * surface callbacks so the camera source starts, and pushes the frame through the shadow camera's
 * preview callback. It then polls for the activity result.
 */
package com.rensatec.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensatec.qr.command.params.FromImageParams;
import com.rensatec.qr.command.params.ScanParams;
import com.rensatec.qr.qreader.FromImageActivity;
import com.rensatec.qr.qreader.ScannerActivity;
import com.rensatec.qr.qreader.views.CameraSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QRManagerTest {

    /**
     * Width and height in pixels of each drawn code; qrPng also sizes the whole image from it.
     */
    private static final int SIDE = 200;

    /** A PNG, base64, of the payloads as QR codes side by side on white. */
    private static String qrPng(String... payloads) throws Exception {
        // The image is one SIDE wider than its codes, so two payloads give 600 by 200 and no
        // payloads still give a blank 200 by 200 image.
        BufferedImage image = new BufferedImage(payloads.length * SIDE + SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < SIDE; y++) {
                // Every pixel starts white; afterwards only the dark modules of each code are set
                // to black.
                image.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < payloads.length; i++) {
            BitMatrix code = new QRCodeWriter().encode(payloads[i], BarcodeFormat.QR_CODE, SIDE, SIDE);
            for (int x = 0; x < SIDE; x++) {
                for (int y = 0; y < SIDE; y++) {
                    if (code.get(x, y)) {
                        // Code i starts at x offset i * SIDE, so the codes sit side by side
                        // without overlapping.
                        image.setRGB(i * SIDE + x, y, 0);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * Calls fromImage from a host activity and checks that the started intent carries request code
     * 7 from the params. It then creates FromImageActivity from that intent and returns its shadow
     * so the result code and data can be read.
     */
    private static ShadowActivity fromImage(String base64) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new QRManager().fromImage(host, new FromImageParams("QR", base64, 7));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return shadowOf(Robolectric.buildActivity(FromImageActivity.class, started.intent).create().get());
    }

    @Test
    public void fromImageReturnsThePayloadAndFormatOfTheCode() throws Exception {
        ShadowActivity result = fromImage(qrPng("hello qr"));

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals("hello qr", data.getStringExtra("payload"));
        assertEquals(7, data.getIntExtra("barcodeformat", -1)); // TEXT
        // The request code from the params also comes back in the result data.
        assertEquals(7, data.getIntExtra("request_code", -1));
    }

    @Test
    public void anImageWithNoCodeOrTwoCodesIsCanceled() throws Exception {
        // Both a blank image and an image holding two codes end with a canceled result.
        assertEquals(Activity.RESULT_CANCELED, fromImage(qrPng()).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, fromImage(qrPng("one", "two")).getResultCode());
    }

    @Test
    public void scanReturnsThePayloadTheCameraSees() throws Exception {
        // Registers a back-facing camera at id 0 so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new QRManager().scan(host, new ScanParams("QR", false, true, null));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // scan starts the scanner with request code 1200.
        assertEquals(1200, started.requestCode);

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        // The preview's first child is the SurfaceView. Its holder's callbacks are invoked here
        // with the surface as created, letting the camera source start.
        SurfaceView surface = (SurfaceView) scanner.getPreview().getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The opened Camera sits in CameraSource's private camera field, read by reflection to
        // reach its shadow.
        Field cameraField = CameraSource.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scanner.getCameraSource());
        // The frame is sized from the preview size the camera source chose, so its byte count
        // matches that preview.
        shadowOf(camera).invokePreviewCallback(nv21("seen by the camera", scanner.getCameraSource().getPreviewSize()));

        ShadowActivity result = shadowOf(scanner);
        // The result is polled every 100 ms for up to 100 tries, about 10 seconds, because
        // detection may complete off the test thread.
        for (int i = 0; i < 100 && result.getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(100);
        }
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("seen by the camera", result.getResultIntent().getStringExtra("payload"));
    }

    /** An NV21 preview frame showing a QR code. */
    private static byte[] nv21(String payload, Camera.Size size) throws Exception {
        // The code fills a square with the shorter preview side at the frame's top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full Y plane followed by interleaved VU at quarter resolution, so it needs
        // width*height*3/2 bytes; 640 by 480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the VU bytes carry no colour; the Y plane is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luma 0 for dark modules and 255 elsewhere, including the area outside the
                // square.
                frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
