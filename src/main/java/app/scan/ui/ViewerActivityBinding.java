/*
 * Base binding for the viewer screen that holds a GL surface, a back button, a tool layer, a
 * selection view, a snackbar view and a title bar. It also holds six nested bindings: the detail,
 * actions, shape selector, rating, collapsible panel and base panel bindings. It keeps the project
 * detail view model and the activity too. Their setters are left for subclasses, and every
 * reference passed to the constructor is final.
 */
package app.scan.ui;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.helper.widget.Layer;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.project.ui.ProjectDetailViewModel;

import com.evrivel.realityscan.project.ProjectDetailActivity;
import com.evrivel.realityscan.view.SelectionView;
import com.evrivel.realityscan.view.SnackbarView;
import com.evrivel.realityscan.util.TitleBar;

public abstract class ViewerActivityBinding extends ViewDataBinding {

    public final ImageButton backButton;
    public final Layer toolLayer;
    public final GLSurfaceView glSurfaceView;
    /**
     * The nested bindings are held by their base types, so calls on them reach whichever concrete
     * binding the subclass passed in.
     */
    public final ProjectDetailBinding detailBinding;
    public final ProjectDetailActionsBinding toolbarBinding;
    public final ShapeSelectorBinding shapeBinding;
    public final ProjectRatingBinding listBinding;
    public final CollapsiblePanelBinding panelBinding;
    public final PanelBaseBinding dialogBinding;
    public final SelectionView selectionView;
    public final SnackbarView snackbarView;
    public final TitleBar titleBar;
    public ProjectDetailViewModel viewModel;
    public ProjectDetailActivity activity;

    public ViewerActivityBinding(DataBindingComponent bindingComponent, View view, ImageButton backButton, Layer toolLayer, ProjectDetailBinding detailBinding, CollapsiblePanelBinding panelBinding, ShapeSelectorBinding shapeBinding, ProjectDetailActionsBinding toolbarBinding, PanelBaseBinding dialogBinding, ProjectRatingBinding listBinding, SelectionView selectionView, SnackbarView snackbarView, GLSurfaceView glSurfaceView, TitleBar titleBar) {
        // Eight observable field slots are reserved for the subclass to register.
        super(bindingComponent, view, 8);
        this.backButton = backButton;
        this.toolLayer = toolLayer;
        this.detailBinding = detailBinding;
        this.panelBinding = panelBinding;
        this.shapeBinding = shapeBinding;
        this.toolbarBinding = toolbarBinding;
        this.dialogBinding = dialogBinding;
        this.listBinding = listBinding;
        this.selectionView = selectionView;
        this.snackbarView = snackbarView;
        this.glSurfaceView = glSurfaceView;
        this.titleBar = titleBar;
    }

    /** Binds the view model; the binding observes it from then on. */
    public abstract void setViewModel(ProjectDetailViewModel viewModel);

    /**
     * Subclasses implement how the activity is stored and whether setting it causes a rebind.
     */
    public abstract void setActivity(ProjectDetailActivity activity);

}
