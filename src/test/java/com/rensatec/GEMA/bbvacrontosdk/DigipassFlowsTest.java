/*
 * Exercises the app's Digipass controller and ImageScanner activity against DigipassSDK. State is
 * kept in the "myStorageCronto" shared preferences as Base64 text under "static" and "dynamic".
 * License activation must fail and store nothing. OTP generation must read both vectors and
 * replace the dynamic one. ImageScanner must start QRCodeScannerSDKActivity for a result and
 * answer with RESULT_OK and an "otp" extra in each case shown: a scan, a cancel and a refused
 * camera.
 */
package com.rensatec.GEMA.bbvacrontosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.cyvevex.digipass.sdk.DigipassSDK;
import com.cyvevex.digipass.sdk.DigipassSDKTest;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.rensatec.GEMA.bbvacrontosdk.controller.Digipass;
import com.rensatec.GEMA.bbvacrontosdk.controller.ImageScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DigipassFlowsTest {

    /** A license activation message (type 01) whose tag was not made with the app's secret. */
    private static final String LICENSE_MESSAGE = "010100" + "0102030405" + "1122334455667788" + "0000" + "0000000000000000";

    @Test
    public void licenseActivationWithThePlaceholderSecretEndsWithLicenseIncorrect() {
        Digipass digipass = new Digipass(RuntimeEnvironment.getApplication());
        // The SDK itself answers -4076 for this message with the controller's static vector. The
        // next line shows the controller returns an empty string for the same input.
        assertEquals(-4076, DigipassSDK.multiDeviceActivateLicense(
                DigipassSDK.parseSecureChannelMessage(LICENSE_MESSAGE).getMessage(), digipass.getSTATIC_VECTOR(), "device", (byte) 0, 0).getReturnCode());
        assertEquals("", digipass.performMultiDeviceActivationLicense("device", LICENSE_MESSAGE));
        // A failed activation leaves no static vector saved.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("myStorageCronto", 0).getString("static", null));
    }

    @Test
    public void otpFromTheStoredVectorsSavesTheNewDynamicVector() {
        Application app = RuntimeEnvironment.getApplication();
        String dv = Base64.encodeToString(DigipassSDKTest.dynamicVector(), 0);
        // Base64 flag 0 is DEFAULT, and commit() writes synchronously, so the controller finds
        // both vectors when it reads them.
        app.getSharedPreferences("myStorageCronto", 0).edit()
                .putString("static", Base64.encodeToString(DigipassSDKTest.staticVector(), 0)).putString("dynamic", dv).commit();
        String otp = new Digipass(app).generateOTP("device");
        assertTrue(otp, otp.matches("[0-9]{6}"));
        // A successful OTP stores an updated dynamic vector in place of the old one.
        assertNotEquals(dv, app.getSharedPreferences("myStorageCronto", 0).getString("dynamic", null));
    }

    private ActivityController<ImageScanner> start(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(app, ImageScanner.class).putExtra("serial_qr", "device");
        // setup() runs the activity to resumed. With the camera granted, the scanner is already
        // started by then, and the "serial_qr" extra names the device.
        return Robolectric.buildActivity(ImageScanner.class, intent).setup();
    }

    private static String otp(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Every outcome, including cancel and refused camera, comes back with RESULT_OK; only the
        // "otp" extra differs.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("otp");
    }

    @Test
    public void scannedImageCodeGivesTheSignatureJson() {
        ImageScanner activity = start(true).get();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeScannerSDKActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scanner result carries the message text as output_result and code type 2.
        Intent data = new Intent().putExtra("output_result", LICENSE_MESSAGE).putExtra("output_code_type", 2);
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, data);
        // No token is activated on this device, so the signature fields are empty.
        assertEquals("{\"otp\":\"\",\"title\":\"\",\"amount\":\"\",\"currency\":\"\"}", otp(activity));
    }

    @Test
    public void cancelledScanGivesEmptyOtp() {
        ImageScanner activity = start(true).get();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", otp(activity));
    }

    @Test
    public void refusedCameraGivesTwo() {
        ImageScanner activity = start(false).get();
        // Request code 101 with a denied camera ends the activity with otp "2".
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("2", otp(activity));
    }
}
