/*
 * Holds two extension functions on ProjectFileLambda. runDownloads gives a download progress
 * collector a ProgressReporter built from the lambda's manager and flag and the download worker.
 * setupCamera binds the pro camera's use cases, reads the bound camera's Camera2 characteristics
 * and stores them, along with the control and the binding, on the ProCameraSetup. If any exception
 * is thrown, it shows an error on the scan activity and clears those fields.
 */
package com.evrivel.realityscan.project.data

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.util.Log
import camera2.Camera2ControlImpl
import camera2.Camera2InfoImpl
import cameracore.CaptureBuilder
import cameracore.CaptureCapabilities
import cameracore.LensSelection
import camerainternal.CaptureConfigKeys
import camerainternal.InternalCameraControl
import camerainternal.InternalCameraInfo
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.pro.ScanProActivity
import app.capture2.ProgressCollector
import app.camera5.ProCameraSetup
import support.CameraProviders
import support.Checks

// Lambdas the compiler merged into ProjectFileLambda: the download progress collector (it needs the
// download worker) and the pro camera's use case binding (scan code).

suspend fun ProjectFileLambda.runDownloads(collector: ProgressCollector, downloadDirectory: ProjectDownloadWorker) {
    val reporter = ProgressReporter(manager, flag, downloadDirectory)
    collector.collect(reporter)
}

suspend fun ProjectFileLambda.setupCamera(callback: ProCameraSetup, flag: Boolean, selector: LensSelection, captureBuilder: CaptureBuilder) {
    try {
        val provider = CameraProviders.obtain(callback.activity)
        // When flag is set, the selected camera's output formats are checked first. Without format
        // 3, the FORMAT config is set to 0 and imageCapture is rebuilt before binding.
        if (flag) {
            val cameraInfo = provider.delegate.cameraInfoFor(selector)
            val capabilities = CaptureCapabilities(1, cameraInfo)
            if (!capabilities.outputFormats().contains(3)) {
                Log.w("ProCameraSetup", "RAW capture not supported")
                captureBuilder.config.insert(CaptureConfigKeys.FORMAT, 0)
                callback.imageCapture = captureBuilder.build()
            }
        }
        // Everything bound to the provider is released first, so the new binding replaces any
        // earlier one.
        provider.delegate.unbindAll()
        val binding =
            provider.bind(
                callback.activity, selector, callback.imageCapture, callback.preview,
                callback.imageAnalysis)
        val criteria = binding.cameraInfo
        val characteristics = (criteria as InternalCameraInfo).implementation
        // If this does not hold, the cast on the next line throws ClassCastException, which the
        // catch block handles.
        Checks.checkArgument(
            "CameraInfo doesn't contain Camera2 implementation.",
            characteristics is Camera2InfoImpl)
        val characteristicMap = (characteristics as Camera2InfoImpl).characteristics
        val int: Int? =
            if (Build.VERSION.SDK_INT >= 35)
                characteristicMap.get(CameraCharacteristics.FLASH_SINGLE_STRENGTH_MAX_LEVEL) as Int?
            else null
        callback.lastRotation = int
        // This array lists fx, fy, cx, cy and skew, so the check below covers the focal lengths
        // and the principal point. An array shorter than four values throws and ends in the catch
        // block.
        val floatArray: FloatArray? =
            characteristicMap.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION) as FloatArray?
        // Keep the calibration only if its first four values are all non-zero.
        callback.lensIntrinsics =
            if (floatArray != null && (0 until 4).all { i -> floatArray[i] != 0f }) floatArray else null
        // LENS_DISTORTION is read only from API 28. An all-zero array, such as five zeros, or an
        // empty array is stored as null; any other array is stored as it is.
        val array: FloatArray? =
            if (Build.VERSION.SDK_INT >= 28) characteristicMap.get(CameraCharacteristics.LENS_DISTORTION) as FloatArray?
            else null
        callback.lensDistortion = if (array != null && array.all { f -> f == 0f.toFloat() }) null else array
        callback.lensIntrinsics?.joinToString()
        callback.lensDistortion?.joinToString()
        // The listener hears about the binding before cameraCharacteristics, cameraControl and
        // camera are assigned on the setup.
        callback.listener.onCameraBound(binding.cameraInfo, characteristicMap)
        callback.cameraCharacteristics = characteristicMap
        val controlImplementation = (binding.cameraControl as InternalCameraControl).implementation
        Checks.checkArgument(
            "CameraControl doesn't contain Camera2 implementation.",
            controlImplementation is Camera2ControlImpl)
        callback.cameraControl = (controlImplementation as Camera2ControlImpl).control
        callback.camera = binding

    } catch (exception: Exception) {
        // Any failure while binding or reading leaves the setup with no use cases, camera, control
        // or characteristics. The listener's host is cast to ScanProActivity to show the error.
        Log.e("ProCameraSetup", "Use case binding failed", exception)
        val listener = callback.listener
        com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().b(exception)
        val activity = listener.host as ScanProActivity
        val message = activity.getString(R.string.scan_error_camera)
        activity.showError(message)
        callback.imageCapture = null
        callback.preview = null
        callback.imageAnalysis = null
        callback.camera = null
        callback.cameraControl = null
        callback.cameraCharacteristics = null
    }
}
