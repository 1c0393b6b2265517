/*
 * Wraps one loaded image payload (a File, a Bitmap, a byte array or an AnimatedImageDrawable)
 * behind the Resource interface, with kind choosing how each operation treats value. getSize,
 * getResourceClass, release and get each switch on kind and cast value to match. This means kind
 * and the runtime type of value must agree, or those casts throw ClassCastException.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import resource.Resource;

import util.BitmapUtil;
import util.Preconditions;

public final class ImageResource implements Resource{

    public final Object value;
    // 0: file, 1: bitmap, 2: byte array, anything else: animated drawable
    public final int kind;

    /**
     * Stores the pair without any check, unlike the byte-array and File constructors below, which
     * pass their argument to Preconditions.checkNotNull first.
     */
    public ImageResource(int kind, Object value) {
        super();
        this.kind = kind;
        this.value = value;
    }

    private final void recycle() {
    }

    private final void clearCallbacks() {
    }

    private final void reset() {
    }

    @Override
    public final int getSize() {
        // Byte arrays report their length and files a fixed 1, whatever the file's length. An
        // animated drawable reports width times height times the ARGB_8888 bytes per pixel,
        // doubled; at 4 bytes per pixel, a 100 by 50 drawable gives 5000 * 4 * 2 = 40000.
        switch(this.kind){
            case 0:
                 return 1;
            case 1:
                 return BitmapUtil.getByteSize((Bitmap)this.value);
            case 2:
                 return ((byte[])this.value).length;
            default: {
                 int intrinsicWidth = ((AnimatedImageDrawable)this.value).getIntrinsicWidth();
                 int pixels = ((AnimatedImageDrawable)this.value).getIntrinsicHeight() * intrinsicWidth;
                 return BitmapUtil.getBytesPerPixel(Bitmap.Config.ARGB_8888) * pixels * 2;
            }
        }
    }


    @Override
    public final Class getResourceClass() {
        switch(this.kind){
            case 0:
                 // The File case reports the runtime class of the stored object, which may be a
                 // File subclass, while the other kinds report fixed classes; an animated drawable
                 // reports the Drawable supertype.
                 return ((File)this.value).getClass();
            case 1:
                 return Bitmap.class;
            case 2:
                 return byte[].class;
            default:
                 return Drawable.class;
        }
    }

    @Override
    public final void release() {
        // Only the animated-drawable kind does anything here: it stops the drawable and then
        // clears its animation callbacks. Every other kind returns at once.
        switch(this.kind){
            case 0:
                return;
            case 1:
                 return;
            case 2:
                 return;
            default:
                 AnimatedImageDrawable drawable = (AnimatedImageDrawable)this.value;
                 drawable.stop();
                 ((AnimatedImageDrawable)this.value).clearAnimationCallbacks();
        }
    }

    @Override
    public final Object get() {
        // Each cast only checks the type, so a value that does not match kind throws
        // ClassCastException here.
        switch(this.kind){
            case 0:
                 return (File)this.value;
            case 1:
                 return (Bitmap)this.value;
            case 2:
                 return (byte[])this.value;
            default:
                 return (AnimatedImageDrawable)this.value;
        }
    }

    /**
     * Fixes kind 2 and hands the array to Preconditions.checkNotNull before storing it.
     */
    public ImageResource(byte[] bytes) {
        super();
        this.kind = 2;
        Preconditions.checkNotNull(bytes, "Argument must not be null");
        this.value = bytes;
    }


    public ImageResource(File file) {
        super();
        this.kind = 0;
        Preconditions.checkNotNull(file, "Argument must not be null");
        this.value = file;
    }
}
