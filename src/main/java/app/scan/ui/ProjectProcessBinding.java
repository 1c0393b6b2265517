/*
 * Base binding for the processing screen that keeps cancel and done controls, a name field, a
 * recycler view, two switches and five status text views. It exposes a FinalisationSettings view
 * model and the activity through concrete getters and setters. Both setters end in invalidateAll
 * rather than flagging a single variable. Only the view model is registered for observation, so
 * the activity causes work only when it is replaced.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.project.ui.FinalisationSettings;

import com.evrivel.realityscan.project.ProjectProcessActivity;

/**
 * Base for the processing screen. It reserves one observable field slot, the view model's.
 */
public abstract class ProjectProcessBinding extends ViewDataBinding {

    public final ImageButton cancelButton;

    public final Button doneButton;
    public final EditText nameEdit;
    public final RecyclerView recyclerView;
    public final Switch autoSaveSwitch;
    public final Switch previewSwitch;
    public final TextView statusText;
    public final TextView progressText;
    public final TextView timeText;
    public final TextView errorText;
    public final TextView summaryText;
    protected FinalisationSettings viewModel;
    protected ProjectProcessActivity activity;

    public FinalisationSettings getViewModel() {
        return viewModel;
    }

    /** Observes the view model (local field 0) and rebinds everything from it. */
    public void setViewModel(FinalisationSettings viewModel) {
        // updateRegistration drops the listener on the previous model before watching the new one,
        // so changes in a replaced model no longer reach this binding; a null model leaves slot 0
        // unobserved.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        invalidateAll();
    }

    public ProjectProcessActivity getActivity() {
        return activity;
    }

    public void setActivity(ProjectProcessActivity activity) {
        // Unlike the view model, the activity is only stored and never registered.
        this.activity = activity;
        invalidateAll();
    }

    public ProjectProcessBinding(DataBindingComponent bindingComponent, View view, ImageButton cancelButton, Button doneButton, EditText nameEdit, RecyclerView recyclerView, Switch autoSaveSwitch, Switch previewSwitch, TextView statusText, TextView progressText, TextView timeText, TextView errorText, TextView summaryText) {
        // The one slot reserved here is the one setViewModel fills.
        super(bindingComponent, view, 1);
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
        this.nameEdit = nameEdit;
        this.recyclerView = recyclerView;
        this.autoSaveSwitch = autoSaveSwitch;
        this.previewSwitch = previewSwitch;
        this.statusText = statusText;
        this.progressText = progressText;
        this.timeText = timeText;
        this.errorText = errorText;
        this.summaryText = summaryText;
    }
}
