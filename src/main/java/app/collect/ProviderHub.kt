/*
 * Gathers many small service roles into one class, ProviderHub, and picks the flag it reads by the
 * integer kind passed in at construction. The remaining overrides ignore kind: they parse a
 * settings JSON into a Settings value, compare local and remote versions, forward camcorder
 * profile queries to the Android API, create model instances and report the clock. The companion
 * builds one preset instance for each kind from 20 to 29 when the class loads. It also validates a
 * FeatureSet against its use cases before handing the preferred features to a Dispatcher, and it
 * turns each failed result into an IllegalArgumentException.
 */
package app.collect

import android.content.Context
import android.media.CamcorderProfile
import androidx.lifecycle.c1_2
import androidx.lifecycle.e1_2
import app.camera2.FeatureSet
import camera.VideoConfig
import camerainfo.CameraInfoInternal
import capturetypes.toCaptureType
import com.bumptech.glide.c_2
import com.google.android.gms.internal.measurement.g7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.i7_2
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.t8
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ha_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.kb_2
import featuregroup.CaptureType
import featuregroup.ResolvedFeatureGroup
import app.util2.Dispatcher
import features.ImageCaptureFeature
import features.PreviewFeature
import features.StreamFeature
import features.VideoFeature
import geometry.Vector
import kotlin.collections.c0_2
import kotlin.math.abs
import kotlin.math.sqrt
import org.json.JSONException
import org.json.JSONObject
import resolution.MissingUseCase
import resolution.Resolved
import resolution.Unsupported
import resolution.UnsupportedUseCase
import video.StreamUtils

/**
 * Only getFlagValue reads kind, so instances that differ only in kind behave the same in every
 * other override.
 */
class ProviderHub(val kind: Int) :
    e1_2,
    resource.ResourceCallback,
    versioning.VersionSelector,
    clock.Clock,
    settings.SettingsParser,
    kotlin.coroutines.f,
    keys.KeyResolver,
    camcorder.CamcorderProfileSource,
    flags.ListFactory,
    flags.FlagSupplier {

    /**
     * All five arguments are dropped and kind is set to 12, which getFlagValue sends to its else
     * branch.
     */
    constructor(
        class2ContextualFactory: c0_2,
        polyBase2Serializers: c0_2,
        polyBase2DefaultSerializerProvider: c0_2,
        polyBase2NamedSerializers: c0_2,
        polyBase2DefaultDeserializerProvider: c0_2,
    ) : this(12)

    /**
     * Kinds 21 to 28 each read one value after calling get() on a holder, and every other kind,
     * such as 12, 20 or 29, takes the else branch; for example KIND_24 returns l7.U.b(), and the
     * cast throws ClassCastException if that value is not a Long.
     */
    override fun getFlagValue(): Any? {
        return when (kind) {
            21 -> {
                j7_2.e.get()
                l7.b.b() as Long
            }
            22 -> {
                g7_2.e.d.d as h7_2
                i7_2.a.b() as Boolean
            }
            23 -> {
                j7_2.e.get()
                l7.u0.b() as String?
            }
            24 -> {
                j7_2.e.get()
                l7.U.b() as Long
            }
            25 -> {
                j7_2.e.get()
                l7.S.b() as Long
            }
            26 -> {
                j7_2.e.get()
                l7.v0.b() as Long
            }
            27 -> {
                j7_2.e.get()
                l7.V.b() as Long
            }
            28 -> {
                j7_2.e.get()
                l7.p0.b() as Long
            }
            else -> {
                t8.e.get()
                v8_2.a.b() as Boolean
            }
        }
    }

    /**
     * The unchecked cast is not checked at runtime here, so a wrong type shows up only where the
     * caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : c1_2?> b(modelClass: Class<T>): T = ha_2.a(modelClass) as T

    /**
     * Returns null for every key and label.
     */
    override fun resolveKey(
        key: String,
        label: String
    ): String? = null

    /**
     * The reference is turned into a Class first, and then e is called, which ignores extras and
     * calls b, so every creation path ends in ha_2.a.
     */
    override fun <T : c1_2?> d(
        modelClass: reflection.ModelClassReference<T>,
        extras: viewmodel.ModelExtras
    ): T = e(kb_2.a(modelClass), extras)

    override fun <T : c1_2?> e(
        modelClass: Class<T>,
        extras: viewmodel.ModelExtras
    ): T = b(modelClass)

    /**
     * release hands the resource back, while onHandle below does nothing with it.
     */
    override fun release(c: resource.Resource) {
        c.release()
    }

    /**
     * Wall-clock milliseconds, so the value can jump when the device clock is changed.
     */
    override fun now(): Long = System.currentTimeMillis()

    override fun onHandle(c: resource.Resource) = Unit

    override fun hasCamcorderProfile(cameraId: Int, quality: Int): Boolean = CamcorderProfile.hasProfile(cameraId, quality)

    override fun getCamcorderProfile(cameraId: Int, quality: Int): CamcorderProfile? = CamcorderProfile.get(cameraId, quality)

    /**
     * Uses defaults for missing keys (cache 3600 s, rate 10.0, backoff base 1.2, step 60 s, 8
     * custom exception events), but getJSONObject throws JSONException if "features" is absent.
     */
    @Throws(JSONException::class)
    override fun parseSettings(
        helper: app.install.ProfileInstallHelper,
        json: JSONObject
    ): settings.Settings {
        val expiresat: Long
        val session: sessions.SessionSettings
        json.optInt("settings_version", 0)
        // The cache duration is read in seconds and is multiplied by 1000 when expiresat is
        // computed below.
        val intValue = json.optInt("cache_duration", 3600).toLong()
        val doubleValue = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val doubleValue2 = json.optDouble("on_demand_backoff_base", 1.2)
        val intValue2 = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        if (json.has("session")) {
            val jsonObject3 = json.getJSONObject("session")
            session = sessions.SessionSettings(jsonObject3.optInt("max_custom_exception_events", 8))
        } else {
            // Reading from an empty object gives the default of 8, the same as a "session" object
            // that lacks the key.
            session = sessions.SessionSettings(JSONObject().optInt("max_custom_exception_events", 8))
        }
        val jsonObject2 = json.getJSONObject("features")
        val optboolean = jsonObject2.optBoolean("collect_reports", true)
        val optboolean2 = jsonObject2.optBoolean("collect_anrs", false)
        val optboolean3 = jsonObject2.optBoolean("collect_build_ids", false)
        val featureFlags = settings.FeatureFlags(optboolean, optboolean2, optboolean3)
        if (json.has("expires_at")) {
            // An explicit expires_at is taken as-is; otherwise a cache_duration of 3600 gives now
            // plus 3,600,000 ms.
            expiresat = json.optLong("expires_at")
        } else {
            expiresat = ((intValue * 1000)) + System.currentTimeMillis()
        }
        return settings.Settings(expiresat, session, featureFlags, doubleValue, doubleValue2, intValue2)
    }

    override fun newList(): Any = ArrayList<Any?>()

    /**
     * The local version is read first, and its value decides the boolean passed to the remote
     * lookup: true only when the local version is 0.
     */
    override fun getCheckResult(
        context: Context,
        str: String,
        apkChecksum: versioning.VersionSource
    ): versioning.VersionSelection {
        val result = versioning.VersionSelection()
        var gmsVersion = apkChecksum.getLocalVersion(context, str)
        result.localVersion = gmsVersion
        val version: Int
        if (gmsVersion != 0) {
            version = apkChecksum.getRemoteVersion(context, str, false)
            result.remoteVersion = version
        } else {
            version = apkChecksum.getRemoteVersion(context, str, true)
            result.remoteVersion = version
        }
        gmsVersion = result.localVersion
        // The selection is 0 when both versions are 0, -1 when local is at least remote, and 1
        // otherwise; local 5 with remote 3 gives -1, and local 0 with remote 7 gives 1.
        result.selection =
            if (gmsVersion == 0 && version == 0) 0 else if (gmsVersion >= version) -1 else 1
        return result
    }

    /**
     * The presets are built eagerly, while sAlternate and sInstance stay null until something
     * outside this class sets them.
     */
    companion object {
        val KIND_20 = ProviderHub(20)
        val KIND_21 = ProviderHub(21)
        var sAlternate: ProviderHub? = null
        var sInstance: ProviderHub? = null
        val KIND_22 = ProviderHub(22)
        val KIND_23 = ProviderHub(23)
        val KIND_24 = ProviderHub(24)
        val KIND_25 = ProviderHub(25)
        val KIND_26 = ProviderHub(26)
        val KIND_27 = ProviderHub(27)
        val KIND_28 = ProviderHub(28)
        val KIND_29 = ProviderHub(29)

        /**
         * Returns null when the set has no required and no preferred features, returns the
         * resolved group on success, and throws IllegalArgumentException for every other outcome.
         */
        fun resolveFeatureGroup(featureSet: FeatureSet, cameraInfoInternal: CameraInfoInternal): ResolvedFeatureGroup? {
            val dispatcher = Dispatcher(cameraInfoInternal)
            cameraInfoInternal.getCameraId()
            c_2.a("ResolvedFeatureGroup")

            val requiredFeatures = featureSet.requiredFeatures
            val preferredFeatures = featureSet.preferredFeatures
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) return null

            val useCaseConfigs = featureSet.useCases
            require(requiredFeatures.isNotEmpty() || preferredFeatures.isNotEmpty()) {
                "Must have at least one required or preferred feature"
            }
            // True when any use case config maps to CaptureType.IMAGE_CAPTURE.
            val isImageCaptureRequired = useCaseConfigs.any {
                CaptureType.toCaptureType(it) == CaptureType.IMAGE_CAPTURE
            }
            // A config counts for video if it is a VideoConfig or if StreamUtils.isVideoSupported
            // accepts it.
            val isVideoRequired = useCaseConfigs.any {
                it is VideoConfig || StreamUtils.isVideoSupported(it)
            }

            // Use cases without a known capture type come first, then missing use cases for required features
            val resolveResult: Any = useCaseConfigs.firstOrNull { CaptureType.toCaptureType(it) == CaptureType.UNDEFINED }
                ?.let { UnsupportedUseCase(it) }
                ?: run {
                    // Features are checked in order, and the first one without a matching use case
                    // ends the run block, so only that feature is reported.
                    for (featureGroupLabel in requiredFeatures) {
                        when (featureGroupLabel) {
                            is ImageCaptureFeature -> {
                                if (!isImageCaptureRequired) {
                                    return@run MissingUseCase(
                                        CaptureType.IMAGE_CAPTURE.toString(),
                                        featureGroupLabel
                                    )
                                }
                            }
                            is PreviewFeature, is StreamFeature, is VideoFeature -> {
                                // PreviewFeature, StreamFeature and VideoFeature all share one
                                // check, so a single preview or video config satisfies all three.
                                if (!isVideoRequired) {
                                    return@run MissingUseCase(
                                        "${CaptureType.PREVIEW} or ${CaptureType.VIDEO_CAPTURE}",
                                        featureGroupLabel
                                    )
                                }
                            }
                        }
                    }
                    // A preferred ImageCaptureFeature is dropped when there is no image capture config,
                    // rather than failing as a required one would.
                    val optionalFeatures = preferredFeatures.filterNot {
                        it is ImageCaptureFeature && !isImageCaptureRequired
                    }
                    // Only reached when every required feature has a use case; the filtered
                    // preferred features are passed with a starting value of 0.
                    dispatcher.resolve(featureSet, optionalFeatures, 0, kotlin.collections.b0_2.d)
                }

            // Each result type becomes its own error message, for example "IMAGE_CAPTURE must be
            // added for" followed by the missing feature.
            return when (resolveResult) {
                is Resolved -> {
                    resolveResult.featureGroup.apply {
                        toString()
                        c_2.a("ResolvedFeatureGroup")
                    }
                }
                is Unsupported -> throw IllegalArgumentException("Feature group is not supported")
                is UnsupportedUseCase -> {
                    throw IllegalArgumentException("${resolveResult.useCase} is not supported")
                }
                is MissingUseCase -> {
                    throw IllegalArgumentException("${resolveResult.requiredUseCase} must be added for ${resolveResult.feature}")
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
