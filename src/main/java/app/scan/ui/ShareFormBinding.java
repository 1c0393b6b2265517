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

/**
 * Holds the share form's views. mViewModel and mActivity stay null until the concrete binding sets
 * them.
 */
public abstract class ShareFormBinding extends ViewDataBinding {
    public ProjectSettingsState mViewModel;
    public ProjectShareActivity mActivity;
    public final Button buttonSubmit;
    public final EditText editTitle;
    public final EditText editVersion;
    public final EditText editCategory;
    public final EditText editDescription;
    public final Flow flow;
    public final Flow flowLicense;
    public final ImageButton imageButtonClear;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final ScrollView scrollView;
    public final Switch sharingSwitch;
    public final Switch switchAgreement;
    public final TextView textView;
    public final TextView textView2;
    public final TextView textView5;
    public final TextView textView7;
    public final TitleBar titleBar;

    /**
     * Parameters textView3 and textView4 are stored in textView5 and textView7. Keep this mapping,
     * and the parameter order, in step with the concrete subclass.
     */
    public ShareFormBinding(final DataBindingComponent dataBindingComponent, final View view, final Button buttonSubmit, final EditText editTitle, final EditText editVersion, final EditText editCategory, final EditText editDescription, final Flow flow, final Flow flowLicense, final ImageButton imageButtonClear, final ProgressBar progressBar, final RecyclerView recyclerView, final ScrollView scrollView, final Switch sharingSwitch, final Switch switchAgreement, final TextView textView, final TextView textView2, final TextView textView3, final TextView textView4, final TitleBar titleBar) {
        super(dataBindingComponent, view, 1);
        this.buttonSubmit = buttonSubmit;
        this.editTitle = editTitle;
        this.editVersion = editVersion;
        this.editCategory = editCategory;
        this.editDescription = editDescription;
        this.flow = flow;
        this.flowLicense = flowLicense;
        this.imageButtonClear = imageButtonClear;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.sharingSwitch = sharingSwitch;
        this.switchAgreement = switchAgreement;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView5 = textView3;
        this.textView7 = textView4;
        this.titleBar = titleBar;
    }
}
