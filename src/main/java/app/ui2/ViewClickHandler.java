/*
 * One click listener class shared by many widgets; mode picks how the target is cast and what the
 * click does. Depending on mode it toggles a collapsible panel, dismisses a snackbar, runs a close
 * callback, finishes or goes back from the activity according to a title bar's setting, clears a
 * text field, flips a focus toggle, shows or hides a password, launches a coroutine in the EULA
 * activity's lifecycle scope, or forwards the click to a list item's view. The target must match
 * the mode or the cast fails.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.async.CoroutineBuilders;

import com.evrivel.realityscan.EulaActivity;
import com.evrivel.realityscan.api.Eula;
import com.evrivel.realityscan.util.ItemViewHolder;
import com.evrivel.realityscan.view.CollapsiblePanelLayout;
import com.evrivel.realityscan.view.SelectionToolLayout;
import com.evrivel.realityscan.view.TitleBar;

import errors.UnexpectedBranchException;

import kotlin.jvm.functions.Function0;

import textfield.ClearTextDelegate;
import textfield.FocusToggleDelegate;
import textfield.PasswordToggleDelegate;

public final class ViewClickHandler implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public ViewClickHandler(final int i, final Object obj) {
    mode = i;
    target = obj;
  }

  @Override
  public final void onClick(final View view) {
    switch (mode) {
      case 0:
        final CollapsiblePanelLayout collapsiblePanelLayout = ((CollapsiblePanelLayout) target);
        final AccelerateDecelerateInterpolator interpolator = CollapsiblePanelLayout.INTERPOLATOR;
        // Passes the inverse of getCollapsed, so each click alternates between collapsed and
        // expanded.
        collapsiblePanelLayout.updateCollapsed(!collapsiblePanelLayout.getCollapsed(), true, true);
        break;
      case 1:
        ((CustomSnackbar) target).dispatchDismiss(3);
        break;
      case 2:
        final Function0 function0 = ((SelectionToolLayout) target).onClose;
        // Without an onClose callback the click does nothing.
        if (function0 != null) {
          function0.invoke();
          break;
        }
        break;
      case 3:
        final TitleBar titleBar = (TitleBar) target;
        final int defaultMode = TitleBar.DEFAULT_MODE;
        final Context context = view.getContext();
        Activity activity = null;
        // Only an Activity context can be finished or sent back; any other context, such as a
        // wrapper, makes the click a no-op.
        if (context instanceof Activity) {
          activity = (Activity)context;
        }
        if (activity != null) {
          // A backBehaviour other than Finish or Back throws UnexpectedBranchException.
          switch (titleBar.backBehaviour) {
            case Finish:
              activity.finish();
              break;
            case Back:
              activity.onBackPressed();
              break;
            default: {
              throw new UnexpectedBranchException(0);
            }
          }
        }
        break;
      case 4:
        final ClearTextDelegate clearTextDelegate = (ClearTextDelegate) target;
        final EditText editText = clearTextDelegate.editText;
        // The Editable is cleared in place, and the end icon is refreshed even when getText
        // returned null; a missing EditText skips both.
        if (editText != null) {
          final Editable text = editText.getText();
          if (text != null) {
            text.clear();
          }
          clearTextDelegate.refreshEndIcon();
          break;
        }
        break;
      case 5:
        ((FocusToggleDelegate) target).toggle();
        break;
      case 6:
        final PasswordToggleDelegate passwordToggle = (PasswordToggleDelegate) target;
        final TextView field = passwordToggle.textView;
        if (field != null) {
          // Saves the cursor end before swapping the transformation method and restores it
          // afterwards; a negative value means there is no selection, and nothing is restored.
          final int selectionEnd = field.getSelectionEnd();
          final TextView current = passwordToggle.textView;
          // If masking is on, the click shows plain text; any other transformation, including
          // none, switches masking on.
          if (current != null && current.getTransformationMethod()
              instanceof PasswordTransformationMethod) {
            passwordToggle.textView.setTransformationMethod(null);
          } else {
            passwordToggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
          }
          if (selectionEnd >= 0) {
            passwordToggle.textView.setSelection(selectionEnd);
          }
          // Refreshes the toggle after the swap so that it reflects the new masking state.
          passwordToggle.refreshToggle();
          break;
        }
        break;
      case 7:
        ((com.google.android.material.datepicker.o_2) target).J();
        throw null;
      case 8:
        final EulaActivity eulaActivity = (EulaActivity) target;
        final Eula eula = eulaActivity.eula;
        // Nothing launches while the activity's eula field is still null.
        if (eula != null) {
          CoroutineBuilders.launch(LifecycleOwnerKt.getLifecycleScope(eulaActivity), null, new androidx.lifecycle.l0_2(eulaActivity, eula, null, 17), 3);
        }
        break;
      default:
        ((ItemViewHolder) target).view.callOnClick();
        break;
    }
  }
}
