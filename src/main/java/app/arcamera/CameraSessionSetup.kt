/*
 * Builds the camera capture session that is shared with ARCore. It creates a YUV ImageReader whose
 * listener receives each frame, and adds the reader's surface to the given list. It then fills a
 * request builder with the auto modes the camera reports as available, and opens a session over
 * all listed surfaces using ARCore's state callback. The reader and the builder are stored on the
 * setup object, where later capture code reads them.
 */
package app.arcamera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.util.Size
import android.view.Surface
import app.camera.isModeAvailable
import com.google.ar.core.SharedCamera

// Creates session with ImageReader which will be notified when a new image is
// available after a camera image capture is initiated
internal fun CameraSessionSetup(
    setup: ArCameraSetup,
    imageReaderSize: Size,
    cameraDevice: CameraDevice,
    arSession: SharedCamera,
    handler: Handler,
    extraSurfaceList: ArrayList<Surface>,
    cameraCharacteristics: CameraCharacteristics,
) {
    // Up to five images can be held at once. ArImageListener closes each image after use, which
    // keeps new frames arriving.
    val mImageReader = ImageReader.newInstance(
        imageReaderSize.width,
        imageReaderSize.height,
        ImageFormat.YUV_420_888,
        5
    )
    // When ARCore is running, make sure it also updates our CPU image surface
    mImageReader.setOnImageAvailableListener(setup.frameListener, handler)
    // The reader surface must join the list before the request targets are added and the session
    // is created. Otherwise neither would include it.
    extraSurfaceList.add(mImageReader.surface)
    setup.imageReader = mImageReader

    // Setup a capture session for camera image capture.
    val requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_VIDEO_SNAPSHOT)
    for (surface in extraSurfaceList) {
        requestBuilder.addTarget(surface)
    }


    // Each mode checked through isModeAvailable is set only when the characteristics list that
    // value. Flash and capture intent are set without a check.
    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.CONTROL_AVAILABLE_MODES,
            CaptureRequest.CONTROL_MODE_AUTO
        )
    ) {
        requestBuilder.set(
            CaptureRequest.CONTROL_MODE,
            CaptureRequest.CONTROL_MODE_AUTO
        )
    }
    // If Android system exposure routine exists, use it.
    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES,
            CaptureRequest.CONTROL_AE_MODE_ON
        )
    ) {
        requestBuilder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON
        )
    }
    // If Android system white balance routine exists, use it.
    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES,
            CaptureRequest.CONTROL_AWB_MODE_AUTO
        )
    ) {
        requestBuilder.set(
            CaptureRequest.CONTROL_AWB_MODE,
            CaptureRequest.CONTROL_AWB_MODE_AUTO
        )
    }
    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)

    // Turn optical image stabilization off when the hardware level is at least LIMITED,
    // judged by the order of the supported hardware levels.
    val hwLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
    // Stabilization is turned off when the level is LIMITED, or when LIMITED comes before the
    // device level in supportedHardwareLevels. For a list ordered LEGACY, LIMITED, FULL, a FULL
    // device reaches LIMITED first and gets true, while a LEGACY device stops at its own entry
    // with false. A null level matches no entry, so it gets true only if LIMITED is listed.
    var ois = hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
    if (!ois) {
        for (level in ArCameraSetup.supportedHardwareLevels) {
            if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                ois = true
                break
            }
            if (level == hwLevel) break
        }
    }
    if (ois) {
        requestBuilder.set(
            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF
        )
    }
    // Set capture intent to VIDEO_SNAPSHOT.
    requestBuilder.set(
        CaptureRequest.CONTROL_CAPTURE_INTENT,
        CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_SNAPSHOT
    )

    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
    ) {
        // Allow the camera to focus automatically.
        requestBuilder.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
    }
    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES,
            CameraCharacteristics.COLOR_CORRECTION_ABERRATION_MODE_FAST
        )
    )
        requestBuilder.set(
            CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
            CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_FAST
        )
    if (cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES,
            CaptureRequest.HOT_PIXEL_MODE_FAST
        ))
        requestBuilder.set(
            CaptureRequest.HOT_PIXEL_MODE,
            CaptureRequest.HOT_PIXEL_MODE_FAST
        )

    // Simple face detection is skipped for devices whose manufacturer and model, joined by one
    // space, appear in excludedModels.
    if (Build.MANUFACTURER + " " + Build.MODEL !in ArCameraSetup.excludedModels &&
        cameraCharacteristics.isModeAvailable(
            CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES,
            CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
        )
    ) {
        requestBuilder.set(
            CaptureRequest.STATISTICS_FACE_DETECT_MODE,
            CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
        )
    }

    // CaptureCoroutine tags this builder and builds each still-capture request from it.
    setup.requestBuilder = requestBuilder

    // The session covers every surface in the list, including the reader's. ARCore learns the
    // session state through the wrapped arCoreCallback.
    cameraDevice.createCaptureSession(
        extraSurfaceList,
        arSession.createARSessionStateCallback(setup.arCoreCallback, handler),
        handler
    )
}
