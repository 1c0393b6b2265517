package app.project.ui

import android.graphics.Matrix
import com.evrivel.realityscan.api.functions.DispatchingFunction0
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

/**
 * Kind 0 holds a File and a callback. Kind 1 holds a PhotoView and the matrix copied when it was
 * built.
 */
class ImageLoadCallback private constructor(
    val kind: Int, val target: Any, val payload: Any?
) {

    /** Image file to load */
    constructor(image: File, onImageDone: DispatchingFunction0) : this(0, image, onImageDone)

    /** Photoview and matrix transform to apply once the image has been loaded */
    constructor(view: PhotoView) : this(1, view, Matrix().apply { set(view.v.o0) })

    fun onResourceReady(
        resource: Any, model: Any, target: h6.e_2<Any>?,
        dataSource: o5.a_2
    ): Boolean {

        return when (kind) {

            0 -> {
                // A result for another model returns false and skips the callback.
                if (model == this.target) {
                    target?.i(resource)
                    @Suppress("UNCHECKED_CAST") (payload as () -> Unit).invoke()
                    true
                } else {
                    false
                }
            }

            else -> {
                target?.i(resource)
                val matrix = payload as Matrix?
                (this.target as PhotoView).v.apply {
                    // A null matrix throws only after the resource has already been passed on.
                    if (matrix == null) {
                        throw IllegalArgumentException("Matrix cannot be null")
                    }
                    // The matrix is applied only when a drawable is set.
                    if (Z.drawable != null) {
                        o0.set(matrix)
                        a()
                    }
                }
                true
            }

        }
    }
}
