/*
 * Adapts a CameraX ImageProxy to ScanImageSource. compute returns the frame's own rotation without
 * switching threads, and load converts the frame with toBitmap on Dispatchers.Default. close
 * releases the proxy, so load must run before it. Equality and hash delegate to the proxy.
 */
package app.camera5

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageResult(val image: ImageProxy) : ScanImageSource {

    override suspend fun compute(): Int {
        return image.imageInfo.rotationDegrees
    }

    override suspend fun load(): Bitmap =
        withContext(Dispatchers.Default) {
            image.toBitmap()
        }

    override fun close() {
        image.close()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageResult) return false
        if (image != other.image) return false
        return true
    }

    override fun hashCode(): Int {
        return image.hashCode()
    }

    override fun toString(): String {
        return "ImageResult(image=$image)"
    }

}
