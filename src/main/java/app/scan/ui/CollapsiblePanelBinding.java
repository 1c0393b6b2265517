/*
 * Base binding for a collapsible panel that holds its layout, a discrete slider and a value label,
 * along with the title, subtitle, unit, expansion flag, click listener and two models that a
 * concrete binding applies to those views through the abstract setters.
 */
package app.scan.ui;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.scene.BoundingBoxSettings;
import app.scene.RendererListener;

import com.evrivel.realityscan.view.CollapsiblePanelLayout;
import com.evrivel.realityscan.view.DiscreetSlider;
import com.google.ar.core.g0_2;

public abstract class CollapsiblePanelBinding extends ViewDataBinding {

    public final CollapsiblePanelLayout panelLayout;
    public final DiscreetSlider slider;
    public final TextView valueText;
    public Boolean isExpanded;
    public String title;
    public String subtitle;
    public String unit;
    public View.OnClickListener clickListener;
    public BoundingBoxSettings viewModel;
    public RendererListener itemModel;

    /**
     * Passing 1 up reserves one observable field slot for the subclass; the three views are
     * supplied by the subclass and stay fixed for the binding's life.
     */
    public CollapsiblePanelBinding(DataBindingComponent bindingComponent, View view, CollapsiblePanelLayout panelLayout, DiscreetSlider slider, TextView valueText) {
        super(bindingComponent, view, 1);
        this.panelLayout = panelLayout;
        this.slider = slider;
        this.valueText = valueText;
    }

    public abstract void setExpanded(Boolean isExpanded);
    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);

    public abstract void setClickListener(g0_2 clickListener);
    public abstract void setViewModel(BoundingBoxSettings viewModel);

    public abstract void setItemModel(RendererListener itemModel);

    public abstract void setUnit(String unit);

}
