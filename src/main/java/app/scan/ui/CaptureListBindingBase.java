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
    /**
     * Every view field is final and set once from constructor arguments, with no null checks here.
     */
    public final Button deleteButton;
    public final Button shareButton;
    public final Button exportButton;
    public final Button renameButton;
    public final Button moveButton;
    public final Button selectAllButton;
    public final RecyclerView captureList;
    public final Button cancelButton;
    public final SelectionToolLayout selectionToolLayout;
    public final SelectionToolLayout secondarySelectionToolLayout;
    public final SnackbarView snackbarView;
    public final TitleBar titleBar;

    /**
     * Unlike the view fields, viewModel and activity are assigned after construction and are null
     * until then.
     */
    public ProjectGridState viewModel;
    public CaptureListActivity activity;

    /**
     * @param component 파라미터
     * @param root 파라미터
     * @param deleteButton 파라미터
     * @param shareButton 파라미터
     * @param exportButton 파라미터
     * @param renameButton 파라미터
     * @param moveButton 파라미터
     * @param selectAllButton 파라미터
     * @param captureList 파라미터
     * @param cancelButton 파라미터
     * @param selectionToolLayout 파라미터
     * @param secondarySelectionToolLayout 파라미터
     * @param snackbarView 파라미터
     * @param titleBar 파라미터
     */
    public CaptureListBindingBase(DataBindingComponent component, View root, Button deleteButton, Button shareButton,
                                  Button exportButton, Button renameButton, Button moveButton, Button selectAllButton,
                                  RecyclerView captureList, Button cancelButton,
                                  SelectionToolLayout selectionToolLayout,
                                  SelectionToolLayout secondarySelectionToolLayout, SnackbarView snackbarView,
                                  TitleBar titleBar){
        // This base passes 1 to ViewDataBinding, where the AR scan base passes 3.
        super(component, root, 1);
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
        this.exportButton = exportButton;
        this.renameButton = renameButton;
        this.moveButton = moveButton;
        this.selectAllButton = selectAllButton;
        this.captureList = captureList;
        this.cancelButton = cancelButton;
        this.selectionToolLayout = selectionToolLayout;
        this.secondarySelectionToolLayout = secondarySelectionToolLayout;
        this.snackbarView = snackbarView;
        this.titleBar = titleBar;
    }
}
