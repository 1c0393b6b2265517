/*
 * Base binding for the project list screen that keeps the toolbar and selection buttons, the add
 * button, the recycler view, the selection tool and the empty-state action. Unlike most bases
 * here, it implements its state and activity accessors directly. Both setters end in invalidateAll
 * instead of flagging a single variable, leaving the subclass's next executeBindings pass to
 * recompute the screen. The state is also registered for observation, so its property changes are
 * reported to the binding after it is set.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.project.ui.ProjectListState;

import com.evrivel.realityscan.project.ProjectListActivity;
import com.evrivel.realityscan.view.SelectionToolLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base for the project list screen. It reserves one observable field slot, the state.
 */
public abstract class ProjectListBinding extends ViewDataBinding {

    public final Button buttonDelete;
    public final Button buttonProcess;
    public final Button buttonCancelSelection;
    public final FloatingActionButton addFab;
    public final ImageButton buttonSettings;
    public final ImageButton buttonHelp;
    public final ImageButton buttonSelect;
    public final ImageButton buttonFilter;
    public final ConstraintLayout container;
    public final RecyclerView rvRecyclerview;
    public final SelectionToolLayout selectionTool;
    public final Button buttonEmptyAction;
    public final TextView title;
    protected ProjectListState state;
    protected ProjectListActivity activity;

    public ProjectListBinding(DataBindingComponent bindingComponent, View view, Button buttonDelete, Button buttonProcess, Button buttonCancelSelection, FloatingActionButton addFab, ImageButton buttonSettings, ImageButton buttonHelp, ImageButton buttonSelect, ImageButton buttonFilter, ConstraintLayout container, RecyclerView rvRecyclerview, SelectionToolLayout selectionTool, Button buttonEmptyAction, TextView title) {
        // The single slot reserved here, index 0, is the one setState registers the state in.
        super(bindingComponent, view, 1);
        this.buttonDelete = buttonDelete;
        this.buttonProcess = buttonProcess;
        this.buttonCancelSelection = buttonCancelSelection;
        this.addFab = addFab;
        this.buttonSettings = buttonSettings;
        this.buttonHelp = buttonHelp;
        this.buttonSelect = buttonSelect;
        this.buttonFilter = buttonFilter;
        this.container = container;
        this.rvRecyclerview = rvRecyclerview;
        this.selectionTool = selectionTool;
        this.buttonEmptyAction = buttonEmptyAction;
        this.title = title;
    }

    public ProjectListState getState() {
        return state;
    }

    /** Observes the state (local field 0) and rebinds everything from it. */
    public void setState(ProjectListState state) {
        // Registering before assigning the field moves observation from the previous state to the
        // new one, so a replaced state can no longer trigger rebinds; passing null leaves slot 0
        // unobserved.
        updateRegistration(0, state);
        this.state = state;
        // A full invalidation follows because any view may depend on the state, not just one
        // flagged expression.
        invalidateAll();
    }

    public ProjectListActivity getActivity() {
        return activity;
    }

    public void setActivity(ProjectListActivity activity) {
        // The activity is stored but never registered, so it causes a rebind only when replaced
        // through this setter.
        this.activity = activity;
        invalidateAll();
    }

}
