package app.scan.ui

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import binding.ActivityBinding
import cachesignature.ResourceSignature
import cachesignature.VersionKey
import cachesignature.VersionSignatures
import com.bumptech.glide.b_2
import com.bumptech.glide.l_2
import com.bumptech.glide.m_2
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ec_2
import java.util.UUID

/**
 * Binds two nullable flags, failed and working, onto a five-slot status layout.
 */
class GeneratingStatusBinding private constructor(
    bindings: Array<Any?>,
    root: View,
) : ActivityBinding(null, root, 0) {

    val imageView: ImageView
    val failureIcon: ImageView
    val messageView: TextView
    val titleView: TextView
    val progressLayout: ConstraintLayout

    var workingField: Boolean? = null
    var failedField: Boolean? = null
    /**
     * All bits start set until init's invalidateAll replaces this with 0x4, the full-rebind bit.
     */
    var dirtyFlags: Long = -1L

    constructor(root: View) : this(
        ActivityBinding.mapBindings(root, 5, null, null),
        root
    )

    init {
        this.imageView = bindings[1] as ImageView
        this.failureIcon = bindings[2] as ImageView
        this.messageView = bindings[4] as TextView
        this.titleView = bindings[3] as TextView
        this.progressLayout = bindings[0] as ConstraintLayout
        imageView.tag = null
        failureIcon.tag = null
        progressLayout.tag = null
        messageView.tag = null
        titleView.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Working uses bit 0x2. Together with 0x4 it forms mask 6, which drives progressLayout.
     */
    fun setWorking(working: Boolean?) {
        workingField = working
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2L
        }
        requestRebind(223)
        requestRebindInternal()
    }

    /**
     * Failed uses bit 0x1. Together with 0x4 it forms mask 5, which drives the title, the message
     * and failureIcon.
     */
    fun setFailed(failed: Boolean?) {
        failedField = failed
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        requestRebind(58)
        requestRebindInternal()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun executeBindings() {
        val flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val failed = failedField
        val working = workingField
        var flags2 = flags
        var value: String? = null
        var title: String? = null
        val failedVisible: Boolean
        var workingVisible = false

        val l1 = flags and 5L
        if (l1 != 0L) {
            val failed2 = ActivityBinding.safeUnbox(failed)
            if ((flags2 and 5L) != 0L) {
                // 80 is 0x50 and 40 is 0x28. These record which branch was taken, in bits that no
                // mask below tests.
                flags2 = if (failed2) flags2 or 80L else flags2 or 40L
            }
            val resources = titleView.getResources()
            title = resources.getString(
                if (failed2) R.string.scan_pro_generating_title_failed else R.string.scan_pro_generating_title
            )
            val resources2 = messageView.getResources()
            value = resources2.getString(
                if (failed2) R.string.scan_pro_generating_message_failed else R.string.scan_pro_generating_message
            )
            failedVisible = failed2
        } else failedVisible = false

        val l2 = flags2 and 4L
        // The animation is loaded only on a full rebind, because it never depends on either flag.
        val rawIcon = if (l2 != 0L) R.raw.animation_pc else 0
        val l3 = flags2 and 6L
        if (l3 != 0L) workingVisible = ActivityBinding.safeUnbox(working)

        if (l2 != 0L) {
            val view = imageView
            if (rawIcon == 0) {
                val requestManager = b_2.c(view.context)
                requestManager.l(m_2(view))
            } else {
                val requestManager2 = b_2.c(view.context)
                val requestBuilder = l_2(requestManager2.d, requestManager2, Drawable::class.java, requestManager2.e)
                val loaded = requestBuilder.z(rawIcon)
                val context = requestBuilder.s0
                val themed = loaded.theme(context.theme)
                // One cache key per app version; a random key is used when the package can't be resolved.
                val versionKeys = VersionSignatures.versionKeys
                val packageName = context.packageName
                var versionKey = versionKeys.get(packageName)
                if (versionKey == null) {
                    var packageInfo: PackageInfo?
                    try {
                        packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.e("AppVersionSignature", "Cannot resolve info for" + context.packageName, e)
                        packageInfo = null
                    }
                    // A random UUID means the cache entries of this process can't match those of
                    // any other run. It is stored in the map, so the key stays stable for the life
                    // of this process.
                    val version = if (packageInfo != null) packageInfo.versionCode.toString()
                    else UUID.randomUUID().toString()
                    val newKey = VersionKey(version)
                    // putIfAbsent lets concurrent first loads agree on one key. If another thread
                    // stored its key first, that key wins and newKey is discarded.
                    versionKey = versionKeys.putIfAbsent(packageName, newKey)
                    if (versionKey == null) {
                        versionKey = newKey
                    }
                }
                // 0x30 is Configuration.UI_MODE_NIGHT_MASK. Putting it in the signature keeps the
                // light and dark renders of the same raw resource in separate cache entries.
                val nightMode = context.resources.configuration.uiMode and 0x30
                themed.signature(ResourceSignature(nightMode, versionKey))
                    .w(view)
            }
        }
        if (l1 != 0L) {
            c1_2.e(failureIcon, failedVisible)
            ec_2.b(messageView, value)
            ec_2.b(titleView, title)
        }
        if (l3 != 0L) {
            c1_2.e(progressLayout, workingVisible)
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 0x4 overlaps masks 5, 4 and 6, so one invalidation rewrites every view.
            dirtyFlags = 0x4L
        }
        requestRebindInternal()
    }

    /**
     * This binding observes no fields, so it never requests a rebind from here.
     */
    override fun onFieldChange(i: Int, any: Any?, flags: Int): Boolean {
        return false
    }
}
