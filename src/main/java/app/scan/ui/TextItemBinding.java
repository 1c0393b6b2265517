/*
 * Declares the abstract data-binding class for a row layout with two ImageViews and two TextViews,
 * plus public fields for the row's bound values, listeners and flags. A concrete subclass supplies
 * the three String setters, while this class only stores the views handed to its constructor.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.project.ui.LongClickListenerAdapter;
import app.project.ui.ProjectRowClickListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class TextItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final ImageView primaryIcon;
    public final ImageView secondaryIcon;
    public final TextView primaryLabel;
    public final TextView secondaryLabel;
    public ProjectRowClickListener secondaryStyle;
    public Integer iconResId;
    public Boolean secondaryEnabled;
    public CharSequence errorText;
    public CharSequence primaryText;
    public CharSequence hintText;
    public ProjectRowClickListener primaryStyle;
    public LongClickListenerAdapter primaryModel;
    public Boolean tertiaryEnabled;
    public View.OnClickListener itemModel;
    public Boolean primaryEnabled;
    public Boolean checked;
    public CharSequence footerText;
    public CharSequence secondaryText;

    static {
        DEFAULT_VALUE = 0;
    }

    public abstract void setHint(String str);
    public abstract void setPrimaryText(String str);
    public abstract void setSecondaryText(String str);

    /**
     * Passes 0 as the local field count, so the base binding tracks no observable fields for this
     * layout; the four views arrive already resolved and are stored as given.
     */
    public TextItemBinding(DataBindingComponent dataBindingComponent, View view, ImageView primaryIcon, ImageView secondaryIcon, TextView primaryLabel, TextView secondaryLabel) {
        super(dataBindingComponent, view, 0);
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
    }
}
