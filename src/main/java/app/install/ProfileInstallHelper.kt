/*
 * Bundles many unrelated callback interfaces into one class, where kind is the only state and only
 * getConfigValue reads it. Most other callbacks do nothing or return fixed values, and the bitmap
 * hooks create and recycle bitmaps. The companion holds one preset instance for each kind from 20
 * to 29, so callers share those objects. It also logs failing profile-install results, computes
 * tab indicator bounds from two tabs, and deletes text around a bare cursor, widened to cover
 * every CompositionSpan the range touches.
 */
package app.install

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.View
import animation.Interpolation
import async.RemoteStateQueued
import cache.CacheHolder
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.p7_2
import com.google.android.gms.internal.measurement.q7_2
import com.google.android.gms.internal.measurement.r7_2
import com.google.android.gms.internal.measurement.r9_2
import com.google.android.gms.internal.measurement.s9_2
import com.google.android.gms.internal.measurement.t9_2
import com.google.android.material.tabs.TabLayout
import config.ConfigSource
import config.FlagRegistry
import app.core2.ActivityHost
import image.decode.CacheKey
import image.decode.KeyUpdater
import display.DisplayUtils
import editing.EditorBatch
import events.InstallObserver
import graphics.BitmapFactoryCallback
import identify.IdentifierResolver
import identify.IdentifierUtils
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import menu.MenuInfo
import menu.MenuListener
import progress.ProgressReporter
import status.StatusCallback
import tabbar.TabView
import tasks.SchedulerTask
import text.CompositionSpan
import view.ChildHelper

open class ProfileInstallHelper(
    @JvmField val kind: Int,
) : ConfigSource, BitmapFactoryCallback, CacheHolder, SchedulerTask, InstallObserver,
    IdentifierResolver, StatusCallback, MenuListener, ProgressReporter, KeyUpdater {

    /**
     * Each branch evaluates all its expressions but returns only the last one. The earlier values
     * are discarded, though a failing cast in any of them still throws ClassCastException.
     */
    override fun getConfigValue(): Any? =
        when (kind) {
            20 -> {
                p7_2.e.d.d as q7_2
                r7_2.b.b() as Boolean
            }
            21 -> {
                FlagRegistry.flags
                r9_2.e.d.d as s9_2
                t9_2.a.b() as Boolean
            }
            // Branches 22 and 28 narrow a Long with toInt(), which keeps only the low 32 bits, so
            // 4294967297L becomes 1.
            22 -> {
                FlagRegistry.flags
                j7_2.e.get()
                (l7.o0.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.flags
                j7_2.e.get()
                l7.M.b() as String?
            }
            24 -> {
                FlagRegistry.flags
                j7_2.e.get()
                l7.L.b() as Long
            }
            25 -> {
                FlagRegistry.flags
                j7_2.e.get()
                l7.Q.b() as Long
            }
            26 -> {
                FlagRegistry.flags
                j7_2.e.get()
                l7.E.b() as Long
            }
            27 -> {
                FlagRegistry.flags
                j7_2.e.get()
                l7.g0.b() as Long
            }
            28 -> {
                FlagRegistry.flags
                j7_2.e.get()
                (l7.o.b() as Long).toInt()
            }
            else -> {
                // Reached for kind 29, used by FACTORY_CONFIG_STRING_B, and for any other kind not
                // listed above.
                FlagRegistry.flags
                j7_2.e.get()
                l7.g.b() as String?
            }
        }

    /**
     * Returns false for every input, so no MenuInfo is ever skipped.
     */
    override fun shouldSkip(menuInfo: MenuInfo): Boolean {
    return false
}

    override fun onConfigUpdated(menuInfo: MenuInfo, type: Boolean) {
    }

    /**
     * Leaves the digest untouched, so this object adds no bytes to it.
     */
    override fun update(bytes: ByteArray, value: Any?, digest: MessageDigest) {
}

    /**
     * Both factories allocate a new bitmap the same way and reuse nothing. Bitmap.createBitmap
     * throws IllegalArgumentException when width or height is 0 or less.
     */
    override fun createBitmapA(width: Int, height: Int, config: Bitmap.Config) = Bitmap.createBitmap(width, height, config)

    override fun createBitmapB(width: Int, height: Int, config: Bitmap.Config) = Bitmap.createBitmap(width, height, config)

    /**
     * Frees the pixel memory at once, so the caller must not draw or read the bitmap afterwards.
     */
    override fun recycleBitmap(bitmap: Bitmap) {
        bitmap.recycle()
    }

    /**
     * This and the error, size, completion and level callbacks below are empty, so those events
     * are ignored.
     */
    override fun onProgress(cacheKey: CacheKey, helper: ChildHelper) {
    }

    override fun onError(activityHost: ActivityHost) {

    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    override fun onComplete() {
    }

    override fun onLevelChanged(level: Int) {
    }

    /**
     * Returns null for every key, so no cache file is ever offered.
     */
    override fun getCacheFile(cacheKey: CacheKey): File? = null

    /**
     * Both resolvers forward to IdentifierUtils, passing the flag through unchanged.
     */
    override fun resolveIdentifier(context: Context, id: String): Int =
        IdentifierUtils.resolve(context, id)

    override fun resolveIdentifierWithFlag(context: Context, id: String, flag: Boolean): Int {
        return IdentifierUtils.resolveWithFlag(context, id, flag)
    }

    // Runs the function on a dedicated single-thread dispatcher that is closed afterwards.
    suspend fun <T> runWithScheduler(function: suspend () -> T): T {
        AtomicInteger()
        // Each call builds a new one-thread pool with RemoteStateQueued as thread factory. use
        // closes the dispatcher, and with it the executor, even when function throws or is
        // cancelled.
        val executor = Executors.newScheduledThreadPool(1, RemoteStateQueued())
        return executor.asCoroutineDispatcher().use { dispatcher ->
            withContext(dispatcher) {
                function()
            }
        }
    }

    /**
     * Codes 1 to 8, 10 and 11 get names. Code 9 and unknown codes map to an empty string.
     */
    override fun reportInstallResult(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        val errorCodes = arrayOf(6, 7, 8)

        // Only codes 6, 7 and 8 are logged, with data as the attached throwable. Every success and
        // unknown code is dropped without output.
        if (errorCodes.contains(code)) {
            // data must be a Throwable or null here, otherwise the cast throws ClassCastException.
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    override fun onStatusChanged(status: Int) {
    }

    /**
     * Only the horizontal extent moves: left and right come from Interpolation.lerp over the two
     * tabs' bounds at fraction, while top and bottom keep the indicator's current values. A null
     * tab gives an empty RectF, so its edges read as 0.
     */
    fun setIndicatorBounds(tabs: TabLayout, prevTab: View?, currentTab: View?, fraction: Float, tabIndicator: Drawable) {
        val prevTabBounds = getViewBounds(tabs, prevTab)
        val currentTabBounds = getViewBounds(tabs, currentTab)
        val left = Interpolation.lerp(fraction, prevTabBounds.left.toInt(), currentTabBounds.left.toInt())
        val right = Interpolation.lerp(fraction, prevTabBounds.right.toInt(), currentTabBounds.right.toInt())
        tabIndicator.setBounds(left, tabIndicator.bounds.top, right, tabIndicator.bounds.bottom)
    }

    /**
     * The suffix of each preset matches its kind's branch in getConfigValue, and kind 29 is served
     * by the else branch.
     */
    companion object {
        @JvmField val FACTORY_CONFIG_BOOL = ProfileInstallHelper(20)
        @JvmField val FACTORY_CONFIG_FLAG = ProfileInstallHelper(21)
        @JvmField val FACTORY_CONFIG_INT = ProfileInstallHelper(22)
        @JvmField val FACTORY_CONFIG_STRING = ProfileInstallHelper(23)
        @JvmField val FACTORY_CONFIG_LONG_A = ProfileInstallHelper(24)
        @JvmField val FACTORY_CONFIG_LONG_B = ProfileInstallHelper(25)
        @JvmField val FACTORY_CONFIG_LONG_C = ProfileInstallHelper(26)
        @JvmField val FACTORY_CONFIG_LONG_D = ProfileInstallHelper(27)
        @JvmField val FACTORY_CONFIG_INT_B = ProfileInstallHelper(28)
        @JvmField val FACTORY_CONFIG_STRING_B = ProfileInstallHelper(29)

        /**
         * Returns false and changes nothing when editable is null, a length is negative, the
         * selection is missing or not collapsed, a surrogate pair is broken, or no CompositionSpan
         * overlaps the range. Otherwise it deletes the widened range inside a batch edit and
         * returns true.
         */
        @JvmStatic
        fun deleteSpannedRange(
            batch: EditorBatch,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean,
        ): Boolean {
            var start = 0
            var end = 0
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            val selStart = Selection.getSelectionStart(editable)
            val selEnd = Selection.getSelectionEnd(editable)
            // A real selection (selStart != selEnd) is refused, so only a plain cursor is handled.
            if (selStart == -1 || selEnd == -1 || selStart != selEnd) {
                return false
            }
            if (inCodePoints) {
                // Lengths are counted in code points. Walk back over whole surrogate
                // pairs; a broken pair makes the index -1.
                var numCodePoints = max(beforeLength, 0)
                // start ends as the index numCodePoints code points back, as 0 if the text runs
                // out, or as -1 on a malformed pair. For example, with "a" at 0, a pair at 1–2,
                // the cursor at 3 and beforeLength 1, index 2 is low (wait), then index 1 is high,
                // so start becomes 1.
                start = selStart
                run {
                    if (start < 0 || editable.length < start || numCodePoints < 0) {
                        start = -1
                        return@run
                    }
                    var waitingHighSurrogate = false
                    while (numCodePoints != 0) {
                        start--
                        if (start < 0) {
                            // Running off the start while waiting means a lone low surrogate, so
                            // the result is -1. Otherwise the range is clamped to 0.
                            start = if (waitingHighSurrogate) -1 else 0
                            return@run
                        }
                        val ch = editable[start]
                        if (waitingHighSurrogate) {
                            if (!Character.isHighSurrogate(ch)) {
                                start = -1
                                return@run
                            }
                            waitingHighSurrogate = false
                            numCodePoints--
                        } else if (!Character.isSurrogate(ch)) {
                            numCodePoints--
                        } else if (Character.isHighSurrogate(ch)) {
                            start = -1
                            return@run
                        } else {
                            waitingHighSurrogate = true
                        }
                    }
                }

                // Same walk forward from the cursor.
                var numCodePointsAfter = max(afterLength, 0)
                val length = editable.length
                var index = selEnd
                // end stays -1 unless the walk finishes or reaches the end cleanly, so every early
                // return marks failure.
                end = -1
                run {
                    if (index < 0 || length < index || numCodePointsAfter < 0) {
                        return@run
                    }
                    var waitingLowSurrogate = false
                    while (numCodePointsAfter != 0) {
                        // Reaching the end finishes the count, clamped to length, unless the last
                        // char was an unpaired high surrogate.
                        if (index >= length) {
                            if (!waitingLowSurrogate) {
                                end = length
                            }
                            return@run
                        }
                        val ch = editable[index]
                        if (waitingLowSurrogate) {
                            if (!Character.isLowSurrogate(ch)) {
                                return@run
                            }
                            waitingLowSurrogate = false
                            numCodePointsAfter--
                            index++
                        } else if (!Character.isSurrogate(ch)) {
                            numCodePointsAfter--
                            index++
                        } else if (Character.isLowSurrogate(ch)) {
                            return@run
                        } else {
                            // A high surrogate is stepped over, and the next char must be its low
                            // half.
                            index++
                            waitingLowSurrogate = true
                        }
                    }
                    end = index
                }

                // If either walk fails, the whole delete is aborted and the text is unchanged.
                if (start == -1 || end == -1) {
                    return false
                }
            } else {
                // Lengths are counted in UTF-16 chars.
                start = max(selStart - beforeLength, 0)
                // Both ends are clamped. For example, a cursor at 5 in 6 chars with beforeLength
                // 10 and afterLength 2 gives 0..6. This path counts chars, so it can split a
                // surrogate pair.
                end = min(selEnd + afterLength, editable.length)
            }
            // Only CompositionSpan instances overlapping start..end count. With none, nothing is
            // deleted.
            val spans = editable.getSpans(start, end, CompositionSpan::class.java)
            if (spans.isNullOrEmpty()) {
                return false
            }
            // Widen the range so that no span is left partly deleted.
            for (span in spans) {
                // For example, range 4..6 with a span over 2..5 becomes 2..6.
                start = min(editable.getSpanStart(span), start)
                end = max(editable.getSpanEnd(span), end)
            }
            val deleteStart = max(start, 0)
            val deleteEnd = min(end, editable.length)
            // The begin/end pair wraps the single delete so it is handled as one batched edit.
            batch.beginBatchEdit()
            editable.delete(deleteStart, deleteEnd)
            batch.endBatchEdit()
            return true
        }

        /**
         * Without a view it returns an empty rect. When tabs.J0 is true or the view is not a
         * TabView, it uses the view's own edges. Otherwise it builds a rect centred on the view
         * and sized to its content.
         */
        @JvmStatic
        fun getViewBounds(tabs: TabLayout, tabView: View?): RectF {
            if (tabView == null) {
                return RectF()
            }

            val left: Int
            val right: Int

            if (tabs.J0 || tabView !is TabView) {
                left = tabView.left
                right = tabView.right
            } else {
                val tabViewContentWidth = tabView.contentWidth
                val tabViewContentHeight = tabView.contentHeight
                val minWidthPx = DisplayUtils.dpToPx(tabView.context, 24).toInt()
                // Content narrower than 24 dp, converted to pixels by DisplayUtils, is widened to
                // that minimum.
                val tabViewWidth = if (tabViewContentWidth < minWidthPx) minWidthPx else tabViewContentWidth
                // Integer halving rounds down. For example, left 10, right 111 and width 41 give
                // centre 60 and half-width 20, so the rect spans 40..80, one pixel narrower than
                // the content.
                val tabViewCenterX = (tabView.left + tabView.right) / 2
                val tabViewCenterY = (tabView.top + tabView.bottom) / 2
                val tabViewContentWidthPx = tabViewWidth / 2
                val tabViewContentHeightPx = tabViewContentHeight / 2

                left = tabViewCenterX - tabViewContentWidthPx
                right = tabViewCenterX + tabViewContentWidthPx
                val top = tabViewCenterY - tabViewContentHeightPx
                val bottom = tabViewCenterY + tabViewContentHeightPx

                return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            }
            return RectF(left.toFloat(), tabView.top.toFloat(), right.toFloat(), tabView.bottom.toFloat())
        }
    }
}
