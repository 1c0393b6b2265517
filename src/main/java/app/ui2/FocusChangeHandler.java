/*
 * One focus listener class serving three kinds of target, chosen by mode. Mode 0 mirrors focus
 * into a Flow's activated state and notifies an optional callback, mode 1 refreshes a clear-text
 * icon, and any other mode updates a focus toggle. The target must match the mode or the cast
 * fails.
 */
package app.ui2;

import android.view.View;

import androidx.constraintlayout.helper.widget.Flow;

import kotlin.jvm.functions.Function1;

import textfield.ClearTextDelegate;
import textfield.FocusToggleDelegate;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
  public final int mode;
  public final Object target;

  public FocusChangeHandler(final int i, final Object obj) {
    mode = i;
    target = obj;
  }

  @Override
  public final void onFocusChange(final View view, final boolean z) {
    switch (mode) {
      case 0:
        final ActivityBinding binding = ((ActivityBinding) target);
        // Acting only on a real change keeps the callback from firing twice for the same state.
        if (((Flow) binding.flow).isActivated() != z) {
          ((Flow) binding.flow).setActivated(z);
          final Function1 function1 = (Function1) binding.onActivatedChanged;
          if (function1 != null) {
            function1.invoke(z);
          }
        }
        break;
      case 1:
        final ClearTextDelegate clearTextDelegate = (ClearTextDelegate) target;
        // The focus flag is not passed on; the delegate works out visibility itself through
        // shouldShowIcon.
        clearTextDelegate.setIconVisible(clearTextDelegate.shouldShowIcon());
        break;
      default:
        final FocusToggleDelegate focusToggleDelegate = (FocusToggleDelegate) target;
        // The flag is set before refreshState so that the refresh sees the new value.
        focusToggleDelegate.focused = z;
        focusToggleDelegate.refreshState();
        // Losing focus also collapses the toggle and clears pending; gaining focus leaves both
        // untouched.
        if (!z) {
          focusToggleDelegate.setExpanded(false);
          focusToggleDelegate.pending = false;
        }
        break;
    }
  }
}
