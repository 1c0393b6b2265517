/*
 * Reveals a wrapped drawable through a clockwise pie wedge that starts at twelve o'clock, with a
 * sweep proportional to the drawable level out of 10000. Bounds and level changes both rebuild the
 * shared clipPath, using a radius of half the bounds' diagonal so the circle reaches every corner.
 * draw then clips to that path. Level 0 draws nothing, and full level draws without clipping.
 */
package com.evrivel.realityscan.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import j.a_2
import app.onboarding.d0_2
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import kotlin.math.sqrt

// Drawable level at which the wrapped drawable is shown in full
private const val MAX_LEVEL = 10000

class CircularClipDrawable(drawable: Drawable? = null) : a_2(drawable) {

    /**
     * Set to half the bounds diagonal in onBoundsChange; the 1f default only holds until bounds
     * are first assigned.
     */
    @JvmField
    var radius: Float = 1f
    @JvmField
    val clipPath = Path()

    // Builds a pie-slice clip path whose sweep is proportional to the current level
    fun updatePath() {
        val tempPath = clipPath
        // Reset before the level checks so level 0 or full level leaves an empty path; draw skips
        // clipping in both cases.
        tempPath.reset()

        if (level == 0) return
        if (level < MAX_LEVEL) {
            // Example: level 2500 gives 360 * 0.25 = 90 degrees, a quarter turn clockwise from the
            // top.
            val angle = 360f * (level.toFloat() / MAX_LEVEL)

            val centerX = bounds.exactCenterX()
            val centerY = bounds.exactCenterY()

            val left = centerX - radius
            val right = centerX + radius
            val top = centerY - radius
            val bottom = centerY + radius

            tempPath.moveTo(centerX, centerY)
            // -90 starts at the top. Passing false joins the arc to the line from the centre, and
            // close returns to the centre, forming a wedge.
            tempPath.arcTo(left, top, right, bottom, -90f, angle, false)
            tempPath.close()
        }
    }

    override fun draw(canvas: Canvas) {
        if (level == 0) return
        if (level >= MAX_LEVEL) {
            return super.draw(canvas)
        }

        // Restoring in finally keeps the clip from leaking into later drawing even if the wrapped
        // draw throws.
        val saveCount: Int = canvas.save()
        canvas.clipPath(clipPath)
        try {
            super.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun getOpacity(): Int {
        val wrappedOpacity = d.opacity
        return when {
            wrappedOpacity == PixelFormat.TRANSPARENT || level == 0 -> PixelFormat.TRANSPARENT
            level >= MAX_LEVEL -> wrappedOpacity
            else -> PixelFormat.TRANSLUCENT
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    override fun inflate(
        r: Resources,
        parser: XmlPullParser,
        attrs: AttributeSet,
        theme: Resources.Theme?
    ) {
        super.inflate(r, parser, attrs, theme)

        // Index 0 of the styleable array is read as a drawable, and the typed array is recycled
        // once the apply block ends.
        r.obtainAttributes(attrs, d0_2.b).apply {
            a(getDrawable(0))
        }.recycle()

        if (d == null) {
            throw XmlPullParserException("RoundClipDrawable requires a 'app:drawable' attribute")
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Example: 300x400 bounds give sqrt(90000 + 160000) = 500, so the radius is 250 and the
        // circle reaches every corner from the centre.
        radius =
            sqrt((bounds.width().toFloat() * bounds.width() + bounds.height() * bounds.height()).toDouble()).toFloat() / 2
        updatePath()
    }

    override fun onLevelChange(newLevel: Int): Boolean {
        updatePath()
        invalidateSelf()
        // Returns true on every level change so the level is treated as changing the visuals; the
        // path is rebuilt before invalidating.
        return true
    }

}
