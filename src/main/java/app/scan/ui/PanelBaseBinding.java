/*
 * Abstract base binding for a panel of seven image buttons inside a CollapsiblePanelLayout on the
 * project detail screen. The constructor stores the view references and reserves one observed
 * local field. The activity and view model are left to a subclass, which receives them through the
 * two abstract setters.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageButton;

import app.project.ui.ProjectDetailViewModel;

import com.evrivel.realityscan.project.ProjectDetailActivity;
import com.evrivel.realityscan.view.CollapsiblePanelLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class PanelBaseBinding extends ViewDataBinding {
    /**
     * Both public model fields stay null until a subclass setter assigns them, since the
     * constructor never does.
     */
    public ProjectDetailActivity mActivity;
    public ProjectDetailViewModel mViewModel;
    public final ImageButton buttonOne;
    public final ImageButton buttonTwo;
    public final ImageButton buttonThree;
    public final ImageButton buttonFour;
    public final ImageButton buttonFive;
    public final ImageButton buttonSix;
    public final ImageButton buttonSeven;
    public final CollapsiblePanelLayout panelLayout;

    public PanelBaseBinding(final DataBindingComponent dataBindingComponent, final View view, final ImageButton buttonOne, final ImageButton buttonTwo, final ImageButton buttonThree, final ImageButton buttonFour, final ImageButton buttonFive, final ImageButton buttonSix, final ImageButton buttonSeven, final CollapsiblePanelLayout panelLayout) {
        super(dataBindingComponent, view, 1);
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.buttonFour = buttonFour;
        this.buttonFive = buttonFive;
        this.buttonSix = buttonSix;
        this.buttonSeven = buttonSeven;
        this.panelLayout = panelLayout;
    }

    public abstract void setActivity(final ProjectDetailActivity p0);

    public abstract void setViewModel(final ProjectDetailViewModel p0);
}
