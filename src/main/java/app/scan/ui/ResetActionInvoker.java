package app.scan.ui;

import app.async.CoroutineBuilders;
import app.onboarding.AppContextKt;
import app.project.ui.ScanCoroutineLambda;
import app.scan.ScanBaseActivity;
import app.scan.ScanLifecycleTask;
import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.util.analytics.AEvent;
import com.evrivel.realityscan.util.analytics.AParam$ScreenName;
import com.evrivel.realityscan.util.analytics.AParam$ViewAction;

import kotlin.jvm.functions.Function0;

/**
 * Click action for the reset popup. Kind 0 resets everything and any other kind resets the view.
 * viewModel must be assigned before invoke runs.
 */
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
            // getClass() throws a NullPointerException here if viewModel was never assigned,
            // before any work is launched.
            viewModel.getClass();
            CoroutineBuilders.launch$default(androidx.lifecycle.w0_2.e(viewModel), null, new ScanCoroutineLambda(viewModel, null, 14), 3);
            AppContextKt.getAnalytics(viewModel).track(new AEvent.ViewAreaAction(AParam$ViewAction.ResetAll, AParam$ScreenName.CaptureArea));
            return null;
         }
         default: {
            ScanBaseActivity viewModel = this.viewModel;
            viewModel.getClass();
            CoroutineBuilders.launch$default(androidx.lifecycle.w0_2.e(viewModel), null, new ScanLifecycleTask(viewModel, null, 5), 3);
            // The coroutine launches in every mode, but the reset-view event is tracked only in
            // bounding box mode.
            if (viewModel.getScanState().getMode2() == RenderMode.BoundingBox) {
               AppContextKt.getAnalytics(viewModel).track(new AEvent.ViewAreaAction(AParam$ViewAction.ResetView, AParam$ScreenName.CaptureArea));
            }
            return null;
         }
      }
   }
}
