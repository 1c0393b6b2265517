/*
 * Paints a solid mask colour over the whole view except for a rounded rectangle inset from its
 * edges, which stays see-through. Colour, insets and corner radius are read once from styled
 * attributes in the constructor. The window path is rebuilt in onSizeChanged, and onDraw fills the
 * clipped area.
 */
package com.evrivel.realityscan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.graphics.withSave
import com.evrivel.realityscan.R
import app.onboarding.ResourceIds

class AwbMaskView : View {
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        R.attr.awbMaskViewStyle,
        R.style.Widget_RealityScan_AwbMaskView,
    ) {
        val array = context.obtainStyledAttributes(
            attrs,
            ResourceIds.actionBarAttrs,
            R.attr.awbMaskViewStyle,
            R.style.Widget_RealityScan_AwbMaskView,
        )
        maskColor = array.getColor(0, Color.BLACK)

        // Insets in left, top, right, bottom order
        maskInsets.set(
            array.getDimension(3, 0f),
            array.getDimension(5, 0f),
            array.getDimension(4, 0f),
            array.getDimension(2, 0f),
        )

        cornerRadius = array.getDimension(1, 0f)
        array.recycle()
    }

    /**
     * With INVERSE_EVEN_ODD, clipping to this path keeps everything outside the rounded rectangle,
     * so drawColor covers only the border around the window.
     */
    private val maskPath = Path().apply { fillType = Path.FillType.INVERSE_EVEN_ODD }

    @ColorInt
    private val maskColor: Int

    private val maskInsets = RectF()
    private val cornerRadius: Float

    /**
     * Reports non-opaque because the window lets the views behind it show through.
     */
    override fun isOpaque() = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        maskPath.reset()
        // Insets are measured from each edge. A 1080×1920 view with 40 px insets gets a window
        // from (40, 40) to (1040, 1880).
        maskPath.addRoundRect(
            maskInsets.left,
            maskInsets.top,
            w - maskInsets.right,
            h - maskInsets.bottom,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW,
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.withSave {
            clipPath(maskPath)
            drawColor(maskColor)
        }
    }
}
