/*
 * Produces a foreground mask for a camera frame using ML Kit subject segmentation, whose model is
 * an optional Play services module. initSegmenter suspends until that module is installed, and
 * segment checks availability before running the model. The mask comes back as a bitmap whose red
 * channel holds the foreground confidence of each pixel, and close releases those clients that are
 * Closeable.
 */
package app.camera5

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.bumptech.glide.e_2
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import java.io.Closeable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class MaskSegmenter(private val context: Context) : Closeable {

  private val segmenter = SubjectSegmentation.getClient(
    SubjectSegmenterOptions.Builder()
      .enableForegroundConfidenceMask()
      .build()
  )

  /**
   * This single array of module clients serves the install request, the availability checks and
   * close.
   */
  private val clients = arrayOf<OptionalModuleApi>(segmenter)

  private var modulesAvailable = false

  suspend fun initSegmenter(): Unit = suspendCancellableCoroutine { cont ->
    val moduleInstallClient = ModuleInstall.getClient(context)
    // The variable is declared before it is assigned so the listener body can unregister itself.
    lateinit var listener: InstallStatusListener
    listener = InstallStatusListener { update ->
      val state = update.installState
      if (state == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED ||
        state == ModuleInstallStatusUpdate.InstallState.STATE_FAILED ||
        state == ModuleInstallStatusUpdate.InstallState.STATE_CANCELED) {
        moduleInstallClient.unregisterListener(listener)
        // Completed, failed and cancelled installs end the coroutine. Other states are ignored.
        when (state) {
          ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED -> cont.resume(Unit)
          // A cancelled install cancels the coroutine, so the caller sees a CancellationException
          // rather than a ScanProcessingException.
          ModuleInstallStatusUpdate.InstallState.STATE_CANCELED -> cont.cancel()
          else -> cont.resumeWithException(ScanProcessingException("Module install failed", null))
        }
      }
    }
    val requestBuilder = ModuleInstallRequest.newBuilder()
    for(client in clients) {
      requestBuilder.addApi(client)
    }
    moduleInstallClient.installModules(requestBuilder.setListener(listener).build())
      .addOnSuccessListener { response ->
        if (response.areModulesAlreadyInstalled()) {
          moduleInstallClient.unregisterListener(listener)
          // When the modules are already present, this path drops the listener and resumes
          // directly.
          cont.resume(Unit)
        }
      }
      .addOnFailureListener { e ->
        cont.resumeWithException(e)
      }
      .addOnCanceledListener {
        cont.cancel()
      }
    // If the caller is cancelled before a terminal state arrives, this unregisters the listener so
    // it does not outlive the request.
    cont.invokeOnCancellation {
      moduleInstallClient.unregisterListener(listener)
    }
  }

  override fun close() {
    for(client in clients) {
      (client as? Closeable)?.close()
    }
  }

  suspend fun segment(frame: InputImage): Bitmap {

    // The optional segmentation modules have to be present before processing
    if (!modulesAvailable) {
      Log.i("BackgroundMask", "Checking if masking modules are available")
      val moduleInstallClient = ModuleInstall.getClient(context)
      // A positive result is cached in modulesAvailable, so later frames skip the check, while a
      // negative result is checked again on each call.
      modulesAvailable = moduleInstallClient.areModulesAvailable(*clients).await().areModulesAvailable()
      if (!modulesAvailable) {
        val installIntent = moduleInstallClient.getInstallModulesIntent(*clients).await().pendingIntent
        // Throws InstallIntentHolder carrying the pending intent from getInstallModulesIntent when
        // one exists, and a plain ScanProcessingException otherwise.
        throw if (installIntent != null) InstallIntentHolder(installIntent) else ScanProcessingException("Modules not installed", null)
      }
    }
    // Perform segmentation
    val confidences = segmenter.process(frame).await().foregroundConfidenceMask
      ?: throw ScanProcessingException("Missing confidence mask", null)
    confidences.capacity()
    val (width, height) = Pair(frame.width, frame.height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    // One row of confidences and one row of pixels are reused for every row of the frame.
    val dims = FloatArray(width)
    val tmpRgba = IntArray(width)
    withContext(Dispatchers.Default) {
      for(row in 0 until height) {
        // Each get reads width floats and advances the buffer position, so rows are consumed in
        // order from the top.
        confidences.get(dims)
        for(col in 0 until width) {
          val confidence = dims[col]
          // A confidence of 0.5 gives a red value of 127, and values outside 0 to 1 are clamped to
          // 0 or 255.
          val alpha = (confidence * 255f).toInt().coerceIn(0..255)
          tmpRgba[col] = Color.rgb(alpha, 0, 0)
        }
        bitmap.setPixels(tmpRgba, 0, width, 0, row, width, 1)
      }
    }
    return e_2.a(bitmap, frame.rotationDegrees, true)
  }

  companion object Factory
}
