/*
 * Base binding for a project detail layout that holds its buttons, progress bar, Lottie animation,
 * image and text views. It also keeps a view model, a visibility flag and the owning activity.
 * Only setActivity is declared for subclasses to implement. The view references are final and
 * fixed at construction.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.project.ui.ProjectDetailViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.evrivel.realityscan.project.ProjectDetailActivity;

public abstract class ProjectDetailBinding extends ViewDataBinding {

    public final Button backButton;
    public final Button exportButton;
    public final ProgressBar progressBar;
    public final LottieAnimationView animationView;
    public final TextView nameText;
    public final TextView dateText;
    public final TextView sizeText;
    public final TextView countText;
    public final TextView statusText;
    public final ImageView iconView;
    public final TextView footerText;
    public ProjectDetailViewModel viewModel;
    public Boolean isVisible;
    public ProjectDetailActivity activity;

    public ProjectDetailBinding(DataBindingComponent bindingComponent, View view, Button backButton, Button exportButton, ProgressBar progressBar, LottieAnimationView animationView, TextView nameText, TextView dateText, TextView sizeText, TextView countText, TextView statusText, ImageView iconView, TextView footerText) {
        // One observable field slot is reserved. The eleven views arrive already located and are
        // stored unchanged.
        super(bindingComponent, view, 1);
        this.backButton = backButton;
        this.exportButton = exportButton;
        this.progressBar = progressBar;
        this.animationView = animationView;
        this.nameText = nameText;
        this.dateText = dateText;
        this.sizeText = sizeText;
        this.countText = countText;
        this.statusText = statusText;
        this.iconView = iconView;
        this.footerText = footerText;
    }

    public abstract void setActivity(ProjectDetailActivity activity);
}
