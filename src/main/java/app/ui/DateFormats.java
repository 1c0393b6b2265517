/*
 * Keeps one shared short-style date formatter, built for the default locale when the class loads.
 */
package app.ui;

import java.text.DateFormat;

public abstract class DateFormats {
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
}
