/*
 * Material bottom bar built around a SnackbarView. The constructor pads the bar from dimension
 * resources, clears its background and sets the display duration, and the message setters write
 * text into the SnackbarView.
 */
package app.ui2;

import android.content.Context;
import android.view.ViewGroup;

import com.evrivel.realityscan.R;
import com.evrivel.realityscan.view.SnackbarView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

public final class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
  public static final int DEFAULT_VALUE = 0;
  public final SnackbarView snackbarView;

  public CustomSnackbar(final ViewGroup viewGroup, final SnackbarView view, final ContentViewCallback contentViewCallback) {
    super(viewGroup.getContext(), viewGroup, view, contentViewCallback);
    final Context context = viewGroup.getContext();
    this.snackbarView = view;
    final int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.snackbar_padding_horizontal);
    final int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.snackbar_padding_bottom);
    // The horizontal offset is applied left and right and the bottom offset top and bottom, so the
    // vertical padding is symmetric as well.
    this.view.setPadding(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset, dimensionPixelOffset2);
    // A color int of 0 is fully transparent, so the bar itself draws no background.
    this.view.setBackgroundColor(DEFAULT_VALUE);
    // Duration is in milliseconds, so the bar stays for ten seconds unless it is dismissed
    // earlier.
    setDuration(10000);
  }

  public final void setMessageRes(final int resId) {
    // Resolves the string through the bar's context and goes through setMessage, so the null rule
    // applies there too.
    setMessage(getContext().getText(resId));
  }

  public final void setMessage(CharSequence text) {
    // Null becomes an empty string so the view never receives null.
    if (text == null) {
      text = "";
    }
    this.snackbarView.setText(text);
  }
}
