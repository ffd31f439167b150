package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.ScannerOverlay;

/**
 * Full-screen scanner. Extras: "extra_vibrate" (boolean), "extra_code_type" (bit 1 QR, bit 2 image
 * code), "extra_scanner_overlay" (boolean). Answers RESULT_OK with "output_result" and
 * "output_code_type" (1 QR, 2 image code), RESULT_CANCELED on back, or RESULT_ERROR with the
 * QRCodeScannerSDKException in "output_exception".
 */
public class QRCodeScannerSDKActivity extends Activity implements BaseScannerView.ScannerListener {

    public static final String EXTRA_VIBRATE = "extra_vibrate";
    public static final String EXTRA_CODE_TYPE = "extra_code_type";
    public static final String EXTRA_SCANNER_OVERLAY = "extra_scanner_overlay";
    public static final String OUTPUT_RESULT = "output_result";
    public static final String OUTPUT_CODE_TYPE = "output_code_type";
    public static final String OUTPUT_EXCEPTION = "output_exception";
    public static final int RESULT_ERROR = 2;

    private Camera2ScannerView scannerView;
    private boolean vibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        vibrate = intent.getBooleanExtra(EXTRA_VIBRATE, false);
        FrameLayout root = new FrameLayout(this);
        scannerView = new Camera2ScannerView(this);
        scannerView.scanTypes = intent.getIntExtra(EXTRA_CODE_TYPE, 3);
        root.addView(scannerView);
        if (intent.getBooleanExtra(EXTRA_SCANNER_OVERLAY, false)) {
            root.addView(new ScannerOverlay(this, Color.argb(150, 0, 0, 0)));
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        scannerView.release();
        super.onDestroy();
    }

    @Override
    public void onScannedImage(String result, int scanType) {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        Intent data = new Intent();
        data.putExtra(OUTPUT_RESULT, result);
        data.putExtra(OUTPUT_CODE_TYPE, scanType);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onExceptionThrown(Exception e) {
        Intent data = new Intent();
        data.putExtra(OUTPUT_EXCEPTION, e instanceof QRCodeScannerSDKException ? e : new QRCodeScannerSDKException(-4500));
        setResult(RESULT_ERROR, data);
        finish();
    }
}
