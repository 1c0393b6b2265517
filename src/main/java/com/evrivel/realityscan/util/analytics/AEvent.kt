/*
 * Defines the analytics events the app reports and turns each one into JSON. Every concrete event
 * is a subclass of the sealed base. Building one fixes its name, platform, OS version and a
 * timestamp. The shared params stay mutable so a caller can fill them in before calling toJson.
 * The private Gson instance then writes every declared field, from both the base and the subclass,
 * using upper camel case names.
 */
package com.evrivel.realityscan.util.analytics

import android.os.Build
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Subclasses must be named classes, because an anonymous object has a null simpleName and the init
 * block's !! would throw.
 */
sealed class AEvent {

    /**
     * Serialized as "EventName" and also returned by toString, so logs show the same name that is
     * sent.
     */
    val eventName: String
    @Suppress("PropertyName")
    val platform = PLATFORM
    @SerializedName("OSVersion")
    val osVersion = OS_VERSION
    /**
     * The time is taken when the event is constructed, not when toJson runs, and integer division
     * drops the milliseconds, so 12_345_678 ms becomes 12_345.
     */
    val timestamp = System.currentTimeMillis() / 1000

    init {
        // The first letter is lowercased, so SessionCreate gives "sessionCreate" and ARViewToggle
        // gives "aRViewToggle".
        eventName = this::class.simpleName!!.replaceFirstChar { it.lowercase() }
    }

    /**
     * The result includes subclass constructor properties such as fileSize, while plain
     * constructor parameters like sessionId appear only through the field they are copied into.
     */
    fun toJson(): String = GSON.toJson(this)
    override fun toString() = eventName

    //region Params
    var captureSessionId: String? = null
    /**
     * These params start as null and are reported only if a caller assigns them before toJson.
     */
    var deviceID: String? = null
    var isOnline: Boolean? = null
    var scanID: String? = null

    var dataUsage: AParam.DataUsage? = null
    //endregion

    private companion object {
        @Deprecated("Overwritten in params ", ReplaceWith("platform"))
        const val PLATFORM = "android"
        /**
         * Combines the release name and the API level, so release "14" on SDK 34 becomes "14
         * (34)".
         */
        private val OS_VERSION = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        private val GSON = GsonBuilder()
            .disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            // Booleans are written as strings, a missing value as JSON null
            .registerTypeAdapter(object : TypeToken<Boolean?>() {}.type,
                JsonSerializer<Boolean?> { src, _, _ -> if(src != null) JsonPrimitive(src.toString()) else JsonNull.INSTANCE })
            .create()
    }

    /**
     * The base class has already been initialized when this init block runs, so the session id
     * passed in replaces captureSessionId's default null.
     */
    open class AEventWithCaptureSessionId(sessionId: String?) : AEvent() {
        init {
            captureSessionId = sessionId
        }
    }

    class AppInstall : AEvent()
    class AppUpdate : AEvent()
    class AppOpen : AEvent()
    class SignInRequired : AEvent()
    class SignInAttempt : AEvent()
    class SignIn : AEvent()
    class SignOut : AEvent()
    class DataConsent(
        val dataConsent: Boolean) : AEvent()

    class DataUsagePrompt(
        val action: AParam.DataUsagePromptAction
    ) : AEvent()

    class Heartbeat : AEvent()

    class AppStart : AEvent()
    class TokenRefresh : AEvent()

    class SessionCreate(
        val lidarAvailable: Boolean,
        val device: String,
        val scanningMode: AParam.ScanningMode) : AEvent()

    class ImageCapture(
        val fileSize: Long,
        val captureMode: AParam.CaptureMode,
        val scanningMode: AParam.ScanningMode,
        val objectMasking: Boolean,
        val dataConsent: Boolean) : AEvent()

    class ReceivePointcloud(
        val totalPhotos: Int,
        val inLargestComponent: Int) : AEvent()

    class ModelSentForFinalisation(
        val totalPhotos: Int,
        val totalAlignedPhotos: Int,
        val totalAutoCapturedPhotos: Int,
        val totalManualPhotos: Int,
        val totalFileSize: Long,
        val scanName: String,
        val meshResolution: AParam.MeshResolution,
        val meshFiltering: AParam.MeshFiltering,
        val maxTextureResolution: AParam.TextureResolution,
        val reprocessing: Boolean
    ) : AEvent()

    class AbandonSession(
        val totalPhotos: Int,
        val totalAlignedPhotos: Int
    ) : AEvent()

    class CropboxModeEnter(
        val manual: Boolean,
        val screenName: AParam.ScreenName) : AEvent()

    class CropboxModeLeave(
        val accept: Boolean,
        val userModified: Boolean,
        val screenName: AParam.ScreenName,
        val reprocessing: Boolean) : AEvent()

    class FlashControl(
        val mode: AParam.OnOff) : AEvent()

    class FocusControl(
        val mode: AParam.CameraControlMode) : AEvent()

    class ExposureControl(
        val mode: AParam.CameraControlMode) : AEvent()

    class WhiteBalanceControl(
        val mode: AParam.CameraControlModeNoManual) : AEvent()

    class ImageView(
        val isUnconnected: Boolean) : AEvent()

    class ImageDelete(
        val isUnconnected: Boolean) : AEvent()

    class ContextualHelpLaunch(
        val proMode: Boolean?,
        val screenName: AParam.ScreenName) : AEvent()

    class QuickGuideLaunch(
        val step: Int,
        val collapsible: Boolean) : AEvent()

    class ExitTutorial(
        val action: AParam.ExitTutorialAction
    ) : AEvent()

    class ShareOnSketchfab(
        sessionId: String?,
        val fileSize: Long,
        val noAI: Boolean,
        val public: Boolean,
        val screenName: AParam.ScreenName) : AEventWithCaptureSessionId(sessionId)

    class ViewOnSketchfab(
        sessionId: String?,
        val screenName: AParam.ScreenName) : AEventWithCaptureSessionId(sessionId)

    class UpdateOnSketchfab(
        sessionId: String?,
        val fileSize: Long,
        val screenName: AParam.ScreenName) : AEventWithCaptureSessionId(sessionId)

    /**
     * Unlike the other session events, this one needs a non-null session id, while each quality
     * flag may be null when it was not answered.
     */
    @Suppress("unused")
    class ModelRating(
        sessionId: String,
        val rating: Int,
        val partsMissing: Boolean?,
        val poorQuality: Boolean?,
        val poorTexture: Boolean?) : AEventWithCaptureSessionId(sessionId)

    class RotateAction(
        val rotationOffset: Float,
        val screenName: AParam.ScreenName) : AEvent()

    class ViewAreaAction(
        val action: AParam.ViewAction,
        val screenName: AParam.ScreenName) : AEvent()

    class BatchProjectProcess(
        val numberOfProjects: Int) : AEvent()

    class BatchProjectDelete(
        val numberOfProjects: Int) : AEvent()

    class SkipAnalysing : AEvent()

    class RateApp : AEvent()

    class ShareApp : AEvent()

    class TypeToggle(
        val type: AParam.RenderType,
        val screenName: AParam.ScreenName) : AEvent()

    class MatcapViewToggle(
        val matcap: Boolean) : AEvent()

    class ToggleExpansion(
        val setting: AParam.ExpansionSetting,
        val screenName: AParam.ScreenName) : AEvent()

    class PointCloudToggle(
        val setting: AParam.OnOff,
        val screenName: AParam.ScreenName,
        val type: AParam.RenderType) : AEvent()

    class ARViewToggle(
        val setting: AParam.OnOff,
        val screenName: AParam.ScreenName) : AEvent()

    class InvokeExternalLink(
        val linkName: String,
        val URL: String,
        val screenName: AParam.ScreenName) : AEvent()

    class SketchfabSignIn : AEvent()

    class ModelCropping(
        val cropShape: AParam.CropShape) : AEvent()

    class ImageBrowserEnter(
        val screenName: AParam.ScreenName) : AEvent()

    class ImageBrowserSelectUnconnected(
        val noOfImages: Int) : AEvent()

    class ImageBrowserBatchDelete(
        val noOfImages: Int,
        val noOfUnconnectedImages: Int) : AEvent()

    /**
     * The format is reported as "GLB" unless the caller passes another value.
     */
    class Export3DModel(
        val fileSize: Long,
        val fileFormat: String = "GLB") : AEvent()

    class ImageExport(
        val totalImagesExported: Int,
        val result: AParam.ImageExportResult) : AEvent()

    /**
     * Only the capture session id identifies the deleted project, because this event adds no
     * fields of its own.
     */
    class DeleteProject(
        sessionId: String?) : AEventWithCaptureSessionId(sessionId)

    /**
     * The name and description are sent exactly as given.
     */
    class SaveProject(
        val scanName: String,
        val scanDescription: String) : AEvent()

    class ReopenScan(
        val screenName: AParam.ScreenName,
        val processed: Boolean) : AEvent()

    class TutorialOpen : AEvent()

    class SettingsOpen : AEvent()

    /**
     * T ties newValue to the type of the setting, so the compiler rejects a value that does not
     * match the setting being reported.
     */
    class SettingsChange<T : Any>(
        val setting: AParam.Setting<T>,
        val newValue: T,
        val screenName: AParam.ScreenName) : AEvent()

    class ExploreCommunity : AEvent()
}
