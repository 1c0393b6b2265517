/*
 * Captures a folder path, a map of entries and, when the drawable callback is a View, that view's
 * application context.
 */
package app.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

public final class RequestConfig {
  public static final Object LOCK = new Object();
  public final Context context;
  public final Map entries;
  public final String folder;

  public RequestConfig(final Drawable.Callback callback, final String str,
      final Map map) {
    // Make sure a non-empty folder path ends with a separator.
    if (TextUtils.isEmpty(str) || str.charAt(str.length() - 1) == '/') {
      // Null or empty input is stored as given, so folder may be null or empty; "img" becomes
      // "img/", while "img/" is kept as is.
      this.folder = str;
    } else {
      this.folder = str.concat("/");
    }
    this.entries = map;
    // Only a View callback supplies a context, and it is the application context rather than the
    // view's own; any other callback leaves context null.
    if (callback instanceof View) {
      this.context = ((View) callback).getContext().getApplicationContext();
      return;
    }
    this.context = null;
  }


}
