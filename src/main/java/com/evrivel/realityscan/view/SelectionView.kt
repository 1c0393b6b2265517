/*
 * Draws a rectangle or freehand selection over the view's own content from single-finger drags and
 * reports its points, in view pixels, through callbacks. onTouchEvent builds the shared points
 * list, and onDraw turns that list into an even-odd path that it fills and outlines with two
 * dashed strokes. A gesture with more than one finger clears the points and is handed to
 * multiPointerTouchHandler instead. Gestures that start inside excludeRects or excludeRegions are
 * refused in dispatchTouchEvent, and excludeRects can be filled from a styled attribute string at
 * construction.
 */
package com.evrivel.realityscan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.evrivel.realityscan.R
import kotlin.math.max
import kotlin.math.min
import app.ui2.FreehandMode
import app.ui2.RectangleMode
import app.ui2.SelectionMode

class SelectionView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Runs the superclass drawing, so onDraw can paint the normal view content first and the
     * selection overlay on top of it.
     */
    fun drawContent(canvas: Canvas) = super.onDraw(canvas)

    /**
     * Receives the live points list itself, not a copy, each time a point is added or the
     * rectangle corner moves during a drag.
     */
    var onSelectionChange: ((SelectionMode, List<Pair<Float, Float>>) -> Unit)? = null
    /**
     * Called only on ACTION_UP: it gets an empty list after a tap, the two corners for a
     * rectangle, or a closed freehand polygon whose last point repeats the first.
     */
    var onSelectionFinished: ((SelectionMode, List<Pair<Float, Float>>) -> Unit)? = null

    var multiPointerTouchHandler: ((MotionEvent) -> Boolean)? = null

    /**
     * Invalidating makes the overlay redraw or vanish at once; while mode is null, nothing is
     * drawn and single-finger touches are not consumed.
     */
    var mode: SelectionMode? = null
        set(value) {
            field = value
            invalidate()
        }

    val excludeRects = ArrayList<RectF>()
    val excludeRegions = ArrayList<Region>()

    /**
     * Maps view pixels to the range -1..1 with y pointing up, for example width 200 and height 100
     * turn (50, 25) into (-0.5, 0.5).
     */
    fun toNormalized(p: Pair<Float, Float>): Pair<Float, Float> {
        return Pair((p.first / width) * 2f - 1f, -((p.second / height) * 2f - 1f))
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val x = ev.x
            val y = ev.y
            // Only ACTION_DOWN is checked, because returning false for the down event makes the
            // view receive none of that gesture's later events.
            if (excludeRects.any { it.contains(x, y) }) return false
            val ix = x.toInt();
            val iy = y.toInt()
            // Regions test integer coordinates, so the touch point is truncated first.
            if (excludeRegions.any { it.contains(ix, iy) }) return false
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Holds at most two points in rectangle mode (the anchor and the moving corner); freehand mode
     * appends one point per move.
     */
    val points: MutableList<Pair<Float, Float>> = ArrayList()

    private val fillPaint = Paint().apply { color = 0x7fffffff; style = Paint.Style.FILL }
    private val outlinePaint = Paint().apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2f;
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }
    /**
     * Same dash pattern shifted by 10, so the black dashes fill the gaps of the white ones and the
     * outline shows on light and dark content.
     */
    private val offsetDashPaint = Paint().apply {
        color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 2f;
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 10f)
    }
    /**
     * With even-odd filling, the parts where a freehand loop overlaps itself are left unfilled.
     */
    private val selectionPath = Path().apply { fillType = Path.FillType.EVEN_ODD }

    override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
        val mode = mode ?: return
        // A single anchor point is not yet a drag, so nothing is drawn.
        if (points.size < 2) return

        selectionPath.reset()
        when (mode) {
            is RectangleMode -> {
                // Taking min and max gives a valid rectangle whichever way the finger was dragged
                // from the anchor.
                val left = min(points[0].first, points[1].first)
                val right = max(points[0].first, points[1].first)
                val top = min(points[0].second, points[1].second)
                val bottom = max(points[0].second, points[1].second)
                selectionPath.addRect(left, top, right, bottom, Path.Direction.CW)
            }

            is FreehandMode -> {
                // The freehand path is left open; the fill closes it implicitly, and the outline
                // gets its closing edge once ACTION_UP appends the first point again.
                selectionPath.moveTo(points[0].first, points[0].second)
                points.drop(1).forEach { selectionPath.lineTo(it.first, it.second) }
            }
        }

        canvas.drawPath(selectionPath, fillPaint)
        canvas.drawPath(selectionPath, outlinePaint)
        canvas.drawPath(selectionPath, offsetDashPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Squared distance from the first point compared against the squared touch slop
        fun isBeyondTouchSlop(e: MotionEvent): Boolean {
            val dx = e.x - points[0].first
            val dy = e.y - points[0].second
            val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            return dx * dx + dy * dy >= touchSlop * touchSlop
        }

        // A second finger drops the current selection, and the handler's result (false when there
        // is none) decides whether the event is consumed.
        if (event.pointerCount > 1) {
            points.clear()
            return multiPointerTouchHandler?.invoke(event) ?: false
        }

        val mode = this.mode
        if (event.pointerCount != 1 || mode == null) return false

        when (event.actionMasked) {
            // Each new touch discards the previous selection and returns true so the following
            // moves are delivered.
            MotionEvent.ACTION_DOWN -> {
                points.clear()
                points += Pair(event.x, event.y)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Ignores moves when no anchor exists, for example after a multi-finger gesture
                // cleared the points.
                if (points.isEmpty()) return false
                if (mode is RectangleMode) {
                    // The second point is added only once the drag leaves the slop and is then
                    // moved in place; with a slop of 8 px, a down at (100,100) and a move to
                    // (105,104) give 25+16=41, below 64, so nothing is added.
                    if (points.count() == 2) {
                        points[1] = Pair(event.x, event.y)
                        onSelectionChange?.invoke(mode, points)
                    } else if (isBeyondTouchSlop(event)) {
                        points += Pair(event.x, event.y)
                        onSelectionChange?.invoke(mode, points)
                    }
                } else if ((points.count() > 1) || isBeyondTouchSlop(event)) {
                    points += Pair(event.x, event.y)
                    onSelectionChange?.invoke(mode, points)
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // A cancel, or an up event with no points, just clears the selection without
                // calling onSelectionFinished.
                if (event.actionMasked == MotionEvent.ACTION_UP && points.isNotEmpty()) {
                    if (points.count() >= 2 && mode is FreehandMode) points += points.first()
                    else if (points.count() == 1) points.clear()
                    onSelectionFinished?.invoke(mode, points)
                    return true
                } else points.clear()
            }

            else -> return false
        }

        // Reached after moves and cancels so the drawn path follows the points.
        invalidate()
        return true
    }

    init {
        // Reads the first attribute as rectangles separated by ';', '|' or newlines, each as
        // left,top,right,bottom; "0,0,100,50;200,0,300,50" gives two rectangles, and entries with
        // the wrong field count or bad numbers are logged and skipped.
        context.obtainStyledAttributes(attrs, R.styleable.TouchExcludeView, 0, 0).apply {

            getString(0)?.takeIf { it.isNotBlank() }
                ?.split(";", "|", "\n")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { p ->
                    val f = p.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    if (f.count() == 4) try {
                        excludeRects += RectF(
                            f[0].toFloat(), f[1].toFloat(), f[2].toFloat(), f[3].toFloat()
                        )
                    }
                    catch (nfe: NumberFormatException) {
                        Log.w(
                            "TouchExcludeView", "Invalid number in excludeRects: $p"
                        )
                    }
                    else Log.w("TouchExcludeView", "Invalid excludeRects format: $p")
                }
            recycle()
        }
    }
}
