/*
 * Base binding for the help screen that holds a close button, a tab strip and a ViewPager2 pager,
 * plus the HelpActivity a subclass acts on when the close button is clicked.
 */
package app.scan.ui;

import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.evrivel.realityscan.HelpActivity;
import com.google.android.material.tabs.TabLayout;

public abstract class HelpActivityBinding extends ViewDataBinding {

    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    public final Button closeButton;
    public HelpActivity activity;

    /**
     * Zero observable field slots are passed up, so no model bound here is watched for property
     * changes.
     */
    public HelpActivityBinding(DataBindingComponent bindingComponent, View view, Button closeButton, TabLayout tabLayout, ViewPager2 viewPager) {
        super(bindingComponent, view, 0);
        this.closeButton = closeButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
