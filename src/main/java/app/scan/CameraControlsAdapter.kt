/*
 * Supplies four pages of pro-camera tips: the array's size is passed to TipListAdapter as the page
 * count, and each bound position hands that position's row of resource ids to bindTip.
 */
package app.scan

import androidx.viewbinding.ViewBinding
import com.evrivel.realityscan.R

/** Tips on the pro camera's controls (TipsActivity extra 2): focus, exposure, white balance, flash. */
class CameraControlsAdapter : TipListAdapter(tips.size) {

    /**
     * The row is picked by position alone; index is not used here.
     */
    override fun bindItem(binding: ViewBinding, index: Int, position: Int) = bindTip(binding, tips[position])

    /**
     * The rows live in the companion, so every adapter instance shares one array.
     */
    companion object {
        /** One page each: title, main description, description, image. */
        private val tips = arrayOf(
            intArrayOf(R.string.tips_camera_focus_title, R.string.tips_camera_focus_subtitle, R.string.tips_camera_focus_desc, R.drawable.ic_focus_auto_32),
            intArrayOf(R.string.tips_camera_exposure_title, R.string.tips_camera_exposure_subtitle, R.string.tips_camera_exposure_desc, R.drawable.ic_exposure_auto_32),
            intArrayOf(R.string.tips_camera_whiteBalance_title, R.string.tips_camera_whiteBalance_subtitle, R.string.tips_camera_whiteBalance_desc, R.drawable.ic_wb_auto_36),
            intArrayOf(R.string.tips_camera_flash_title, R.string.tips_camera_flash_subtitle, R.string.tips_camera_flash_desc, R.drawable.ic_flash),
        )
    }
}
