/*
 * Opens an Android camera by id, starts an NV21 preview into an off-screen SurfaceTexture, and
 * passes each preview frame to the native library, returning the buffer to the camera afterwards.
 * The expected order is open, then startPreview(sizeMode), then stopPreview or closeCamera.
 * isPreview gates frame delivery and is set only once startPreview completes. The static block
 * loads the native library when the class is first used.
 */
package com.drasarex.sdk.unity;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.drasarex.sdk.base.NativeInterface;
import com.drasarex.sdk.utils.HiARUtil;
import com.drasarex.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.List;

public class CameraDevice implements Camera.PreviewCallback {

	private Camera mCamera;
	private boolean isPreview = false;
	private SurfaceTexture surfaceTexture;
	private int previewWidth;
	private int previewHeight;

	public CameraDevice() {
		LogUtil.Logi("CameraDevice");
	}

	/**
	 * Frame-rate bookkeeping: timeCounter accumulates milliseconds, and once it reaches
	 * refreshTime (1000 ms) a rate is computed from frameCounter and the window resets.
	 */
	private long frameCounter = 0;
	private long timeCounter = 0;
	private long lastFramerate = 0;
	private long refreshTime = 1000;
	private long preTime = 0;

	static {
		NativeInterface.loadNativeLibrary();
	}

	private void CalculateFPS() {
		if (timeCounter < refreshTime) {
			timeCounter += (System.currentTimeMillis() - preTime);
			++frameCounter;
		} else {
			// timeCounter/1000 is integer division. Example: 30 frames over 1500 ms gives 30 / 1 =
			// 30.
			lastFramerate = (frameCounter / (timeCounter / 1000));
			frameCounter = 0;
			timeCounter = 0;
			preTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames are forwarded only while preview is active. With setPreviewCallbackWithBuffer,
		// the camera drops frames when no buffer is queued, which is why each buffer is handed
		// back here.
		if (isPreview && data != null) {
			NativeInterface.hiarObtainCameraImage(data, previewWidth, previewHeight);
			cam.addCallbackBuffer(data);
		}
	}

	/**
	 * Any camera already held is closed first, so reopening with another id works. If Camera.open
	 * throws, for example for a bad id or a camera in use, the exception is only logged and false
	 * is returned.
	 */
	public boolean open(int direction) {
		if (mCamera != null) {
			closeCamera();
		}
		if (mCamera == null) {
			try {
				mCamera = Camera.open(direction);
				LogUtil.Logi("open");
			} catch (Exception e) {
				LogUtil.Logi("open camera fail: " + e.toString());
			}

		}
		if (mCamera == null) {
			return false;
		}
		return true;

	}

	/**
	 * 开启预览
	 * @param sizeMode 摄像头预览尺寸模式
	 */
	public void startPreview(int sizeMode) {
		// Preview needs a target, but frames are read only through the callback. The one from an
		// earlier preview is released first.
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		surfaceTexture = new SurfaceTexture(1);
		if (mCamera != null) {
			try {
				final Camera.Parameters params = mCamera.getParameters();
				final List<Camera.Size> SupportedSizes = params.getSupportedPreviewSizes();
				// Asks HiARUtil for a size from the supported list, given a 16:9 ratio and
				// sizeMode. The width and height are kept because each callback must tell native
				// code the frame size.
				final Camera.Size previewSize = HiARUtil.getOptimalPreviewSize(SupportedSizes, 16, 9, sizeMode);
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
				params.setPreviewSize(previewWidth, previewHeight);
				params.setPreviewFormat(ImageFormat.NV21);
				// Continuous video focus is set only when the device lists it; otherwise the
				// default focus mode stays.
				final List<String> listFocusModes = mCamera.getParameters().getSupportedFocusModes();
				if (listFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				mCamera.setParameters(params);
				mCamera.setPreviewTexture(surfaceTexture);
                int pixelformat = params.getPreviewFormat();
                PixelFormat pixelinfo = new PixelFormat();
                PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);
                // Example: 1280x720 NV21 at 12 bits per pixel gives 1280*720*12/8 = 1,382,400
                // bytes per buffer.
                int bufSize = previewWidth * previewHeight * pixelinfo.bitsPerPixel / 8;
                LogUtil.Logi("Camera buffers will be " + previewWidth + "x" + previewHeight + "@" + pixelinfo.bitsPerPixel + "bpp, " + bufSize + "bytes.");
                // Five buffers are queued so the camera can fill one while others are still in
                // use.
                for (int i = 0; i < 5; ++i) {
                    mCamera.addCallbackBuffer(new byte[bufSize]);
                }
                LogUtil.Logi("setPreviewCallbackWithBuffer");
				mCamera.setPreviewCallbackWithBuffer(this);
				LogUtil.Logi("startPreview1");
				mCamera.startPreview();
				// isPreview and preTime are set only after startPreview returns. If any step above
				// throws, the exception is logged and isPreview keeps its old value.
				isPreview = true;
				preTime = System.currentTimeMillis();
				LogUtil.Logi("startPreview2");
			} catch (Exception e) {
				LogUtil.Logi("startPreview fail: " + e.toString());
			}

		}
	}

	/**
	 * Does nothing unless a preview is running. After stopping, it detaches the texture and the
	 * callback.
	 */
	public void stopPreview() {
		if (isPreview && mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.setPreviewTexture(null);
				mCamera.setPreviewCallbackWithBuffer(null);
				isPreview = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the preview, then releases the texture, then the camera. Each step checks its field,
	 * so a second call does nothing more.
	 */
	public void closeCamera() {

		if (isPreview) {
			stopPreview();
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

}
