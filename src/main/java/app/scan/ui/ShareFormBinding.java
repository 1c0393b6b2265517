/*
 * Abstract base binding for the project share form that keeps references to its views. These are
 * the name, tags, description and category inputs, two Flow helpers, two count labels and a tags
 * note, the public and no-AI switches, a progress bar with progress text, a RecyclerView, a
 * ScrollView, an expand button, the submit button and the title bar. It also holds the
 * ProjectSettingsState and ProjectShareActivity it binds against, read through plain getters and
 * set through abstract setters that a subclass implements.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.recyclerview.widget.RecyclerView;

import app.project.ui.ProjectSettingsState;

import com.evrivel.realityscan.project.ProjectShareActivity;
import com.evrivel.realityscan.util.TitleBar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class ShareFormBinding extends ViewDataBinding {
    public ProjectSettingsState mViewModel;
    public ProjectShareActivity mActivity;
    public final Button submitButton;
    public final EditText editTextName;
    public final EditText editTextTags;
    public final EditText editTextDescription;
    public final EditText editTextCategory;
    public final Flow flowCategory;
    public final Flow flowTags;
    public final ImageButton buttonExpand;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final ScrollView scrollView;
    public final Switch switchPublic;
    public final Switch switchNoAi;
    public final TextView textProgress;
    public final TextView textTagsNote;
    public final TextView textDescriptionCount;
    public final TextView textNameCount;
    public final TitleBar titleBar;

    /**
     * Keep the parameter order in step with the concrete subclass.
     */
    public ShareFormBinding(final DataBindingComponent dataBindingComponent, final View view, final Button submitButton, final EditText editTextName, final EditText editTextTags, final EditText editTextDescription, final EditText editTextCategory, final Flow flowCategory, final Flow flowTags, final ImageButton buttonExpand, final ProgressBar progressBar, final RecyclerView recyclerView, final ScrollView scrollView, final Switch switchPublic, final Switch switchNoAi, final TextView textProgress, final TextView textTagsNote, final TextView textDescriptionCount, final TextView textNameCount, final TitleBar titleBar) {
        // One observed local field is reserved in the superclass, and the view arguments are
        // stored as passed, with no null checks.
        super(dataBindingComponent, view, 1);
        this.submitButton = submitButton;
        this.editTextName = editTextName;
        this.editTextTags = editTextTags;
        this.editTextDescription = editTextDescription;
        this.editTextCategory = editTextCategory;
        this.flowCategory = flowCategory;
        this.flowTags = flowTags;
        this.buttonExpand = buttonExpand;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.switchPublic = switchPublic;
        this.switchNoAi = switchNoAi;
        this.textProgress = textProgress;
        this.textTagsNote = textTagsNote;
        this.textDescriptionCount = textDescriptionCount;
        this.textNameCount = textNameCount;
        this.titleBar = titleBar;
    }

    /**
     * Returns the stored field as is, which is null until a subclass setter assigns it, because
     * the constructor never does.
     */
    public ProjectSettingsState getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(ProjectSettingsState viewModel);

    /**
     * Like getViewModel, this is null until setShareActivity in a subclass stores an activity.
     */
    public ProjectShareActivity getShareActivity() {
        return mActivity;
    }

    public abstract void setShareActivity(ProjectShareActivity shareActivity);
}
