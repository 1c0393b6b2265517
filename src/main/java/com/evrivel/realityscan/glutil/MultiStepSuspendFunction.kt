/*
 * Supports tiled bitmap work: one helper loads a band of rows into a reusable IntBuffer, and the
 * other runs one tile and counts down a counter shared by all tiles so that the handle completes
 * once.
 */
package com.evrivel.realityscan.glutil

import android.graphics.Bitmap
import completion.CompletionHandle
import java.nio.Buffer
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicInteger
import tileprocessing.TileProcessorScope
import tiles.TileProcessor

class MultiStepSuspendFunction {
    suspend fun copyPixels(
        bitmap: Bitmap,
        pixelsTmp: IntArray,
        row0: Int,
        numRows: Int,
        view: IntBuffer,
    ): Buffer {
        // Reads numRows rows starting at row0 and limits the buffer to exactly those pixels
        bitmap.getPixels(pixelsTmp, 0, bitmap.width, 0, row0, bitmap.width, numRows)
        view.rewind()
        // pixelsTmp needs width*numRows ints, and view must hold all of pixelsTmp. For example,
        // width 100 and numRows 4 give a limit of 400.
        return view.put(pixelsTmp).rewind().limit(bitmap.width * numRows)
    }

    suspend fun runTiles(
        tiles: Array<TileProcessor>,
        ix: Int,
        activeCount: AtomicInteger,
        completionHandle: CompletionHandle
    ) {
        try {
            tiles[ix].process(TileProcessorScope(completionHandle, ix))
        }
        finally {
            // The last tile to finish completes the handle
            if (activeCount.decrementAndGet() == 0) {
                completionHandle.complete(null)
            }
        }
    }

}
