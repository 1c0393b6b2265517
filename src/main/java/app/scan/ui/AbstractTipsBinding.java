/*
 * Base data binding for the tips screen, holding its action button, page indicator tabs, text and
 * pager, plus the activity that a click on the action button finishes.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import com.evrivel.realityscan.scan.TipsActivity;
import com.google.android.material.tabs.TabLayout;

public abstract class AbstractTipsBinding extends ViewDataBinding {
   public final Button actionButton;
   public final TabLayout tabLayout;
   public final TextView learnText;
   /**
    * Not set by the constructor and null until assigned; while it is null, a click on the action
    * button does nothing.
    */
   public TipsActivity tipsActivity;
   public final ViewPager2 tipsPager;

   public AbstractTipsBinding(DataBindingComponent bindingComponent, View root, Button actionButton, TabLayout tabLayout, TextView learnText, ViewPager2 tipsPager) {
      // Zero local fields, so no observable object is tracked.
      super(bindingComponent, root, 0);
      this.actionButton = actionButton;
      this.tabLayout = tabLayout;
      this.learnText = learnText;
      this.tipsPager = tipsPager;
   }
}
