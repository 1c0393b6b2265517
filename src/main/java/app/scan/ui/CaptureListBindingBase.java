/*
 * Base data binding for the capture list screen. It holds the buttons, list, tool layouts,
 * snackbar and title bar that the constructor receives, plus two bound variables. setState
 * observes the new state as local field 0 before storing it, while setActivity only stores its
 * value. Both setters then mark every binding dirty, so the next pass rereads both variables.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.evrivel.realityscan.project.CaptureListActivity;
import com.evrivel.realityscan.view.SelectionToolLayout;
import com.evrivel.realityscan.view.SnackbarView;
import com.evrivel.realityscan.util.TitleBar;
import app.project.ui.ProjectGridState;

/** 캡처 목록 화면 바인딩의 기반 클래스입니다. */
public abstract class CaptureListBindingBase extends ViewDataBinding {
    public final Button exportButton;
    public final Button masksButton;
    public final Button sortButton;
    public final Button selectButton;
    public final Button deleteButton;
    public final Button exportSelectedButton;
    public final RecyclerView captureList;
    public final Button selectUnconnectedButton;
    public final SelectionToolLayout defaultToolLayout;
    public final SelectionToolLayout selectionToolLayout;
    public final SnackbarView snackbarView;
    public final TitleBar titleBar;

    /**
     * Unlike the view fields, state and activity are assigned after construction and are null
     * until then.
     */
    protected ProjectGridState state;
    protected CaptureListActivity activity;

    public ProjectGridState getState() {
        return state;
    }

    /** Observes the state (local field 0) and rebinds everything from it. */
    public void setState(ProjectGridState state) {
        // Registering before the assignment moves the change listener from the old state to the
        // new one, so later property changes on the new state also reach this binding.
        updateRegistration(0, state);
        this.state = state;
        // Uses a full invalidation rather than one bit, so any state swap rebinds every view.
        invalidateAll();
    }

    public CaptureListActivity getActivity() {
        return activity;
    }

    /**
     * The activity is not registered for observation, so changes inside it trigger no rebind; only
     * calling this setter does.
     */
    public void setActivity(CaptureListActivity activity) {
        this.activity = activity;
        invalidateAll();
    }

    public CaptureListBindingBase(DataBindingComponent component, View root, Button exportButton, Button masksButton,
                                  Button sortButton, Button selectButton, Button deleteButton, Button exportSelectedButton,
                                  RecyclerView captureList, Button selectUnconnectedButton,
                                  SelectionToolLayout defaultToolLayout,
                                  SelectionToolLayout selectionToolLayout, SnackbarView snackbarView,
                                  TitleBar titleBar){
        // This base passes 1 to ViewDataBinding, where the AR scan base passes 3.
        super(component, root, 1);
        // Views are stored exactly as given, in constructor order.
        this.exportButton = exportButton;
        this.masksButton = masksButton;
        this.sortButton = sortButton;
        this.selectButton = selectButton;
        this.deleteButton = deleteButton;
        this.exportSelectedButton = exportSelectedButton;
        this.captureList = captureList;
        this.selectUnconnectedButton = selectUnconnectedButton;
        this.defaultToolLayout = defaultToolLayout;
        this.selectionToolLayout = selectionToolLayout;
        this.snackbarView = snackbarView;
        this.titleBar = titleBar;
    }
}
