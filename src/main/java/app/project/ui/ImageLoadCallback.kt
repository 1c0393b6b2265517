/*
 * Glide listener with two modes chosen by the constructor. One mode delivers a loaded file image
 * and then runs a completion callback. The other puts back a PhotoView's zoom and pan after its
 * new drawable arrives.
 */
package app.project.ui

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import uk.co.senab.photoview.PhotoView
import java.io.File

/**
 * kind 0 pairs a File with a callback. kind 1 pairs a PhotoView with a new Matrix holding its
 * display matrix, taken before the load.
 */
class ImageLoadCallback private constructor(
    val kind: Int, val target: Any, val payload: Any?
) : RequestListener<Drawable> {

    /** Image file to load */
    constructor(image: File, onImageDone: () -> Unit) : this(0, image, onImageDone)

    /** Photoview and matrix transform to apply once the image has been loaded */
    constructor(view: PhotoView) : this(1, view, Matrix().apply { set(view.displayMatrix) })

    /**
     * Returning false leaves failures to Glide's normal handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable>?,
        dataSource: DataSource, isFirstResource: Boolean
    ): Boolean {

        return when (kind) {

            0 -> {
                // This listener only handles a result for the file it was built with. Otherwise it
                // returns false and Glide delivers the image itself.
                if (model == this.target) {
                    target?.onResourceReady(resource, null)
                    @Suppress("UNCHECKED_CAST") (payload as () -> Unit).invoke()
                    true
                } else {
                    false
                }
            }

            else -> {
                // The drawable is set first so the saved matrix applies to the new image. The
                // matrix is skipped while the view has no drawable.
                target?.onResourceReady(resource, null)
                val matrix = payload as Matrix?
                (this.target as PhotoView).apply {
                    if (matrix == null) {
                        throw IllegalArgumentException("Matrix cannot be null")
                    }
                    if (drawable != null) {
                        setDisplayMatrix(matrix)
                    }
                }
                // Returning true tells Glide the resource was already delivered.
                true
            }

        }
    }
}
