/*
 * Runs one of two reset actions on the scan activity. Kind 0 resets everything and always logs a
 * reset-all event; any other kind runs a scan lifecycle task and logs a reset-view event only in
 * bounding box mode. viewModel must be set before invoke is called.
 */
package app.scan.ui;

import androidx.lifecycle.LifecycleOwnerKt;
import app.onboarding.AppContextKt;
import app.scan.ScanBaseActivity;
import app.scan.ScanLifecycleTask;
import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.util.analytics.AEvent;
import com.evrivel.realityscan.util.analytics.ScreenName;
import com.evrivel.realityscan.util.analytics.ViewAction;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.functions.Function0;

public final class ResetActionInvoker implements Function0 {
   public ScanBaseActivity viewModel;

   public final int kind;

   public ResetActionInvoker(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            ScanBaseActivity viewModel = this.viewModel;
            // Throws NullPointerException at once if viewModel was never assigned, before any work
            // is launched.
            viewModel.getClass();
            // The reset runs in the activity's lifecycle scope, so it is cancelled with that
            // lifecycle; launch returns without waiting for the reset.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> viewModel.resetAll(continuation));
            AppContextKt.getAnalytics(viewModel).submitEvent(new AEvent.ViewAreaAction(ViewAction.ResetAll, ScreenName.CaptureArea));
            return null;
         }
         default: {
            ScanBaseActivity viewModel = this.viewModel;
            viewModel.getClass();
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ScanLifecycleTask(viewModel, 5).execute(continuation));
            if (viewModel.getScanState().getMode() == RenderMode.BoundingBox) {
               AppContextKt.getAnalytics(viewModel).submitEvent(new AEvent.ViewAreaAction(ViewAction.ResetView, ScreenName.CaptureArea));
            }
            return null;
         }
      }
   }
}
