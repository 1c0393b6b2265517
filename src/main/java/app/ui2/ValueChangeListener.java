/*
 * Receives slider values; fromUser tells whether the change counts as a user change.
 */
package app.ui2;

public interface ValueChangeListener {

  void onValueChanged(float value, boolean fromUser);
}
