/*
 * Turns one gesture sample of six floats into camera moves on the scene view. Panning and zooming
 * apply only to orthographic or perspective cameras. A drag, or a non-zero twist, orbits the
 * camera only when the view is an AR camera that uses a perspective projection. Pan and zoom steps
 * are scaled by the camera's distance, so the same finger motion moves a distant camera farther.
 * The function always returns Unit.
 */
package app.scene;

import com.evrivel.realityscan.glutil.Camera2;
import com.evrivel.realityscan.glutil.OrthoCamera;
import com.evrivel.realityscan.glutil.PerspectiveCamera;

import app.collect.VectorMathKt;
import geometry.Vector;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

public final class ViewTransformFunction implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public final SceneView renderer;

    public ViewTransformFunction(SceneView sceneView) {
        this.renderer = sceneView;
    }

    /**
     * Arguments arrive boxed in this order: dragX, dragY, panX, panY, zoom, twist. A value that is
     * not a Float throws ClassCastException, and a null throws NullPointerException when it is
     * unboxed.
     */
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        float dragX = ((Float) obj).floatValue();
        float dragY = ((Float) obj2).floatValue();
        float panX = ((Float) obj3).floatValue();
        float panY = ((Float) obj4).floatValue();
        float zoom = ((Float) obj5).floatValue();
        float twist = ((Float) obj6).floatValue();
        Camera2 cameraProjection = this.renderer.getCamera2();
        boolean shouldPan;
        // Pan is skipped when both pan deltas are zero, or when the camera is neither orthographic
        // nor perspective.
        if ((panX == 0.0f && panY == 0.0f)
                || (!(this.renderer.getCamera2() instanceof OrthoCamera) && !(this.renderer.getCamera2() instanceof PerspectiveCamera))) {
            shouldPan = false;
        } else {
            shouldPan = true;
        }
        boolean shouldZoom = zoom != 0.0f
                && ((this.renderer.getCamera2() instanceof OrthoCamera) || (this.renderer.getCamera2() instanceof PerspectiveCamera));

        if (shouldPan || shouldZoom) {
            float cameraDistance = this.renderer.getCameraDistance(cameraProjection);
            // An orthographic camera doubles the pan scale. For example, with distance 5 and panX
            // 100, ortho gives 100*10*0.0012 = 1.2 units, while perspective gives 0.6.
            float f = cameraDistance * (cameraProjection instanceof OrthoCamera ? 2 : 1);
            if (shouldZoom) {
                // The zoom step grows with distance. For example, distance 5 and zoom 10 give
                // 5*10*0.0038 = 0.19.
                cameraProjection.zoomBy(cameraDistance * zoom * 0.0038f);
            }
            if (shouldPan) {
                // panY is negated, so a positive panY moves the camera toward negative y.
                Vector vector3 = VectorMathKt.vector3(panX * f * 0.0012f, (-f) * panY * 0.0012f, 0.0f);
                Vector vector = Camera2.ORIGIN;
                cameraProjection.translateBy(vector3);
            }
        }
        if ((dragX != 0.0f || dragY != 0.0f || twist != 0.0f) && this.renderer.isArCamera() && (cameraProjection instanceof PerspectiveCamera)) {
            PerspectiveCamera perspectiveCamera = (PerspectiveCamera) cameraProjection;
            // Pitch comes from dragY and yaw from dragX, each scaled by 0.4, so dragX 10 gives 4.
            // The twist value itself never becomes an angle; it only lets this rotation run.
            perspectiveCamera.rotateAround(dragY * 0.4f, dragX * 0.4f, -perspectiveCamera.getRoll(), this.renderer.getCameraTarget());
        }
        return Unit.INSTANCE;
    }
}
