/*
 * Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served on Maven Central): a view that shows
 * the frames of the Preview it is the surface provider of, reports whether they stream, and gives the one shown as
 * a bitmap.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    enum class StreamState { IDLE, STREAMING }

    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val main = Handler(Looper.getMainLooper())
    private val streamState = MutableLiveData(StreamState.IDLE)
    @Volatile private var frame: Bitmap? = null

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val previewStreamState: LiveData<StreamState> get() = streamState

    val meteringPointFactory get() = androidx.camera.core.MeteringPointFactory(width.toFloat(), height.toFloat())

    /** The frame shown, while streaming. */
    val bitmap: Bitmap?
        get() = if (streamState.value == StreamState.STREAMING) frame?.copy(Bitmap.Config.ARGB_8888, false) else null

    val surfaceProvider = Preview.SurfaceProvider { request ->
        request.frameSink = { bitmap ->
            frame = bitmap
            main.post {
                image.setImageBitmap(bitmap)
                streamState.value = if (bitmap == null) StreamState.IDLE else StreamState.STREAMING
            }
        }
    }
}
