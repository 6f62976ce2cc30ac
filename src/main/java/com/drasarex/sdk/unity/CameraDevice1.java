/*
 * A second camera wrapper driven by settable fields: cameraDirection is the id passed to
 * Camera.open, deviceMode picks the preview size mode, and cameraPosition is only stored and
 * returned. The expected order is openCamera (or restartCamera) with a caller-supplied
 * SurfaceTexture, then startPreview, then stopPreview, which also releases the camera. While
 * isPreviewStart is true, each frame goes to the native library with the width and height the
 * camera reported. FindFrontCamera and FindBackCamera scan camera ids by facing.
 */
package com.drasarex.sdk.unity;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.drasarex.sdk.base.NativeInterface;
import com.drasarex.sdk.utils.HiARUtil;
import com.drasarex.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.List;

public class CameraDevice1 implements Camera.PreviewCallback {
	private static final String TAG = "HiARSDK";
	public boolean isPreviewStart;
    private int mWidth=0;
    private int mHeight=0;

	static {
		NativeInterface.loadNativeLibrary();
	}
	
	/**
	 * 记录摄像头硬件位置
	 */
	private int cameraPosition = 1;

	/**
	 * 获取摄像头硬件位置
	 */
	public int getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * 设置摄像头硬件位置
	 */
	public void setCameraPosition(int cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	private Camera camera;

	/**
	 * 记录摄像头方向
	 */
	public int cameraDirection = 0;

	public void setCameraDirection(int cameraDirection) {
		this.cameraDirection = cameraDirection;
	}

	public int getCameraDirection() {
		return cameraDirection;
	}

	/**
	 * 记录摄像头显示模式
	 */
	public int deviceMode = 1;

	public int getDeviceMode() {
		return deviceMode;
	}

	public void setDeviceMode(int deviceMode) {
		this.deviceMode = deviceMode;
	}

	/**
	 * Detaches, stops and releases any held camera before opening again, so a new cameraDirection
	 * or texture takes effect.
	 */
	public boolean restartCamera(SurfaceTexture holder) {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		return openCamera(holder);
	}

	public boolean openCamera(SurfaceTexture holder) {
		// A camera that is already open is reused; only the texture and the callback are attached
		// again.
		if (camera == null) {
			try{
				LogUtil.Logi("cameraDirection: open"+cameraDirection);
				camera = Camera.open(cameraDirection);
				LogUtil.Logi("open camera.");
			}catch (RuntimeException exception) {
				LogUtil.Logi("Cannot open camera."+exception.toString());
				return false;
			}
		}

		if (camera == null) {
			return false;
		}

		try {
			camera.setPreviewTexture(holder);
			camera.setPreviewCallbackWithBuffer(this);
			return true;
		} catch (IOException exception) {
			Log.e(TAG, "Cannot set camera preview display.");
			camera.release();
			camera = null;
			return false;
		}

	}

	/**
	 * Needs an open camera, since camera is used without a null check.
	 */
	public void startPreview() {
		LogUtil.Logi("startPreview");
		Camera.Parameters params = camera.getParameters();
		final List<String> listFocusModes = camera.getParameters().getSupportedFocusModes();
		if (listFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		final List<Camera.Size> SupportedSizes = params.getSupportedPreviewSizes();
		final Camera.Size previewSize = HiARUtil.getOptimalPreviewSize(SupportedSizes, 16, 9, deviceMode);
		params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPreviewFormat(ImageFormat.NV21);
        params.setPreviewFrameRate(30);
		camera.setParameters(params);
		// Parameters are read back after setParameters, so the buffer size and the width and
		// height sent to native code come from what the camera reports rather than what was
		// requested.
		params = camera.getParameters();
        int capWidth = params.getPreviewSize().width;
        int capHeight = params.getPreviewSize().height;
        int pixelformat = params.getPreviewFormat();
        PixelFormat pixelinfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);
        // Example: 640x480 NV21 at 12 bits per pixel gives 640*480*12/8 = 460,800 bytes.
        int bufSize = capWidth * capHeight * pixelinfo.bitsPerPixel / 8;
        LogUtil.Logi("Camera buffers will be " + capWidth + "x" + capHeight + "@" + pixelinfo.bitsPerPixel + "bpp, " + bufSize + "bytes.");
        for (int i = 0; i < 5; ++i) {
            camera.addCallbackBuffer(new byte[bufSize]);
        }
        // The size is stored before startPreview so that the first frame already uses it.
        mWidth=capWidth;
        mHeight=capHeight;
		camera.startPreview();
		isPreviewStart = true;
		LogUtil.Logi("startPreview");
	}

	/**
	 * Also releases the camera, so openCamera must run again before the next startPreview.
	 */
	public void stopPreview() {
        LogUtil.Logi("Closing camera.");
        // The flag is cleared first, so frames delivered after this point are no longer forwarded.
        isPreviewStart = false;
		camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (isPreviewStart) {

	        NativeInterface.hiarObtainCameraImage(data, mWidth, mHeight);
        }
        // The buffer is queued again even when it is not forwarded, which keeps the camera
        // supplied with buffers.
        cam.addCallbackBuffer(data);
	}

	/**
	 * Returns the first id whose facing is front.
	 */
	public int FindFrontCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras(); // get cameras number

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
                return camIdx ;
            }
        }
        // -1 means the device has no front camera.
        return -1;
    }


    public int FindBackCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras(); // get cameras number

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // 代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
                return camIdx;
            }
        }
        // -1 means the device has no back camera.
        return -1;
    }
}
