/*
 * A property reference whose get() reads the inherited field e and casts it according to kind.
 * Kind 0 returns a ProjectDetailViewModel's getModelOperationRunning2(), kind 1 returns the simple
 * class name of e, and any other kind returns a CaptureControls' isAwbLayoutVisible(). If e's type
 * does not match the kind, the cast throws.
 */
package app.project.ui;

import app.camera5.CaptureControls;

public final class ProjectPropertyReference extends ie.w_2 {

    public final int kind;

    public ProjectPropertyReference(int flags, int kind, Class c, Object o, String s, String s1) {
        super(o, c, s, s1, flags);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return ((ProjectDetailViewModel) e).getModelOperationRunning2();
            case 1:
                return e.getClass().getSimpleName();
            default:
                return ((CaptureControls) e).isAwbLayoutVisible();
        }
    }
}
