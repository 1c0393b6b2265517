package bindings

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.helper.widget.Layer
import com.evrivel.realityscan.view.CollapsiblePanelLayout

/** The views of layout view_collapsible_panel inside a [CollapsiblePanelLayout]. */
class PanelBinding(
    val root: CollapsiblePanelLayout,
    val container: View,
    val dummy: View,
    val expandButton: ImageButton,
    val bottomControls: Layer,
    val topBar: Layer,
    val buttons: LinearLayout,
)
