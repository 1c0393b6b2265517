package app.popup

import android.widget.PopupWindow

/**
 * The popup a menu's entries close: the entries' listeners are made before the popup, which is put
 * here once measured.
 */
class FilterPopupHolder {
    var popupWindow: PopupWindow? = null
}
