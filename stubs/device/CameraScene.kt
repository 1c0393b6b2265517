/*
 * Part of the device stand-in: the world the device's cameras look at and the way the device moves in it. The
 * camera stand-ins (ARCore in stubs/com/google/ar/core, CameraX in stubs/androidx/camera) take the device's pose
 * from here and draw their frames with [render]. Time is the host's clock (SystemClock), so the device moves only
 * as the driver lets time pass.
 */
package device

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CameraScene {
    /** While true the device circles the object (the user walks around it); else it stands still. */
    @Volatile var moving = false

    /** A face in front of the object, for face detection. */
    @Volatile var faceVisible = false

    /** Radius (m) and height (m) of the circle the device moves on, and its speed (rad/s). */
    @Volatile var radius = 0.5f
    @Volatile var height = 0.25f
    @Volatile var speed = 0.4f

    /** How far (degrees) the device is turned clockwise about its view axis from upright; 90 puts its right side down. */
    @Volatile var roll = 0f

    /** Focal length over the longer image side. */
    const val FOCAL_RATIO = 0.8f

    private var angle = 0.0
    private var lastNanos = -1L

    /** The device's camera pose (camera to world: tx, ty, tz, qx, qy, qz, qw; the camera looks along -Z). */
    @Synchronized
    fun pose(): FloatArray {
        val now = SystemClock.elapsedRealtimeNanos()
        if (lastNanos >= 0 && moving) angle += speed * (now - lastNanos) / 1e9
        lastNanos = now
        val x = (radius * sin(angle)).toFloat()
        val z = (radius * cos(angle)).toFloat()
        return lookAt(x, height, z, roll)
    }

    /** Pose of a camera at (x, y, z) looking at the object at the origin, with world +Y up, turned by [roll] degrees. */
    fun lookAt(x: Float, y: Float, z: Float, roll: Float = 0f): FloatArray {
        // Camera axes in world coordinates: back (+Z) points from the object to the camera.
        val b = normalize(floatArrayOf(x, y, z))
        val right = normalize(cross(floatArrayOf(0f, 1f, 0f), b))
        val up = cross(b, right)
        val a = Math.toRadians(roll.toDouble())
        val r = FloatArray(3) { (right[it] * cos(a) - up[it] * sin(a)).toFloat() }
        val u = FloatArray(3) { (right[it] * sin(a) + up[it] * cos(a)).toFloat() }
        val q = quaternion(r, u, b)
        return floatArrayOf(x, y, z, q[0], q[1], q[2], q[3])
    }

    /**
     * Draws what a camera at [pose] sees into [bitmap]. [gain] scales the light (exposure, flash); [rotation] is
     * the clockwise turn (0, 90, 180, 270) that makes the bitmap upright, as a sensor mounted sideways needs.
     */
    fun render(bitmap: Bitmap, pose: FloatArray, gain: Float, rotation: Int) {
        val canvas = Canvas(bitmap)
        val turned = rotation % 180 != 0
        val w = (if (turned) bitmap.height else bitmap.width).toFloat()
        val h = (if (turned) bitmap.width else bitmap.height).toFloat()
        val m = Matrix()
        m.postRotate(-rotation.toFloat())
        val box = RectF(0f, 0f, w, h)
        m.mapRect(box)
        m.postTranslate(-box.left, -box.top)
        canvas.concat(m)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = shade(0xFF8FA3B8.toInt(), gain)
        canvas.drawRect(0f, 0f, w, h, paint)
        val f = FOCAL_RATIO * maxOf(w, h)
        val project = { p: FloatArray -> project(pose, p, f, w / 2, h / 2) }

        // The floor (1.2 m square) under the object, then the object: a 12 cm cube on the floor.
        val s = 0.6f
        polygon(canvas, paint, shade(0xFF5E6266.toInt(), gain), listOf(
            floatArrayOf(-s, -0.06f, -s), floatArrayOf(s, -0.06f, -s), floatArrayOf(s, -0.06f, s),
            floatArrayOf(-s, -0.06f, s)).map(project))
        val c = 0.06f
        val faces = listOf(
            Triple(floatArrayOf(0f, 0f, 1f), 0xFFC0392B.toInt(), listOf(floatArrayOf(-c, -c, c), floatArrayOf(c, -c, c), floatArrayOf(c, c, c), floatArrayOf(-c, c, c))),
            Triple(floatArrayOf(0f, 0f, -1f), 0xFF27AE60.toInt(), listOf(floatArrayOf(c, -c, -c), floatArrayOf(-c, -c, -c), floatArrayOf(-c, c, -c), floatArrayOf(c, c, -c))),
            Triple(floatArrayOf(1f, 0f, 0f), 0xFF2980B9.toInt(), listOf(floatArrayOf(c, -c, c), floatArrayOf(c, -c, -c), floatArrayOf(c, c, -c), floatArrayOf(c, c, c))),
            Triple(floatArrayOf(-1f, 0f, 0f), 0xFFF1C40F.toInt(), listOf(floatArrayOf(-c, -c, -c), floatArrayOf(-c, -c, c), floatArrayOf(-c, c, c), floatArrayOf(-c, c, -c))),
            Triple(floatArrayOf(0f, 1f, 0f), 0xFF8E44AD.toInt(), listOf(floatArrayOf(-c, c, c), floatArrayOf(c, c, c), floatArrayOf(c, c, -c), floatArrayOf(-c, c, -c))),
        )
        for ((normal, color, corners) in faces) {
            // A face is drawn when it turns towards the camera.
            val toCamera = floatArrayOf(pose[0] - corners[0][0], pose[1] - corners[0][1], pose[2] - corners[0][2])
            if (dot(normal, toCamera) > 0f) polygon(canvas, paint, shade(color, gain), corners.map(project))
        }
        if (faceVisible) drawFace(canvas, paint, project, gain)
    }

    /** A face 10 cm above the object, turned towards the camera: skin-coloured oval with two eyes. */
    private fun drawFace(canvas: Canvas, paint: Paint, project: (FloatArray) -> FloatArray?, gain: Float) {
        val centre = project(floatArrayOf(0f, 0.16f, 0f)) ?: return
        val top = project(floatArrayOf(0f, 0.23f, 0f)) ?: return
        val r = (centre[1] - top[1]).coerceAtLeast(2f)
        paint.color = shade(0xFFE0AC8C.toInt(), gain)
        canvas.drawOval(centre[0] - r * 0.75f, centre[1] - r, centre[0] + r * 0.75f, centre[1] + r, paint)
        paint.color = Color.rgb(40, 30, 30)
        canvas.drawCircle(centre[0] - r * 0.3f, centre[1] - r * 0.2f, r * 0.12f, paint)
        canvas.drawCircle(centre[0] + r * 0.3f, centre[1] - r * 0.2f, r * 0.12f, paint)
    }

    private fun polygon(canvas: Canvas, paint: Paint, color: Int, points: List<FloatArray?>) {
        if (points.any { it == null }) return
        val path = Path()
        points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p!![0], p[1]) else path.lineTo(p!![0], p[1]) }
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /** Pixel of world point [p] for a pinhole camera at [pose], or null behind the camera. */
    fun project(pose: FloatArray, p: FloatArray, f: Float, cx: Float, cy: Float): FloatArray? {
        val local = rotate(floatArrayOf(-pose[3], -pose[4], -pose[5], pose[6]),
            floatArrayOf(p[0] - pose[0], p[1] - pose[1], p[2] - pose[2]))
        if (local[2] > -0.01f) return null
        return floatArrayOf(cx + f * local[0] / -local[2], cy - f * local[1] / -local[2])
    }

    private fun shade(color: Int, gain: Float): Int {
        val g = gain.coerceIn(0f, 8f)
        fun c(v: Int) = (v * g).toInt().coerceIn(0, 255)
        return Color.argb(255, c(Color.red(color)), c(Color.green(color)), c(Color.blue(color)))
    }

    /** Rotates [v] by the unit quaternion [q] (x, y, z, w). */
    fun rotate(q: FloatArray, v: FloatArray): FloatArray {
        val (qx, qy, qz, qw) = q
        val tx = 2f * (qy * v[2] - qz * v[1])
        val ty = 2f * (qz * v[0] - qx * v[2])
        val tz = 2f * (qx * v[1] - qy * v[0])
        return floatArrayOf(
            v[0] + qw * tx + (qy * tz - qz * ty),
            v[1] + qw * ty + (qz * tx - qx * tz),
            v[2] + qw * tz + (qx * ty - qy * tx))
    }

    private fun quaternion(r: FloatArray, u: FloatArray, b: FloatArray): FloatArray {
        // Rotation matrix with columns r, u, b to quaternion.
        val trace = r[0] + u[1] + b[2]
        return if (trace > 0f) {
            val s = sqrt(trace + 1f) * 2f
            floatArrayOf((u[2] - b[1]) / s, (b[0] - r[2]) / s, (r[1] - u[0]) / s, 0.25f * s)
        } else if (r[0] > u[1] && r[0] > b[2]) {
            val s = sqrt(1f + r[0] - u[1] - b[2]) * 2f
            floatArrayOf(0.25f * s, (u[0] + r[1]) / s, (b[0] + r[2]) / s, (u[2] - b[1]) / s)
        } else if (u[1] > b[2]) {
            val s = sqrt(1f + u[1] - r[0] - b[2]) * 2f
            floatArrayOf((u[0] + r[1]) / s, 0.25f * s, (b[1] + u[2]) / s, (b[0] - r[2]) / s)
        } else {
            val s = sqrt(1f + b[2] - r[0] - u[1]) * 2f
            floatArrayOf((b[0] + r[2]) / s, (b[1] + u[2]) / s, 0.25f * s, (r[1] - u[0]) / s)
        }
    }

    private fun cross(a: FloatArray, b: FloatArray) =
        floatArrayOf(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0])

    private fun dot(a: FloatArray, b: FloatArray) = a[0] * b[0] + a[1] * b[1] + a[2] * b[2]

    private fun normalize(v: FloatArray): FloatArray {
        val l = sqrt(dot(v, v))
        return if (l == 0f) v else floatArrayOf(v[0] / l, v[1] / l, v[2] / l)
    }
}
