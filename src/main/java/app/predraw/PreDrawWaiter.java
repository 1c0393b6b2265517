/*
 * Pre-draw listener that asks the host's ReadyCheck on each pass whether the view may draw. While
 * isReady() returns true, it cancels the frame and stays registered. The first time it returns
 * false, the listener unregisters itself and lets that frame draw, so it never runs again.
 */
package app.predraw;

import android.view.View;
import android.view.ViewTreeObserver;

import app.preview.CameraListener;

// Holds back drawing while the host's condition still asks to wait.
public final class PreDrawWaiter implements ViewTreeObserver.OnPreDrawListener {
    public final int variant;
    public final CameraListener host;
    public final View view;

    public PreDrawWaiter(CameraListener cameraListener, View view, int i) {
        this.variant = i;
        this.host = cameraListener;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        boolean z;
        switch (this.variant) {
            case 0:
                if (((ReadyCheck) this.host.condition).isReady()) {
                    z = false;
                } else {
                    this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    z = true;
                }
                return z;
            default:
                // Any variant other than 0 needs the host to be a SplashScreenHost, or the cast
                // throws.
                if (((ReadyCheck) ((SplashScreenHost) this.host).condition).isReady()) {
                    z = false;
                } else {
                    this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    z = true;
                }
                return z;
        }
    }
}
