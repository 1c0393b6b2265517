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
 * Base for the project list screen. It reserves one observable field slot. viewModel and activity
 * have no setters here and are assigned directly.
 */
public abstract class ProjectListBinding extends ViewDataBinding {

    public final Button importButton;
    public final Button exportButton;
    public final Button renameButton;
    public final FloatingActionButton addFab;
    public final ImageButton gridButton;
    public final ImageButton listButton;
    public final ImageButton sortButton;
    public final ImageButton filterButton;
    public final ConstraintLayout toolbarLayout;
    public final RecyclerView recyclerView;
    public final SelectionToolLayout selectionToolLayout;
    public final Button deleteButton;
    public final TextView titleText;
    public ProjectListState viewModel;
    public ProjectListActivity activity;

    /**
     * Four Buttons and four ImageButtons are passed by position, so a swapped pair still compiles
     * but binds the wrong view.
     */
    public ProjectListBinding(DataBindingComponent bindingComponent, View view, Button importButton, Button exportButton, Button renameButton, FloatingActionButton addFab, ImageButton gridButton, ImageButton listButton, ImageButton sortButton, ImageButton filterButton, ConstraintLayout toolbarLayout, RecyclerView recyclerView, SelectionToolLayout selectionToolLayout, Button deleteButton, TextView titleText) {
        super(bindingComponent, view, 1);
        this.importButton = importButton;
        this.exportButton = exportButton;
        this.renameButton = renameButton;
        this.addFab = addFab;
        this.gridButton = gridButton;
        this.listButton = listButton;
        this.sortButton = sortButton;
        this.filterButton = filterButton;
        this.toolbarLayout = toolbarLayout;
        this.recyclerView = recyclerView;
        this.selectionToolLayout = selectionToolLayout;
        this.deleteButton = deleteButton;
        this.titleText = titleText;
    }

}
