/*
 * Layout-change listener that, on every layout of the view it is attached to, calls c1_2.d with
 * the stored ImageView and rotation value.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;

import com.evrivel.realityscan.R;
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2;

public final class ImageRotationListener implements View.OnLayoutChangeListener {
    public final float rotation;
    public final ImageView imageView;

    public ImageRotationListener(final ImageView imageView, float f2) {
        this.imageView = imageView;
        this.rotation = f2;
        // Stores this listener as the view's tag under R.id.setImageRotation, so code that holds
        // the view can fetch it with getTag.
        imageView.setTag(R.id.setImageRotation, this);
    }

    @Override
    public final void onLayoutChange(
        View view,
        int i,
        int i2,
        int i3,
        int i4,
        int i5,
        int i6,
        int i7,
        int i8) {
        // The layout bounds are ignored; the same stored pair is passed on every layout.
        c1_2.d(imageView, rotation);
    }
}
