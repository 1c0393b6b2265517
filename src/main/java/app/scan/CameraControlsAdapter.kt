package app.scan

import androidx.viewbinding.ViewBinding
import app.scan.ui.ResultItemBinding
import com.evrivel.realityscan.R

/** Tips on the pro camera's controls (TipsActivity extra 2): focus, exposure, white balance, flash. */
class CameraControlsAdapter : TipListAdapter(4) {

    override fun bindItem(binding: ViewBinding, index: Int, position: Int) {
        val item = binding as ResultItemBinding
        item.detailText.setText(titleIds[position])
        item.subtitleText.setText(subtitleIds[position])
        item.titleText.setText(descriptionIds[position])
        item.imageView.setImageResource(imageIds[position])
    }

    companion object {
        /** Parallel arrays, one entry a page. */
        private val titleIds = intArrayOf(
            R.string.tips_camera_focus_title,
            R.string.tips_camera_exposure_title,
            R.string.tips_camera_whiteBalance_title,
            R.string.tips_camera_flash_title,
        )
        private val subtitleIds = intArrayOf(
            R.string.tips_camera_focus_subtitle,
            R.string.tips_camera_exposure_subtitle,
            R.string.tips_camera_whiteBalance_subtitle,
            R.string.tips_camera_flash_subtitle,
        )
        private val descriptionIds = intArrayOf(
            R.string.tips_camera_focus_desc,
            R.string.tips_camera_exposure_desc,
            R.string.tips_camera_whiteBalance_desc,
            R.string.tips_camera_flash_desc,
        )
        private val imageIds = intArrayOf(
            R.drawable.ic_focus_auto_32,
            R.drawable.ic_exposure_auto_32,
            R.drawable.ic_wb_auto_36,
            R.drawable.ic_flash,
        )
    }
}
