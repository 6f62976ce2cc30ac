/*
 * Stand-in for the native AR tracker libHiARWrapper, which the app that loads this library ships.
 * It implements the three natives of com.drasarex.sdk.base.NativeInterface and writes one line to
 * stderr for each call, naming what it received.
 */
#include <jni.h>
#include <stdio.h>

static int frameReady = 0;

JNIEXPORT jboolean JNICALL
Java_com_drasarex_sdk_base_NativeInterface_hiarObtainCameraImage(JNIEnv *env, jclass cls,
		jbyteArray imageData, jint width, jint height)
{
	jsize length = imageData == NULL ? 0 : (*env)->GetArrayLength(env, imageData);
	/* One NV21 frame: a full-size Y plane and a quarter-size interleaved VU plane. */
	int whole = length >= (jlong) width * height * 3 / 2;
	fprintf(stderr, "HiARWrapper: hiarObtainCameraImage %d bytes, %dx%d, %s\n",
			(int) length, (int) width, (int) height, whole ? "whole frame" : "short frame");
	if (whole) {
		frameReady = 1;
	}
	return whole ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_drasarex_sdk_base_NativeInterface_hiarInputSensorData(JNIEnv *env, jclass cls,
		jfloatArray sensorData)
{
	jfloat values[12] = {0};
	jsize length = (*env)->GetArrayLength(env, sensorData);
	(*env)->GetFloatArrayRegion(env, sensorData, 0, length < 12 ? length : 12, values);
	fprintf(stderr, "HiARWrapper: hiarInputSensorData [%f %f %f %f] [%f %f %f %f] [%f %f %f %f]\n",
			values[0], values[1], values[2], values[3], values[4], values[5],
			values[6], values[7], values[8], values[9], values[10], values[11]);
}

JNIEXPORT jboolean JNICALL
Java_com_drasarex_sdk_base_NativeInterface_hiarProcessFrame(JNIEnv *env, jclass cls)
{
	int processed = frameReady;
	frameReady = 0;
	fprintf(stderr, "HiARWrapper: hiarProcessFrame %s\n", processed ? "true" : "false");
	return processed ? JNI_TRUE : JNI_FALSE;
}
