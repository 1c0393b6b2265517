package app.camera5

import android.graphics.Bitmap
import java.io.Closeable

/** A captured frame: [compute] gives its rotation in degrees, [load] its bitmap; closing releases it. */
interface ScanImageSource : Closeable {
    suspend fun compute(): Int

    suspend fun load(): Bitmap
}
