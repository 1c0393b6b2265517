/*
 * One Function0 that computes, from a CaptureViewModel, the value selected by kind. Kind 0 gives a
 * RenderMode taken from getRenderModes() via CollectionsKt.H. Kind 1 gives the align progress, or
 * 0 when not aligning. Kinds 2 to 6 give booleans for UI state.
 */
package app.scan;

import com.evrivel.realityscan.scan.Connection;
import com.evrivel.realityscan.scan.RenderMode;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class RenderSettingsProvider implements Function0 {
    public final int kind;
    public final CaptureViewModel viewModel;

    public RenderSettingsProvider(CaptureViewModel captureViewModel, int i) {
        this.kind = i;
        this.viewModel = captureViewModel;
    }

    @Override
    public final Object invoke() {
        CaptureViewModel vm = this.viewModel;
        switch (this.kind) {
            case 0:
                return (RenderMode) CollectionsKt.H(vm.getRenderModes());
            case 1:
                return vm.isAligning() ? ((Number) vm.alignProgress.getValue(vm, CaptureViewModel.properties[22])).intValue() : 0;
            case 2:
                // && binds before ||, so this is true when online with the session or instance not
                // ready, or when aligning with no uploads. For example, offline, aligning and 0
                // uploads gives true.
                return vm.getConnection() == Connection.Online && (!vm.isSessionReady() || !vm.isInstanceReady())
                        || vm.getUploadCount() == 0 && vm.isAligning();
            case 3:
                return vm.getConnection() == Connection.Online && (!vm.isSessionReady() || !vm.isInstanceReady());
            case 4:
                // True from the 20th capture on.
                return vm.getCaptureCount() >= 20;
            case 5:
                return !vm.isBusy() && vm.getRenderMode() == RenderMode.Review && vm.getConnection() == Connection.Online
                        && (!vm.isSessionReady() || !vm.isInstanceReady() || vm.isAligning()
                        || (Boolean) vm.pendingReview.getValue(vm, CaptureViewModel.properties[26]) || vm.getUploadCount() > 0);
            default:
                // Reached by kind 6 and by any kind not handled above.
                return (Boolean) vm.reviewEnabled.getValue(vm, CaptureViewModel.properties[23]) && !vm.isBusy()
                        && vm.getRenderMode() == RenderMode.Review && !vm.isReviewShown();
        }
    }
}
