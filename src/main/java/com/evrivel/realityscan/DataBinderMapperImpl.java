/*
 * Turns a layout resource id plus an inflated root view into the matching ViewDataBinding for the
 * data binding runtime. LAYOUT_IDS first translates each R.layout id into a local index from 1 to
 * 36. getDataBinder then switches on that index, checks that the root view's tag equals the exact
 * "layout/<name>_0" string for that layout, and builds the binding. Most cases pass the view
 * straight to a binding constructor. The three onboarding item layouts and layout_capture_button
 * instead assemble the binding here with mapBindings, tag clearing, setRootTag and invalidateAll.
 * collectDependencies adds the base adapters mapper, and ids missing from the table give null
 * rather than an error.
 */
package com.evrivel.realityscan;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.scan.ui.CaptureItemBinding;
import app.scan.ui.CaptureListBinding;
import app.scan.ui.CapturePanelBinding;
import app.scan.ui.CaptureButtonsBinding;
import app.scan.ui.CheckableItemBinding;
import app.scan.ui.CropToolsBinding;
import app.scan.ui.GeneratingStatusBinding;
import app.scan.ui.HelpLayoutBinding;
import app.scan.ui.LoadingOverlayBinding;
import app.scan.ui.ProcessSettingsBinding;
import app.scan.ui.ProjectDetailActionsBinding;
import app.scan.ui.ProjectDetailBindingImpl;
import app.scan.ui.ProjectDetailControlsBinding;
import app.scan.ui.ProjectItemBinding;
import app.scan.ui.ProjectListBinding2;
import app.scan.ui.ProjectRatingBinding;
import app.scan.ui.ProjectSharePanelBinding;
import app.scan.ui.ProjectTipsBinding;
import app.scan.ui.ProScanBinding;
import app.scan.ui.ResetPopupBinding;
import app.scan.ui.ScanArBinding;
import app.scan.ui.ScanArBindingImpl;
import app.scan.ui.ScanModeSelectorBinding;
import app.scan.ui.ScanOptionsBinding;
import app.scan.ui.ScanProBinding;
import app.scan.ui.ScanProBinding2;
import app.scan.ui.ScanProControlsBinding;
import app.scan.ui.ScanProPopupBinding;
import app.scan.ui.SettingsBinding;
import app.scan.ui.ShapeSelectorLayoutBinding;
import app.scan.ui.ShutterButtonBinding;
import app.scan.ui.TipsLayoutBinding;
import app.scan.ui.TitleDescriptionBinding;
import app.scan.ui.ToggleBarBinding;
import app.scan.ui.TransformModeBinding;
import app.scan.ui.TutorialBinding;

/**
 * Both overridden lookup methods and collectDependencies are final, so every layout-to-binding
 * rule for this module lives in this class and the static table below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local layout indices used as the switch labels in getDataBinder. Each must stay unique, must
     * be above zero, and must equal the value stored for its layout in LAYOUT_IDS; otherwise a
     * lookup lands in the wrong case or is treated as unknown.
     */
    private static final int LAYOUT_ACTIVITYCAPTURELIST = 1;
    private static final int LAYOUT_ACTIVITYHELP = 2;
    private static final int LAYOUT_ACTIVITYPROJECTDETAIL = 3;
    private static final int LAYOUT_ACTIVITYPROJECTLIST = 4;
    private static final int LAYOUT_ACTIVITYPROJECTPROCESS = 5;
    private static final int LAYOUT_ACTIVITYPROJECTSHARE = 6;
    private static final int LAYOUT_ACTIVITYSCANAR = 7;
    private static final int LAYOUT_ACTIVITYSCANPRO = 8;
    private static final int LAYOUT_ACTIVITYSETTINGS = 9;
    private static final int LAYOUT_ACTIVITYTIPS = 10;
    private static final int LAYOUT_ACTIVITYTUTORIAL = 11;
    private static final int LAYOUT_CONTROLCOLORQUALITY = 12;
    private static final int LAYOUT_CONTROLSCAPTUREAR = 13;
    private static final int LAYOUT_CONTROLSCAPTUREPRO = 14;
    private static final int LAYOUT_CONTROLSCROP = 15;
    private static final int LAYOUT_CONTROLSCROPSHAPE = 16;
    private static final int LAYOUT_CONTROLSEDIT = 17;
    private static final int LAYOUT_CONTROLSGIZMOARROWS = 18;
    private static final int LAYOUT_CONTROLSMESHTOOLS = 19;
    private static final int LAYOUT_CONTROLSREVIEW = 20;
    private static final int LAYOUT_DIALOGSCANNINGMODE = 21;
    private static final int LAYOUT_ITEMONBOARD3PRO = 22;
    private static final int LAYOUT_ITEMONBOARD4MASKING = 23;
    private static final int LAYOUT_ITEMONBOARD5AUTOCAPTURE = 24;
    private static final int LAYOUT_ITEMPROJECTTILE = 25;
    private static final int LAYOUT_LAYOUTAWB = 26;
    private static final int LAYOUT_LAYOUTCAPTUREBUTTON = 27;
    private static final int LAYOUT_LAYOUTDETAILCOVER = 28;
    private static final int LAYOUT_LAYOUTGENERATINGPC = 29;
    private static final int LAYOUT_LAYOUTLASTCAPTURE = 30;
    private static final int LAYOUT_LAYOUTPROGRESSOVERLAY = 31;
    private static final int LAYOUT_LAYOUTPROJECTRATE = 32;
    private static final int LAYOUT_LAYOUTSCANNINGMODE = 33;
    private static final int LAYOUT_VIEWCONTEXTMENUCAMERA = 34;
    private static final int LAYOUT_VIEWCONTEXTMENUDETAIL = 35;
    private static final int LAYOUT_VIEWCONTEXTMENUREVIEW = 36;
    /**
     * Keys are R.layout resource ids and values are the LAYOUT_ constants above.
     * SparseIntArray.get returns 0 for an absent key, so numbering starts at 1 and getDataBinder
     * can treat 0 as "not one of ours".
     */
    public static final SparseIntArray LAYOUT_IDS;

    static {
        // The initial capacity equals the 36 entries put below, so filling the table needs no
        // internal resize.
        SparseIntArray sparseIntArray = new SparseIntArray(  36);
        // The final field is assigned before it is filled because a static final can be set only
        // once, in this block; the puts then mutate the same array object.
        LAYOUT_IDS = sparseIntArray;
        // Each literal here must match the case label for that layout. For example,
        // R.layout.activity_capture_list maps to 1, which selects the LAYOUT_ACTIVITYCAPTURELIST
        // case. Adding a layout needs a new constant, a put here and a new case, all with the same
        // number.
        sparseIntArray.put(  R.layout.activity_capture_list,  1);
        sparseIntArray.put(  R.layout.activity_help,  2);
        sparseIntArray.put(  R.layout.activity_project_detail,  3);
        sparseIntArray.put(  R.layout.activity_project_list,  4);
        sparseIntArray.put(  R.layout.activity_project_process,  5);
        sparseIntArray.put(  R.layout.activity_project_share,  6);
        sparseIntArray.put(  R.layout.activity_scan_ar,  7);
        sparseIntArray.put(  R.layout.activity_scan_pro,  8);
        sparseIntArray.put(  R.layout.activity_settings,  9);
        sparseIntArray.put(  R.layout.activity_tips,  10);
        sparseIntArray.put(  R.layout.activity_tutorial,  11);
        sparseIntArray.put(  R.layout.control_color_quality,  12);
        sparseIntArray.put(  R.layout.controls_capture_ar,  13);
        sparseIntArray.put(  R.layout.controls_capture_pro,  14);
        sparseIntArray.put(  R.layout.controls_crop,  15);
        sparseIntArray.put(  R.layout.controls_crop_shape,  16);
        sparseIntArray.put(  R.layout.controls_edit,  17);
        sparseIntArray.put(  R.layout.controls_gizmo_arrows,  18);
        sparseIntArray.put(  R.layout.controls_meshtools,  19);
        sparseIntArray.put(  R.layout.controls_review,  20);
        sparseIntArray.put(  R.layout.dialog_scanning_mode,  21);
        sparseIntArray.put(  R.layout.item_onboard3_pro,  22);
        sparseIntArray.put(  R.layout.item_onboard4_masking,  23);
        sparseIntArray.put(  R.layout.item_onboard5_autocapture,  24);
        sparseIntArray.put(  R.layout.item_project_tile,  25);
        sparseIntArray.put(  R.layout.layout_awb,  26);
        sparseIntArray.put(  R.layout.layout_capture_button,  27);
        sparseIntArray.put(  R.layout.layout_detail_cover,  28);
        sparseIntArray.put(  R.layout.layout_generating_pc,  29);
        sparseIntArray.put(  R.layout.layout_last_capture,  30);
        sparseIntArray.put(  R.layout.layout_progress_overlay,  31);
        sparseIntArray.put(  R.layout.layout_project_rate,  32);
        sparseIntArray.put(  R.layout.layout_scanning_mode,  33);
        sparseIntArray.put(  R.layout.view_contextmenu_camera,  34);
        sparseIntArray.put(  R.layout.view_contextmenu_detail,  35);
        sparseIntArray.put(  R.layout.view_contextmenu_review,  36);
    }

    /**
     * The returned mappers are dependencies that the data binding runtime can also query for
     * layouts not listed in LAYOUT_IDS. A new list is built on each call, holding exactly one
     * mapper.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(  1);
        // Creates a fresh instance of the base adapters library's mapper on each call; this class
        // keeps no reference to it.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Precondition: the view is the root of an inflated layout and layoutId is an R.layout id.
     * Unknown ids return null. For known ids, a null tag throws RuntimeException, a tag other than
     * the expected string throws IllegalArgumentException, and a match returns a new binding. The
     * bindingComponent is used only by the cases that call mapBindings.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Translates the resource id to a local index. For example, R.layout.activity_help gives
        // 2, and any id that was never put gives 0.
        int localizedLayoutId = LAYOUT_IDS.get(  layoutId);
        // The positive check alone separates known layouts from unknown ones, because every stored
        // value is between 1 and 36.
        if ( localizedLayoutId > 0) {
            // The tag is read only after the layout is known to be in the table, so views from
            // unrelated layouts are never inspected.
            Object tag = view.getTag();
            if ( tag == null) {
                // A known layout with no tag is a hard failure. This differs from an unknown
                // layout id, which falls through and returns null.
                throw new RuntimeException("view must have a tag");
            } else {
                // Every case compares against one exact string. equals is called on the literal,
                // so a non-String tag simply fails to match and reaches the
                // IllegalArgumentException instead of throwing a ClassCastException.
                switch ( localizedLayoutId) {
                    case  LAYOUT_ACTIVITYCAPTURELIST: {
                        // Worked path: layoutId R.layout.activity_capture_list gives index 1, and
                        // a root tagged "layout/activity_capture_list_0" produces a new
                        // CaptureListBinding over that view.
                        if ("layout/activity_capture_list_0".equals(  tag)) {
                            return new CaptureListBinding(  view);
                        }
                        // The message concatenates the received tag through its toString, so a
                        // wrong tag from another layout shows up as that layout's string in the
                        // error.
                        String s = "The tag for activity_capture_list is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYHELP: {
                        if ("layout/activity_help_0".equals(  tag)) {
                            return new HelpLayoutBinding(  view);
                        }
                        String s = "The tag for activity_help is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYPROJECTDETAIL: {
                        if ("layout/activity_project_detail_0".equals(  tag)) {
                            return new ProjectDetailBindingImpl(  view);
                        }
                        String s = "The tag for activity_project_detail is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYPROJECTLIST: {
                        if ("layout/activity_project_list_0".equals(  tag)) {
                            return new ProjectListBinding2(  view);
                        }
                        String s = "The tag for activity_project_list is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYPROJECTPROCESS: {
                        if ("layout/activity_project_process_0".equals(  tag)) {
                            return new ProcessSettingsBinding(  view);
                        }
                        String s = "The tag for activity_project_process is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYPROJECTSHARE: {
                        if ("layout/activity_project_share_0".equals(  tag)) {
                            return new ProjectSharePanelBinding(  view);
                        }
                        String s = "The tag for activity_project_share is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYSCANAR: {
                        if ("layout/activity_scan_ar_0".equals(  tag)) {
                            return new ScanArBinding(  view);
                        }
                        String s = "The tag for activity_scan_ar is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYSCANPRO: {
                        if ("layout/activity_scan_pro_0".equals(  tag)) {
                            // The constructor called for each layout is fixed per case; when
                            // changing one, edit the class here and keep the tag literal
                            // unchanged.
                            return new ScanProControlsBinding(  view);
                        }
                        String s = "The tag for activity_scan_pro is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYSETTINGS: {
                        if ("layout/activity_settings_0".equals(  tag)) {
                            return new SettingsBinding(  view);
                        }
                        String s = "The tag for activity_settings is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYTIPS: {
                        if ("layout/activity_tips_0".equals(  tag)) {
                            return new TipsLayoutBinding(  view);
                        }
                        String s = "The tag for activity_tips is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ACTIVITYTUTORIAL: {
                        if ("layout/activity_tutorial_0".equals(  tag)) {
                            return new TutorialBinding(  view);
                        }
                        String s = "The tag for activity_tutorial is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLCOLORQUALITY: {
                        if ("layout/control_color_quality_0".equals(  tag)) {
                            return new ToggleBarBinding(  view);
                        }
                        String s = "The tag for control_color_quality is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSCAPTUREAR: {
                        if ("layout/controls_capture_ar_0".equals(  tag)) {
                            return new ScanArBindingImpl(  view);
                        }
                        String s = "The tag for controls_capture_ar is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSCAPTUREPRO: {
                        if ("layout/controls_capture_pro_0".equals(  tag)) {
                            return new ScanProBinding2(  view);
                        }
                        String s = "The tag for controls_capture_pro is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSCROP: {
                        if ("layout/controls_crop_0".equals(  tag)) {
                            return new CropToolsBinding(  view);
                        }
                        String s = "The tag for controls_crop is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSCROPSHAPE: {
                        if ("layout/controls_crop_shape_0".equals(  tag)) {
                            return new ShapeSelectorLayoutBinding(  view);
                        }
                        String s = "The tag for controls_crop_shape is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSEDIT: {
                        if ("layout/controls_edit_0".equals(  tag)) {
                            return new ProjectDetailActionsBinding(  view);
                        }
                        String s = "The tag for controls_edit is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSGIZMOARROWS: {
                        if ("layout/controls_gizmo_arrows_0".equals(  tag)) {
                            return new TransformModeBinding(  view);
                        }
                        String s = "The tag for controls_gizmo_arrows is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSMESHTOOLS: {
                        if ("layout/controls_meshtools_0".equals(  tag)) {
                            return new ProjectDetailControlsBinding(  view);
                        }
                        String s = "The tag for controls_meshtools is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_CONTROLSREVIEW: {
                        if ("layout/controls_review_0".equals(  tag)) {
                            return new CapturePanelBinding(  view);
                        }
                        String s = "The tag for controls_review is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_DIALOGSCANNINGMODE: {
                        if ("layout/dialog_scanning_mode_0".equals(  tag)) {
                            return new ScanModeSelectorBinding(  view);
                        }
                        String s = "The tag for dialog_scanning_mode is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ITEMONBOARD3PRO: {
                        if ("layout/item_onboard3_pro_0".equals(  tag)) {
                            // mapBindings collects 6 views into array slots 0 to 5. Slot 0 is the
                            // root, cast below to ConstraintLayout. With no include ids passed,
                            // ProScanBinding.idViews supplies the id-to-slot mapping for views
                            // found by id.
                            Object[] objs = ViewDataBinding.mapBindings(bindingComponent, view, 6, null, ProScanBinding.idViews);
                            
                            // Each cast uses a fixed slot index. If the layout changes so that a
                            // slot holds a different view type, a ClassCastException is thrown
                            // here before any binding is created.
                            ImageView firstImage = (ImageView) objs[5];
                            
                            
                            ImageView secondImage = (ImageView) objs[3];
                            ImageView thirdImage = (ImageView) objs[4];
                            
                            
                            TextView firstText = (TextView) objs[2];
                            TextView secondText = (TextView) objs[1];
                            
                            // The binding is constructed only after mapBindings has walked the
                            // tree, and before its root tag is set. The remaining setup steps
                            // depend on this order.
                            ProScanBinding binding = new ProScanBinding(null,   view, 0);
                            // -1L sets every bit of dirtyFlags on the new binding before
                            // invalidateAll is called.
                            binding.dirtyFlags = -1L;
                            ((ConstraintLayout) objs[0]).setTag(null);
                            // Runs after the root's tag string is cleared, which happens just
                            // above once the tag check has passed. setRootTag then attaches this
                            // binding to the root view, so later binding lookups for that view
                            // find it.
                            binding.setRootTag(view);
                            // Called last, once the tags and root link are in place, so the rebind
                            // it requests sees a fully set-up binding.
                            binding.invalidateAll();
                            return binding;
                        }
                        String s = "The tag for item_onboard3_pro is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ITEMONBOARD4MASKING: {
                        if ("layout/item_onboard4_masking_0".equals(  tag)) {
                            // Three slots: slot 0 is the root ConstraintLayout and slots 1 and 2
                            // are the text views, located through TitleDescriptionBinding.idViews.
                            Object[] objs = ViewDataBinding.mapBindings(bindingComponent, view, 3, null, TitleDescriptionBinding.idViews);
                            TextView firstText = (TextView) objs[2];
                            
                            TextView secondText = (TextView) objs[1];
                            
                            TitleDescriptionBinding binding = new TitleDescriptionBinding(null,   view, 0);
                            binding.dirtyFlags = -1L;
                            ((ConstraintLayout) objs[0]).setTag(null);
                            binding.setRootTag(view);
                            binding.invalidateAll();
                            return binding;
                        }
                        String s = "The tag for item_onboard4_masking is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ITEMONBOARD5AUTOCAPTURE: {
                        if ("layout/item_onboard5_autocapture_0".equals(  tag)) {
                            // Seven slots. Passing CaptureButtonsBinding.includeIds lets
                            // mapBindings put nested bindings for included layouts into slots 1
                            // and 2, which is why those slots are cast to ShutterButtonBinding
                            // rather than to View types.
                            Object[] objs = ViewDataBinding.mapBindings(bindingComponent, view, 7, CaptureButtonsBinding.includeIds, CaptureButtonsBinding.idViews);
                            
                            ImageView firstImage = (ImageView) objs[5];
                            
                            
                            ImageView secondImage = (ImageView) objs[6];
                            
                            // The slot casts for the included bindings fail with
                            // ClassCastException if the include in the layout is changed to a
                            // layout with a different binding class.
                            ShutterButtonBinding firstButton = (ShutterButtonBinding) objs[1];
                            
                            ShutterButtonBinding secondButton = (ShutterButtonBinding) objs[2];
                            
                            TextView firstText = (TextView) objs[4];
                            
                            
                            TextView secondText = (TextView) objs[3];
                            
                            // Unlike the other inline cases, the two included bindings are handed
                            // to the constructor, and the code below reads them back as
                            // binding.firstButton and binding.secondButton.
                            CaptureButtonsBinding binding = new CaptureButtonsBinding(null,   view, firstButton, secondButton);
                            binding.dirtyFlags = -1L;
                            // Included bindings point back to the binding that contains them
                            binding.setContainedBinding(binding.firstButton);
                            // Both contained bindings are registered before invalidateAll, so they
                            // are part of this binding when the rebind is requested.
                            binding.setContainedBinding(binding.secondButton);
                            ((ConstraintLayout) objs[0]).setTag(null);
                            binding.setRootTag(view);
                            binding.invalidateAll();
                            return binding;
                        }
                        String s = "The tag for item_onboard5_autocapture is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_ITEMPROJECTTILE: {
                        if ("layout/item_project_tile_0".equals(  tag)) {
                            return new CaptureItemBinding(  view);
                        }
                        String s = "The tag for item_project_tile is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTAWB: {
                        if ("layout/layout_awb_0".equals(  tag)) {
                            return new ScanProBinding(  view);
                        }
                        String s = "The tag for layout_awb is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTCAPTUREBUTTON: {
                        if ("layout/layout_capture_button_0".equals(  tag)) {
                            // Null include ids and null idViews mean only tagged views fill the
                            // five slots: 0 root, 1 icon, 2 overlay, 3 progress bar and 4 button,
                            // in the order the casts below assume.
                            Object[] objs = ViewDataBinding.mapBindings(bindingComponent, view, 5, null, null);
                            
                            Button button = (Button) objs[4];
                            
                            ImageView icon = (ImageView) objs[1];
                            
                            ProgressBar progress = (ProgressBar) objs[3];
                            
                            View overlay = (View) objs[2];
                            
                            // The constructor keeps the four child views, and the tag clearing
                            // below reaches them through the binding's fields rather than through
                            // objs.
                            ShutterButtonBinding binding = new ShutterButtonBinding(null,   view, button, icon, progress, overlay);
                            binding.dirtyFlags = -1L;
                            // Each child's tag is cleared once mapBindings has located it, along
                            // with the root's tag, so none of these views keeps the layout's
                            // binding tag after setup.
                            binding.shutterButton.setTag(null);
                            binding.shutterIcon.setTag(null);
                            ((ConstraintLayout) objs[0]).setTag(null);
                            binding.progressBar.setTag(null);
                            binding.overlayView.setTag(null);
                            // As in the other inline cases, the root link and invalidateAll come
                            // only after every tag in this layout has been cleared.
                            binding.setRootTag(view);
                            binding.invalidateAll();
                            return binding;
                        }
                        String s = "The tag for layout_capture_button is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTDETAILCOVER: {
                        if ("layout/layout_detail_cover_0".equals(  tag)) {
                            return new ProjectTipsBinding(  view);
                        }
                        String s = "The tag for layout_detail_cover is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTGENERATINGPC: {
                        if ("layout/layout_generating_pc_0".equals(  tag)) {
                            return new GeneratingStatusBinding(  view);
                        }
                        String s = "The tag for layout_generating_pc is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTLASTCAPTURE: {
                        if ("layout/layout_last_capture_0".equals(  tag)) {
                            return new ProjectItemBinding(  view);
                        }
                        String s = "The tag for layout_last_capture is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTPROGRESSOVERLAY: {
                        if ("layout/layout_progress_overlay_0".equals(  tag)) {
                            return new LoadingOverlayBinding(  view);
                        }
                        String s = "The tag for layout_progress_overlay is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTPROJECTRATE: {
                        if ("layout/layout_project_rate_0".equals(  tag)) {
                            return new ProjectRatingBinding(  view);
                        }
                        String s = "The tag for layout_project_rate is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_LAYOUTSCANNINGMODE: {
                        if ("layout/layout_scanning_mode_0".equals(  tag)) {
                            return new CheckableItemBinding(  view);
                        }
                        String s = "The tag for layout_scanning_mode is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_VIEWCONTEXTMENUCAMERA: {
                        if ("layout/view_contextmenu_camera_0".equals(  tag)) {
                            return new ScanProPopupBinding(  view);
                        }
                        String s = "The tag for view_contextmenu_camera is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_VIEWCONTEXTMENUDETAIL: {
                        if ("layout/view_contextmenu_detail_0".equals(  tag)) {
                            return new ScanOptionsBinding(  view);
                        }
                        String s = "The tag for view_contextmenu_detail is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                    case  LAYOUT_VIEWCONTEXTMENUREVIEW: {
                        if ("layout/view_contextmenu_review_0".equals(  tag)) {
                            return new ResetPopupBinding(  view);
                        }
                        String s = "The tag for view_contextmenu_review is invalid. Received: " + tag;
                        throw new IllegalArgumentException(  s);
                    }
                }
            }
        }
        // Reached for layout ids that are absent from LAYOUT_IDS. Every known id either returns a
        // binding or throws inside its case.
        return null;
    }

    /**
     * This is the multi-root variant, and it never builds a binding. It returns null or throws
     * depending on the array, the layout id and the first view's tag.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The length check comes first, so views[0] is never read on an empty array. Traced: an
        // empty array, an unknown id, or a known id whose first view has a tag all return null.
        if ( views.length == 0 || LAYOUT_IDS.get(  layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Reached only when the array is non-empty, the layout is in the table, and the first view
        // has a null tag.
        throw new RuntimeException("view must have a tag");
    }
}
