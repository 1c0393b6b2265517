package app.popupmenu

import android.app.Activity
import app.popup.FilterPopupHolder

/** What the entries of a popup menu reach: the holder of the popup they close, and the activity they act on. */
class BasePopupHolder(@JvmField val popupHolder: FilterPopupHolder, @JvmField val activity: Activity)
