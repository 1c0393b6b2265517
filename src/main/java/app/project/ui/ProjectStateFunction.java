/*
 * Computes one of three values from a ProjectDetailViewModel, chosen by kind. Kind 0 says whether
 * any model operation is in progress. Kind 1 picks the page object to show from the network,
 * download and project-state flags. Any other kind returns an int mode for the model viewer page.
 * Flags are read by calling getValue on the view model's AlertDialogBuilder fields with an entry
 * of PROPERTIES, so each index used must point at the property that field holds.
 */
package app.project.ui;

import app.decode.AlertDialogBuilder;

import com.evrivel.realityscan.project.data.ActiveState;
import com.evrivel.realityscan.project.data.CompleteState;
import com.evrivel.realityscan.project.data.DownloadFailedState;
import com.evrivel.realityscan.project.data.DownloadingState;
import com.evrivel.realityscan.project.data.FailedState;
import com.evrivel.realityscan.project.data.FinalizingState;
import com.evrivel.realityscan.project.data.ProjectDataStateMarker;
import com.evrivel.realityscan.project.data.ShareFailedState;
import com.evrivel.realityscan.project.data.SharingState;
import com.evrivel.realityscan.project.data.UploadFailedState;
import com.evrivel.realityscan.project.data.Uploading;

import kotlin.jvm.functions.Function0;

public final class ProjectStateFunction implements Function0 {

    public final int kind;
    public final ProjectDetailViewModel owner;

    public ProjectStateFunction(ProjectDetailViewModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        DownloadRequest downloadRequest;
        switch (kind) {
            case 0: {
                final ProjectDetailViewModel owner = this.owner;
                final AlertDialogBuilder modelLoading = owner.modelLoading;
                final pe.e_2[] properties = ProjectDetailViewModel.PROPERTIES;
                // True as soon as one flag is true, read in this order: loading (16), restoring
                // (17), cropping (18), mesh tools working (14), exporting (19). || stops at the
                // first true flag, so the later flags are not read.
                return (Boolean) modelLoading.getValue(owner, properties[16]) || (Boolean) owner.modelRestoring.getValue(owner, properties[17]) || (Boolean) owner.modelCropping.getValue(owner, properties[18]) || (Boolean) owner.meshToolsWorking.getValue(owner, properties[14]) || (Boolean) owner.modelExporting.getValue(owner, properties[19]);
            }
            case 1: {
                final ProjectDetailViewModel owner = this.owner;
                final AlertDialogBuilder modelCompatible = owner.modelCompatible;
                final AlertDialogBuilder modelDownloaded = owner.modelDownloaded;
                final AlertDialogBuilder networkOffline = owner.networkOffline;
                final pe.e_2[] properties = ProjectDetailViewModel.PROPERTIES;
                // Being offline with no downloaded model wins over every project state:
                // OfflinePage is chosen before the state is even fetched.
                if ((Boolean) networkOffline.getValue(owner, properties[15]) && !(Boolean) modelDownloaded.getValue(owner, properties[2])) {
                    downloadRequest = OfflinePage.INSTANCE;
                } else {
                    final ProjectDataStateMarker projectState = owner.getProjectState2();
                    // When there is no project state yet, the missing-project page is shown.
                    if (projectState == null) {
                        downloadRequest = MissingProjectPage.INSTANCE;
                    } else if (projectState.equals(ActiveState.INSTANCE)) {
                        downloadRequest = CaptureCallback.INSTANCE;
                    } else if (projectState.equals(CompleteState.INSTANCE) || projectState instanceof SharingState) {
                        if ((Boolean) modelDownloaded.getValue(owner, properties[2]) && !(Boolean) owner.modelOutdated.getValue(owner, properties[3])) {
                            downloadRequest = ModelViewerPage.INSTANCE;
                        } else {
                            if ((Boolean) modelCompatible.getValue(owner, properties[4])) {
                                downloadRequest = DownloadAvailablePage.INSTANCE;
                            } else {
                                downloadRequest = DownloadContinuation.INSTANCE;
                            }
                        }
                    } else if (projectState instanceof Uploading) {
                        // The uploading, finalizing and downloading states carry a progress value.
                        // Each call wraps that value in a new object, while every other outcome is
                        // a shared INSTANCE.
                        downloadRequest = new BindingViewHolder(((Uploading) projectState).progress);
                    } else if (projectState instanceof FinalizingState) {
                        downloadRequest = new CameraDeviceCallback(((FinalizingState) projectState).progress);
                    } else if (projectState instanceof DownloadingState) {
                        downloadRequest = new CameraController(((DownloadingState) projectState).progress);
                    } else if (projectState.equals(UploadFailedState.INSTANCE)) {
                        downloadRequest = ByteArraySeekableChannel.INSTANCE;
                    } else if (projectState.equals(FailedState.INSTANCE)) {
                        downloadRequest = FieldNameReference.INSTANCE;
                    } else if (!projectState.equals(DownloadFailedState.INSTANCE)) {
                        if (projectState.equals(ShareFailedState.INSTANCE)) {
                            downloadRequest = CameraControlState.INSTANCE;
                        } else {
                            throw new ud.i(0);
                        }
                    } else {
                        // Reached only for DownloadFailedState: a compatible model gives
                        // AssetDownloader, and an incompatible one gives DownloadContinuation, as
                        // for an incompatible complete project.
                        final boolean modelCompatibleValue = (Boolean) modelCompatible.getValue(owner, properties[4]);
                        if (modelCompatibleValue) {
                            if (!modelCompatibleValue) {
                                throw new ud.i(0);
                            }
                            downloadRequest = AssetDownloader.INSTANCE;
                        } else {
                            downloadRequest = DownloadContinuation.INSTANCE;
                        }
                    }
                }
                return downloadRequest;
            }
            default:
                final ProjectDetailViewModel viewModel = this.owner;
                // Only a ModelViewerPage counts here; any other page, including null, yields -1.
                final boolean isPageCapture = viewModel.getPage2() instanceof ModelViewerPage;
                final int value;
                // Mode 1 means the bounding box is shown, and it wins even when mesh tools are on.
                // Example: on the viewer page with the box hidden and mesh tools on, this test
                // passes and the next one gives 2. With both off, the result is 0.
                if (!isPageCapture || !viewModel.getShowBoundingBox2()) {
                    if (isPageCapture && viewModel.getMeshTools2()) {
                        value = 2;
                    } else if (isPageCapture) {
                        value = 0;
                    } else {
                        value = -1;
                    }
                } else {
                    value = 1;
                }
                return value;
        }
    }
}
