/*
 * Turns an already-loaded File, Bitmap or Drawable into a Resource without any further decoding;
 * the width, height and options arguments are ignored. kind picks which model type is expected,
 * and both methods cast the model to that type.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import drawable.DrawableResource;

import java.io.File;

import image.decode.Decoder;
import image.decode.Options;

import resource.Resource;

public final class ImageResourceDecoder implements Decoder {

    // 0: file, 1: bitmap, anything else: drawable
    public final int kind;

    public ImageResourceDecoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handles(Object model, Options options) {
        // Never returns false: the cast is the only check, so a model of another type throws
        // ClassCastException instead of being declined.
        switch(this.kind){
            case 0:
                 File file = (File)model;
                return true;

            case 1:
                 Bitmap bitmap = (Bitmap)model;
                return true;

            default: {
                 Drawable drawable = (Drawable)model;
                return true;
            }
        }
    }

    @Override
    public final Resource decode(Object model, int width, int height, Options options) {
        switch(this.kind){
            case 0:
                 File file = (File)model;
                return new ImageResource(file);

            case 1:
                 Bitmap bitmap = (Bitmap)model;
                return new ImageResource(1, (Object)bitmap);

            default: {
                 Drawable drawable = (Drawable)model;
                // A null drawable yields a null resource. A file goes through ImageResource's File
                // constructor, while a bitmap is wrapped as kind 1 with no null check.
                return drawable != null ? new DrawableResource(drawable, 1) : null;
            }
        }
    }
}
