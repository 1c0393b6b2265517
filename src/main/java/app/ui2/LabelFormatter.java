/*
 * Turns a slider value into the text shown in the slider's label.
 */
package app.ui2;

public interface LabelFormatter {

  String format(float value);
}
