package app.camera5

import android.graphics.Bitmap
import android.graphics.Color
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaskSegmenterTest {
    @Before
    fun startMlKit() {
        // Android creates the app's content providers when the process starts; Robolectric waits for a first use.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.evrivel.realityscan.mlkitinitprovider")?.close()
    }

    @Test
    fun maskCoversTheSubject() = runBlocking {
        // A 40x30 grey frame with a red 10x10 subject at (15..24, 10..19).
        val w = 40
        val h = 30
        val pixels = IntArray(w * h) { if (it % w in 15..24 && it / w in 10..19) Color.RED else Color.GRAY }
        val frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)

        val mask = MaskSegmenter(RuntimeEnvironment.getApplication()).use { it.segment(InputImage.fromBitmap(frame, 0)) }

        assertEquals(w, mask.width)
        assertEquals(h, mask.height)
        // Full confidence (red) over the subject, none over the background.
        assertEquals(255, Color.red(mask.getPixel(20, 15)))
        assertEquals(255, Color.red(mask.getPixel(15, 19)))
        assertEquals(0, Color.red(mask.getPixel(14, 15)))
        assertEquals(0, Color.red(mask.getPixel(0, 0)))
    }
}
