/*
 * Drives a back-facing camera through the camera2 API and feeds its frames to native barcode
 * decoders until one decode succeeds. Surface callbacks pick the camera and build the ImageReader,
 * then open the device; the device callback creates a session on the preview surface and the
 * reader, and the session callback starts a repeating preview request. Camera callbacks and new
 * images arrive on a background handler thread, while each decode is posted to the view's UI
 * thread, one frame at a time. cameraLock is held from openCamera until the device callback
 * answers, and release() takes it too, so teardown does not overlap a pending open. The first
 * decoded result sets stopped and goes to the listener.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2ScannerView extends BaseScannerView {

	/**
	 * Static, so it is shared by every instance: it is true from the moment a decode is posted
	 * until that decode's runnable finishes, and frames arriving meanwhile are discarded.
	 */
	private static boolean processing = false;

	private String cameraId;
	private CameraDevice cameraDevice;
	private ImageReader imageReader;
	private CameraCaptureSession captureSession;
	private HandlerThread backgroundThread;
	private Handler backgroundHandler;
	/**
	 * One permit, held from openCamera until the device callback reports opened, disconnected or
	 * error; release() also holds it while tearing down.
	 */
	private Semaphore cameraLock = new Semaphore(1);

	public Camera2ScannerView(Activity activity) {
		super(activity);

		try {
			CameraManager manager = (CameraManager) this.activity.getSystemService(Context.CAMERA_SERVICE);

			getHolder().addCallback(surfaceCallback);

			// Camera, session and reader callbacks all run on this thread's looper; the session's
			// onClosed quits it.
			backgroundThread = new HandlerThread("background");
			backgroundThread.start();
			backgroundHandler = new Handler(backgroundThread.getLooper());
		} catch (Exception e) {
			if (listener != null)
				listener.onExceptionThrown(e);
		}
	}

	final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			holder.removeCallback(surfaceCallback);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Clearing the id makes the next surfaceChanged choose the camera again and build a
			// new ImageReader.
			cameraId = null;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (stopped)
				return;

			try {
				CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
				// On this pass the camera is only chosen and the reader sized; the method returns
				// before opening it, so the device is opened on a later surfaceChanged call with
				// cameraId already set.
				if (cameraId == null) {
                    for (String id : manager.getCameraIdList()) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                            cameraId = id;
                            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            Size previewSize = chooseOptimalSize(holder, map.getOutputSizes(SurfaceHolder.class));

                            // YUV_420_888 frames with at most 3 held at once; the QR path reads
                            // the Y plane of these.
                            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
                            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
                            // Sets the preview surface buffer to the same size as the reader's
                            // frames.
                            getHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());
                            return;
                        }
                    }
                    if (cameraId == null)
                        listener.onExceptionThrown(new QRCodeScannerSDKException(-4502));
				}

				if (cameraDevice == null && !stopped) {
					// Waits up to 2.5 s for the lock; if an open or release still holds it, this
					// call gives up and the camera stays closed until the next surfaceChanged.
					if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
						return;
					try {
						manager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
					} catch (Exception e) {
						// If openCamera throws, no device callback will release the lock, so it is
						// released here before rethrowing.
						cameraLock.release();
						throw e;
					}
				}
			} catch (CameraAccessException e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			} catch (Exception e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			}
		}
	};

	final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			// Releasing first lets release() proceed even if the session creation below fails.
			cameraLock.release();
			try {
				cameraDevice = camera;
				// Both surfaces must be in the session so the repeating request in onConfigured
				// can target them.
				camera.createCaptureSession(Arrays.asList(getHolder().getSurface(), imageReader.getSurface()), sessionStateCallback, backgroundHandler);
			} catch (CameraAccessException e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			} catch (Exception e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			cameraLock.release();
			if (listener != null)
				listener.onExceptionThrown(new QRCodeScannerSDKException(-4502));
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			cameraLock.release();
			if (listener != null)
				listener.onExceptionThrown(new QRCodeScannerSDKException(-4502));
		}
	};

	final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
		@Override
		public void onConfigured(CameraCaptureSession session) {
			try {
				captureSession = session;
				SurfaceHolder h = getHolder();
				if (h != null) {
					// One preview-template request aimed at both the screen and the reader,
					// repeated so each frame also reaches the image listener.
					CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
					builder.addTarget(h.getSurface());
					builder.addTarget(imageReader.getSurface());
					setAndLockCameraOrientation(builder);
					session.setRepeatingRequest(builder.build(), null, backgroundHandler);
				} else if (listener != null)
					listener.onExceptionThrown(new QRCodeScannerSDKException(-4500));
			} catch (CameraAccessException e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			} catch (Exception e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			}
		}

		@Override
		public void onClosed(CameraCaptureSession session) {
			// Cleared so release() does not close a session that has already closed.
			captureSession = null;
			// The background thread is stopped before the reader closes. It is joined only when
			// this callback runs on another thread, since a thread cannot join itself.
			backgroundThread.quitSafely();
			if (Thread.currentThread() != backgroundThread) {
				try {
					backgroundThread.join();
				} catch (InterruptedException e) {
					if (listener != null)
						listener.onExceptionThrown(e);
				}
			}
			if (imageReader != null)
				imageReader.close();
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			if (listener != null)
				listener.onExceptionThrown(new QRCodeScannerSDKException(-4502));
		}
	};

	final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(final ImageReader reader) {
			try {
				// While a decode is pending, the newest frame is taken and closed at once so the
				// reader's three-image queue keeps draining.
				if (processing) {
					Image image = reader.acquireLatestImage();
					if (image != null)
						image.close();
					return;
				}

				processing = true;

				// Decoding runs on the UI thread through View.post, not on the background thread
				// that delivered the image.
				post(new Runnable() {
					@Override
					public void run() {
						int scanType = -1;
						String result = null;
						Image image = null;
						try {
							// stopped is rechecked here because the view may have been released
							// between posting and running.
							synchronized (Camera2ScannerView.this) {
								if (!stopped) {
									image = reader.acquireLatestImage();
									if (image != null) {
										int width = image.getWidth();
										int height = image.getHeight();
										// Bit 2 of scanTypes selects the Cronto decoder, tried
										// first on the framing rectangle at 3 bytes per pixel; a
										// 400x300 rectangle needs 360000 bytes.
										if ((scanTypes & 2) == 2) {
											Rect r = framingRect(width, height);
											byte[] imageData = new byte[r.width() * 3 * r.height()];
											copyImageData(image, imageData);
											result = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(imageData,
													r.width(), r.height());

											if (result != null)
												scanType = 2;
										}

										// Bit 1 selects QR, tried only when Cronto gave no result;
										// it uses the Y plane alone at one byte per pixel, so
										// 640x480 gives 307200 bytes.
										if ((result == null) && ((scanTypes & 1) == 1)) {
											int size = width * height;
											byte[] buffer = new byte[size];
											Image.Plane plane = image.getPlanes()[0];
											ByteBuffer byteBuffer = plane.getBuffer();
											int rowStride = plane.getRowStride();
											// Rows are copied one by one, skipping row padding.
											// The copy is capped at the bytes left, so a plane
											// shorter than width*height leaves the rest of the
											// buffer zero.
											for (int row = 0; row < height; row++) {
												if (row * rowStride >= byteBuffer.limit())
													break;
												byteBuffer.position(row * rowStride);
												byteBuffer.get(buffer, row * width, Math.min(width, byteBuffer.remaining()));
											}
											Rect r = framingRect(width, height);
											buffer = prepareLumaData(buffer, width, height, r);
											// Decoded at the framing rectangle's dimensions, the
											// same rectangle the Cronto path uses.
											result = QRCodeScannerSDKJNIWrapper.DecodeQRImage(buffer, r.width(), r.height());

											if (result != null)
												scanType = 1;
										}
									}
								}
							}

							// Setting stopped before calling the listener makes later runnables
							// skip decoding, so only the first result is reported.
							if (!stopped && (result != null)) {
								stopped = true;
								listener.onScannedImage(result, scanType);
							}
						} catch (Exception e) {
							if (listener != null)
								listener.onExceptionThrown(e);
						}
						
						// The image and the processing flag are released even after an exception,
						// so the next frame can be decoded.
						if (image != null)
							image.close();
						
						processing = false;
					}
				});
			} catch (Exception e) {
				if (listener != null)
					listener.onExceptionThrown(e);
			}
		}
	};

	/**
	 * Sizes are sorted by area ascending; bestR tracks any size of at least 76800 pixels and at
	 * most 1280 wide, bestP one that is also at least 640 wide. The tolerance 0.01*i grows with
	 * the index, so larger sizes replace earlier ones even when slightly worse in ratio: at i=10 a
	 * diff of 0.08 still beats a recorded 0.0. bestR defaults to the largest size if none qualify.
	 */
	private Size chooseOptimalSize(SurfaceHolder holder, Size[] choices) {
		// Prefer sizes whose aspect ratio is closest to the surface frame's
		Rect currentFrame = holder.getSurfaceFrame();
		float aspect = aspectRatio(currentFrame.width(), currentFrame.height());

		// Arrays.asList is backed by choices, so the sort reorders that array too.
		List<Size> sizes = Arrays.asList(choices);
		Collections.sort(sizes, new Comparator<Size>() {
			@Override
			public int compare(Size a, Size b) {
				return compareSizes(a, b);
			}

			public int compareSizes(Size a, Size b) {
				return a.getHeight() * a.getWidth() - b.getHeight() * b.getWidth();
			}
		});

		Size bestR = sizes.get(sizes.size() - 1);
		float bestRDiff = 1024;

		Size bestP = null;
		float bestPDiff = 1024;

		for (int i = 0; i < sizes.size(); i++) {
			Size s = sizes.get(i);
			long res = s.getWidth() * s.getHeight();
			float ratio = aspectRatio(s.getWidth(), s.getHeight());
			float diff = Math.abs(ratio - aspect);

			if (res >= 76800 && s.getWidth() <= 1280 && diff <= bestRDiff + 0.01F * i) {
				bestR = s;
				bestRDiff = diff;
			}

			if (res >= 76800 && s.getWidth() <= 1280 && s.getWidth() >= 640 && diff <= bestPDiff + 0.01F * i) {
				bestP = s;
				bestPDiff = diff;
			}
		}

		// bestR wins only when no size is at least 640 wide or its ratio is over 0.3 closer:
		// bestRDiff 0.0 against bestPDiff 0.35 returns bestR, against 0.25 returns bestP.
		if (bestP == null || bestRDiff + 0.3F < bestPDiff)
			return bestR;
		else
			return bestP;
	}

    /**
     * Waits without limit for cameraLock so a pending openCamera is answered first; stopped is set
     * before anything closes, so pending decodes and surfaceChanged calls do nothing. The listener
     * is cleared last, so callbacks after this report nothing.
     */
    @Override
	protected void release() {
		try {
			cameraLock.acquire();
			stopped = true;
			if (cameraDevice != null) {
				cameraDevice.close();
				cameraDevice = null;
			}
			if (captureSession != null) {
				captureSession.close();
				captureSession = null;
			}
			if (getHolder() != null)
				getHolder().setFixedSize(0, 0);
			if (imageReader != null) {
				imageReader.close();
				imageReader = null;
			}
			listener = null;
		} catch (Exception e) {
			if (listener != null)
				listener.onExceptionThrown(e);
		} finally {
			cameraLock.release();
		}
	}

	/**
	 * Locks the activity to its current screen orientation and sets the capture rotation to sensor
	 * angle minus display angle: sensor 90 on a display at 270 gives (90 - 270 + 360) % 360 = 180.
	 */
	private void setAndLockCameraOrientation(CaptureRequest.Builder builder) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displayRotation = display.getRotation();

		int defaultOrientation = getDeviceDefaultOrientation();
		// The natural orientation decides the mapping: on a natural-landscape device ROTATION_90
		// means reverse portrait, on a natural-portrait one it means landscape.
		boolean defaultLandscape = defaultOrientation == Configuration.ORIENTATION_LANDSCAPE;
		int screenOrientation, displayDegrees;
		try {
			if (cameraId != null) {
				CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
				int sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
				switch (displayRotation) {
					case Surface.ROTATION_0:
						screenOrientation = defaultLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						displayDegrees = 0;
						break;
					case Surface.ROTATION_90:
						screenOrientation = defaultLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						displayDegrees = 90;
						break;
					case Surface.ROTATION_180:
						screenOrientation = defaultLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						displayDegrees = 180;
						break;
					case Surface.ROTATION_270:
						screenOrientation = defaultLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						displayDegrees = 270;
						break;
					default:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						displayDegrees = 0;
						break;
				}
				// Requesting the orientation just computed stops the display from rotating, so the
				// rotation set below stays matched to it.
				activity.setRequestedOrientation(screenOrientation);
				int rotation = (sensor - displayDegrees + 360) % 360;
				builder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
			}
		} catch (CameraAccessException e) {
			if (listener != null)
				listener.onExceptionThrown(e);
		}
	}
}
