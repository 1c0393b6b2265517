/*
 * Checks that the generated data binding classes attach to the views they inflate. Three cases are
 * covered: a page that includes two shutter buttons, an activity's content view, and a table of
 * layouts, each with the binding class it should produce. Inflation goes through DataBindingUtil
 * with no parent, so each root stands alone and its visibilities can be read right after
 * executePendingBindings.
 */
package binding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.scan.ui.CaptureButtonsBinding
import app.scan.ui.CheckableItemBinding
import app.scan.ui.GeneratingStatusBinding
import app.scan.ui.LoadingOverlayBinding
import app.scan.ui.ProScanBinding
import app.scan.ui.ScanModeSelectorBinding
import app.scan.ui.ScanProBinding
import app.scan.ui.ScanProBinding2
import app.scan.ui.ScanProControlsBinding
import app.scan.ui.ScanProPopupBinding
import app.scan.ui.ShutterButtonBinding
import app.scan.ui.TitleDescriptionBinding
import app.scan.ui.ToggleBarBinding
import app.scan.ui.TransformModeBinding
import com.evrivel.realityscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun onboardingPageBindsItsViewsAndIncludedShutterButtons() {
        // getBinding on the root returns the same object that inflate gave, so the binding is
        // attached to its root view.
        val binding = DataBindingUtil.inflate<CaptureButtonsBinding>(inflater, R.layout.item_onboard5_autocapture, null, false)
        val root = binding.root
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(root))

        // The two included layouts come back as their own bindings, each over its own views.
        val first = binding.firstButton
        val second = binding.secondButton
        assertTrue(first.root !== second.root)
        // Each included root has the page root as its direct parent, with no wrapper layout
        // between them.
        assertSame(root, first.root.parent)
        assertSame(root, second.root.parent)

        // The page fixes the variables of both buttons: the first can't record, the second can.
        binding.executePendingBindings()
        assertEquals(false, first.canRecord)
        assertEquals(true, second.canRecord)
        // canRecord drives opposite visibilities. False hides the progress bar as invisible and
        // shows the overlay, and true does the reverse.
        assertEquals(View.INVISIBLE, first.progressBar.visibility)
        assertEquals(View.VISIBLE, first.overlayView.visibility)
        assertEquals(View.VISIBLE, second.progressBar.visibility)
        assertEquals(View.INVISIBLE, second.overlayView.visibility)
        assertEquals(View.GONE, first.shutterIcon.visibility)

        // A variable set on an included button is applied by the page's next pass.
        first.setCanRecord(true)
        // Changing the included button also marks the page binding as pending, so one pass on the
        // page refreshes the button.
        assertTrue(binding.hasPendingBindings())
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, first.progressBar.visibility)
        assertEquals(View.INVISIBLE, first.overlayView.visibility)
    }

    @Test
    fun activityContentViewComesBackAsItsBinding() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setContentView puts the inflated root as the only child read under android.R.id.content.
        val binding = DataBindingUtil.setContentView<ProScanBinding>(activity, R.layout.item_onboard3_pro)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertSame(content.getChildAt(0), binding.root)
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(content.getChildAt(0)))
    }

    @Test
    fun everyMappedLayoutWithABuiltBindingInflates() {
        // Layout names and binding class names follow no shared pattern, so the map spells out
        // which generated class each layout must produce.
        val built = mapOf(
            R.layout.item_onboard3_pro to ProScanBinding::class.java,
            R.layout.item_onboard4_masking to TitleDescriptionBinding::class.java,
            R.layout.item_onboard5_autocapture to CaptureButtonsBinding::class.java,
            R.layout.layout_capture_button to ShutterButtonBinding::class.java,
            R.layout.control_color_quality to ToggleBarBinding::class.java,
            R.layout.layout_generating_pc to GeneratingStatusBinding::class.java,
            R.layout.layout_progress_overlay to LoadingOverlayBinding::class.java,
            R.layout.layout_scanning_mode to CheckableItemBinding::class.java,
            R.layout.controls_gizmo_arrows to TransformModeBinding::class.java,
            R.layout.dialog_scanning_mode to ScanModeSelectorBinding::class.java,
            R.layout.activity_scan_pro to ScanProControlsBinding::class.java,
            R.layout.controls_capture_pro to ScanProBinding2::class.java,
            R.layout.layout_awb to ScanProBinding::class.java,
            R.layout.view_contextmenu_camera to ScanProPopupBinding::class.java,
        )
        for ((layoutId, type) in built) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, null, false)
            // assertSame on the class needs the exact generated type, not a base binding class.
            assertSame(type, binding.javaClass)
            // Running the bindings once checks that each layout's expressions evaluate without
            // throwing when the test has set no variables.
            binding.executePendingBindings()
        }
    }
}
