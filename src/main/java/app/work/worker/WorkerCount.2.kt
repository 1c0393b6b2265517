/*
 * Awaits a result built from the command batch and one photo item, then returns that result's Int
 * field a; any other result type makes the cast throw.
 */
package app.work.worker

import app.decode.e_2
import com.evrivel.realityscan.glutil.MiscSuspendFunction
import app.work.x_2
import u4.r_2
import ve.g0_2
import ve.p_2

val TAG: String = x_2.e("ConstraintTrkngWrkr")

suspend fun awaitRunCount(
    commandBatch: e_2,
    photoItem: r_2,
): Int {
    val result = g0_2.g(
        m2.r_2(
            4,
            p_2(commandBatch.d(photoItem), MiscSuspendFunction(photoItem, null, 6))
        )
    )
    return (result as q4.b_2).a
}
