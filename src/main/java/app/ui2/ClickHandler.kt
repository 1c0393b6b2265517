/*
 * Routes clicks from many different views through one View.OnClickListener. The kind value picks a
 * branch, and target and argument are cast to that branch's types, so a handler built with
 * mismatched objects fails with ClassCastException only when it is clicked. Kinds 0 to 8 each run
 * one action, such as dismissing a popup and then calling back, opening an external link and
 * logging it, or updating a list selection. Any other kind treats argument as another ClickHandler
 * and runs it before dismissing the bar. Only kind 1 keeps state, stored in the target view's tag.
 */
package app.ui2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.util.CaptureListAdapter
import com.evrivel.realityscan.util.ItemViewHolder
import com.evrivel.realityscan.util.ListItem
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import app.onboarding.PickOptionAdapter
import app.onboarding.PickOptionViewHolder
import app.onboarding.getAnalytics
import app.popup.FilterPopupHolder
import app.bar.TransientBar

class ClickHandler (val target: Any?, val kind: Int, val argument: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> { // ignores clicks within 500 ms of the previous accepted one
                val thisRef = target as View
                val listener = argument as View.OnClickListener

                // A missing tag reads as 0, so the first click always passes; the test is strict,
                // so with a stored 1000 a click at 1500 is dropped and one at 1501 runs.
                if ((thisRef.getTag(R.id.lastClickTimestamp) as? Long ?: 0L) <
                    (System.currentTimeMillis() - 500L)
                ) {
                    // The time is stored before the listener runs, so a click raised from inside
                    // the listener is throttled too.
                    thisRef.setTag(R.id.lastClickTimestamp, System.currentTimeMillis());
                    listener.onClick(thisRef);
                }
            }
            3 -> {
                val thisRef = target as CaptureListAdapter
                val holder = argument as ItemViewHolder
                thisRef.listener?.let { listener ->
                    val position = holder.bindingAdapterPosition.takeIf { it != -1 }
                    if (position != null) {
                        val secondPosition = holder.b().takeIf { it != -1 }
                        if (secondPosition != null) {
                            // Both positions go through toItemIndex; the first picks the item
                            // whose id is passed, and the second is passed on as an index.
                            listener.invoke(
                                (thisRef.items[thisRef.toItemIndex(position)] as ListItem).id,
                                thisRef.toItemIndex(secondPosition)
                            )
                        }
                    }
                }
            }
            4 -> {
                val thisRef = target as PickOptionViewHolder
                val option = argument as PickOptionAdapter
                thisRef.bindingAdapterPosition.also { position ->
                    if (position != -1) {
                        // The selection is stored before refresh so that rebinding sees the new
                        // id, and the callback runs last with that same id.
                        option.selectedOptionId = option.options[position].id
                        option.refresh()
                        option.onOptionSelected(option.selectedOptionId)
                    }
                }
            }
            0 -> {
                val thisRef = target as PopupWindow?
                val listener = argument as Function0<Unit>

                // A null popup is allowed, and the listener still runs.
                thisRef?.dismiss();
                listener();
            }
            2 -> {
                val thisRef = target as Context
                val buttonRef = argument as Button
                val link =
                    "https://forums.app.example/tags/c/general/announcements/release-notes/206/none/app/l/latest";

                // When no app handles ACTION_VIEW for the link, the exception is handed to
                // h0_2.a().b instead of ending the click.
                try {
                    thisRef.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link )));
                } catch (ex: ActivityNotFoundException) {
                    h0_2.a().b(ex);
                }
                // The event is sent whether or not the launch worked, labelled with the button
                // text and the update-required screen.
                thisRef.getAnalytics().submitEvent(
                    AEvent.InvokeExternalLink(
                        buttonRef.text.toString(),
                        link,
                        AParam.ScreenName.UpdateRequired
                    )
                )
            }
            5 -> {
                val thisRef = target as FilterPopupHolder
                val activity = argument as ProjectDetailActivity

                // With no popup the exception is thrown before anything is dismissed, so the
                // rating is left unchanged.
                val popupWindow = thisRef.popupWindow ?: throw UninitializedPropertyAccessException("popupWindow");
                (popupWindow as PopupWindow).dismiss();
                activity.setProjectRating2(null);
            }
            6 -> {
                val thisRef = target as FilterPopupHolder
                val listener = argument as Function0<Unit>

                // With no popup the exception is thrown here, so the listener is never called.
                val popupWindow = thisRef.popupWindow ?: throw UninitializedPropertyAccessException("popupWindow");
                (popupWindow as PopupWindow).dismiss();
                listener();
            }
            7 -> {
                val thisRef = target as ProjectListActivity
                val buttonRef = argument as Button
                val link =
                    "https://forums.app.example/tags/c/general/announcements/release-notes/206/none/app/l/latest";

                // Unlike kind 2, the link goes through g0_2.c with the activity's root view, and
                // the event is tagged with the project browser screen.
                g0_2.c(thisRef.binding.root, Uri.parse(link));
                thisRef.getAnalytics().submitEvent(
                    AEvent.InvokeExternalLink(
                        buttonRef.text.toString(),
                        link,
                        AParam.ScreenName.ProjectBrowser
                    )
                )
            }
            8 -> {
                val thisRef = target as TransientBar
                val activity = argument as ScanArActivity

                thisRef.dismiss(3)
                activity.finish();
            }
            else -> {
                val thisRef = target as TransientBar
                val listener = argument as ClickHandler

                // The wrapped handler runs first with the same view, so if it throws, the bar
                // stays shown.
                listener.onClick(view)
                thisRef.dismiss(1)
            }
        }
    }
}
