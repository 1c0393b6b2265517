/*
 * Builds slider label text. Id 0 defers to the activity's formatExposureValue, and any other id
 * fills scan_pro_iso with the value truncated toward zero, so 399.9 shows as 399.
 */
package app.camera5

import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.pro.ScanProActivity
import app.ui2.LabelFormatter

class ScanProLabelFormatter(val activity: ScanProActivity, val actionId: Int) : LabelFormatter {
    override fun format(f: Float): String {
        return when (actionId) {
            0 -> {
                activity.formatExposureValue(f)
            }
            else -> {
                activity.getString(R.string.scan_pro_iso, f.toInt())
            }
        }
    }
}
