/*
 * Passes value changes on to a delegate only when fromUser is true; other changes are dropped.
 */
package app.ui2;

public final class ForwardingValueListener implements ValueChangeListener {
  public final ValueChangeListener delegate;

  public ForwardingValueListener(final ValueChangeListener valueChangeListener) {
    this.delegate = valueChangeListener;
  }

  @Override
  public final void onValueChanged(float value, boolean fromUser) {
    if (fromUser) {
        delegate.onValueChanged(value, true);
    }
  }
}
