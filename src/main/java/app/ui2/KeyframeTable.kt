/*
 * Maps a float key to an int output through a table of ascending keys. An exact key returns its
 * own output, any other key takes the output of the next larger key, and keys past either end take
 * the first or last output. The constructors only fill the two parallel arrays, and lookup relies
 * on keys being ascending.
 */
package app.ui2

import kotlin.math.max
import kotlin.math.min

class KeyframeTable {
    val outputs: IntArray;
    val keys: FloatArray;

    constructor(values: FloatArray) {
        val size = values.size;
        // Outputs become the original indices ordered by value; for example, [0.8, 0.2] gives keys
        // [0.2, 0.8] and outputs [1, 0].
        val sortedValues = values.withIndex().sortedBy { it.value };
        this.outputs = IntArray(size) { sortedValues[it].index };
        this.keys = FloatArray(size) { sortedValues[it].value };
    }

    constructor(v0: Int, v1: Int, v2: Int) {
        this.outputs = intArrayOf(v0, v1, v2);
        this.keys = floatArrayOf(0f, 0.5f, 1f);
    }

    constructor(v0: Int, v1: Int) {
        this.outputs = intArrayOf(v0, v1);
        this.keys = floatArrayOf(0f, 1f);
    }

    constructor (
        outputList: ArrayList<Int>,
        keyList: ArrayList<Float>
    ) {
        val size = outputList.size;

        this.outputs = IntArray(size){ outputList[it] };
        // Keys are used as given, so keyList must be ascending and at least as long as outputList.
        this.keys = FloatArray(size){ keyList[it] };
    }

    fun valueAt(key: Float): Int {
        // With duplicate keys, any one matching entry may be returned.
        val pos: Int = keys.binarySearch(key,0, keys.size);
        if (pos > -1) { return outputs[pos] }

        // No exact match: use the entry at the insertion point,
        // clamped to the valid index range.
        val index: Int = min(outputs.size - 1, max(0, -pos-1));

        // With no entries the clamp yields -1, which becomes the result.
        if (index < 0) {
            // only reached when the table is empty
            return index;
        }

        // For keys [0, 0.5, 1], key 0.3 gives pos -2 and so outputs[1], while key 2 is clamped
        // from index 3 to outputs[2].
        return outputs[index];
    }
}
