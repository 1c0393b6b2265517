/*
 * Base data binding for the tutorial screen: it holds the web view and keeps the onboarding state
 * and the tutorial activity as variables for a subclass to bind.
 */
package app.scan.ui;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import app.onboarding.OnboardingState;
import com.evrivel.realityscan.TutorialActivity;

public abstract class AbstractTutorialBinding extends ViewDataBinding {
   protected OnboardingState viewModel;
   protected TutorialActivity tutorialActivity;
   public final WebView webView;

   public AbstractTutorialBinding(DataBindingComponent bindingComponent, View root, WebView webView) {
      // One local field, slot 0, which setViewModel fills with the onboarding state.
      super(bindingComponent, root, 1);

      this.webView = webView;
   }

   /** Observes the state (local field 0) and rebinds everything from it. */
   public void setViewModel(OnboardingState viewModel) {
      updateRegistration(0, viewModel);
      this.viewModel = viewModel;
      invalidateAll();
   }

   /**
    * Only stores the activity; unlike setViewModel it marks nothing dirty and requests no rebind.
    */
   public void setTutorialActivity(TutorialActivity tutorialActivity) {
      this.tutorialActivity = tutorialActivity;
   }
}
