/*
 * Stand-in for ARCore's SharedCamera (com.google.ar:core, not served on Maven Central): the app opens the Camera2
 * device and capture session itself through the callbacks made here, which let the session see the camera's state;
 * while the session is resumed the camera's frames (30 a second), and each AR frame, are reported to the capture callback
 * set by the app, with the request that ARCore's frames use (30 fps).
 */
package com.google.ar.core

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.os.Handler
import android.util.Range
import android.view.Surface
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowTotalCaptureResult

class SharedCamera internal constructor() {
    private var device: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var appSurfaces: List<Surface> = emptyList()
    private var captureCallback: CameraCaptureSession.CaptureCallback? = null
    private var captureHandler: Handler? = null
    private var frameNumber = 0L

    /** ARCore reads the simulated scene itself, so it adds no surfaces of its own to the capture session. */
    val arCoreSurfaces: List<Surface> get() = emptyList()

    internal val isStreaming: Boolean get() = device != null && captureSession != null

    fun setAppSurfaces(cameraId: String, surfaces: List<Surface>) {
        appSurfaces = surfaces
    }

    fun setCaptureCallback(callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) {
        captureCallback = callback
        captureHandler = handler
    }

    fun createARDeviceStateCallback(callback: CameraDevice.StateCallback, handler: Handler): CameraDevice.StateCallback =
        object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
                callback.onOpened(camera)
            }

            override fun onClosed(camera: CameraDevice) {
                device = null
                captureSession = null
                callback.onClosed(camera)
            }

            override fun onDisconnected(camera: CameraDevice) {
                device = null
                captureSession = null
                callback.onDisconnected(camera)
            }

            override fun onError(camera: CameraDevice, error: Int) {
                device = null
                captureSession = null
                callback.onError(camera, error)
            }
        }

    fun createARSessionStateCallback(callback: CameraCaptureSession.StateCallback, handler: Handler): CameraCaptureSession.StateCallback =
        object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {
                captureSession = s
                callback.onConfigured(s)
            }

            override fun onConfigureFailed(s: CameraCaptureSession) {
                callback.onConfigureFailed(s)
            }

            override fun onActive(s: CameraCaptureSession) = callback.onActive(s)

            override fun onReady(s: CameraCaptureSession) = callback.onReady(s)

            override fun onClosed(s: CameraCaptureSession) {
                if (captureSession === s) captureSession = null
                callback.onClosed(s)
            }
        }

    @Volatile private var resumed = false

    /** The camera goes on delivering frames (30 a second) while the session is resumed, whether or not it is updated. */
    internal fun onResume() {
        resumed = true
        val handler = captureHandler ?: return
        handler.post(object : Runnable {
            override fun run() {
                if (!resumed) return
                reportFrame(android.os.SystemClock.elapsedRealtimeNanos())
                handler.postDelayed(this, 33)
            }
        })
    }

    internal fun onPause() {
        resumed = false
    }

    /** Reports ARCore's frame at [timestamp] to the app's capture callback, on the app's handler. */
    internal fun onFrame(timestamp: Long) {
        reportFrame(timestamp)
    }

    private fun reportFrame(timestamp: Long) {
        val callback = captureCallback ?: return
        val handler = captureHandler ?: return
        val s = captureSession ?: return
        val d = device ?: return
        val request = d.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(30, 30))
        }.build()
        val result = ShadowTotalCaptureResult.newTotalCaptureResult()
        (org.robolectric.shadow.api.Shadow.extract<Any>(result) as ShadowCaptureResult).set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
        val number = ++frameNumber
        handler.post {
            callback.onCaptureStarted(s, request, timestamp, number)
            callback.onCaptureCompleted(s, request, result)
        }
    }
}
