/*
 * Sets up an ImageDecoder once an image's header is known. The constructor captures the requested
 * width and height and reads the format, resize, hardware and color-space options. onHeaderDecoded
 * then picks the allocator, applies a low-RAM policy for RGB 565 and attaches a partial-image
 * listener. It finally sizes the output from the resize strategy's scale and sets the target color
 * space.
 */
package image.decode2;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import helpers.DecoderCompat;

import load.ColorSpaceMode;
import image.decode.Option;
import image.decode.Options;
import image.decode.PreferredConfig;

import colors.ColorSpaceCompat;

import bitmaps.DecoderOptions;
import bitmaps.HardwarePolicy;
import bitmaps.ResizeStrategy;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    public final HardwarePolicy decodePolicy = HardwarePolicy.getInstance();
    public final int requestHeight;
    public final ResizeStrategy resizer;
    public final ColorSpaceMode colorSpace;
    public final PreferredConfig preferredColor;
    public final boolean hardwareAllowed;
    public final int requestWidth;

    public HeaderDecodedListener(int width, int height, Options options) {
        this.requestWidth = width;
        this.requestHeight = height;
        this.preferredColor = (PreferredConfig) options.getValue(DecoderOptions.format);
        this.resizer = (ResizeStrategy) options.getValue(ResizeStrategy.option);
        Option hardware = DecoderOptions.allowHardware;
        // An unset hardware option counts as false.
        this.hardwareAllowed = options.getValue(hardware) != null && (Boolean) options.getValue(hardware);
        this.colorSpace = (ColorSpaceMode) options.getValue(DecoderOptions.colorSpace);
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        boolean hardware = this.hardwareAllowed;

        // Judged on the requested dimensions, before they are resolved against the source size
        // below.
        boolean allocate = decodePolicy.canUseHardware(this.requestWidth, this.requestHeight, hardware, false);
        if (allocate) {
            DecoderCompat.setHardwareAllocator(decoder);
        } else {
            DecoderCompat.setSoftwareAllocator(decoder);
        }

        if (this.preferredColor == PreferredConfig.PREFER_RGB_565) {
            DecoderCompat.setLowRamPolicy(decoder);
        }

        decoder.setOnPartialImageListener(new PartialImageListener());

        Size size = info.getSize();
        // Integer.MIN_VALUE means "use the source dimension".
        int targetWidth = this.requestWidth == Integer.MIN_VALUE ? size.getWidth() : this.requestWidth;
        int targetHeight = this.requestHeight == Integer.MIN_VALUE ? size.getHeight() : this.requestHeight;

        // Both sides use one factor, which keeps the aspect ratio. For example, a 4000x3000 source
        // with a returned scale of 0.25 decodes at 1000x750.
        float scale = resizer.scaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
        int finalWidth = Math.round(size.getWidth() * scale);
        int finalHeight = Math.round(scale * size.getHeight());

        if (Log.isLoggable("ImageDecoder", 2)) {
            size.getWidth();
            size.getHeight();
        }

        decoder.setTargetSize(finalWidth, finalHeight);
        // From API 28, Display P3 is used only when it was requested and the source reports a
        // wide-gamut color space; otherwise sRGB is used.
        if (this.colorSpace != null && Build.VERSION.SDK_INT >= 28) {
            boolean p3 = this.colorSpace == ColorSpaceMode.DISPLAY_P3 &&
                    info.getColorSpace() != null &&
                    info.getColorSpace().isWideGamut();
            ColorSpace.Named named = p3 ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB;
            decoder.setTargetColorSpace(ColorSpace.get(named));
        } else if (this.colorSpace != null && Build.VERSION.SDK_INT >= 26) {
            ColorSpace.Named named = ColorSpace.Named.SRGB;
            decoder.setTargetColorSpace(ColorSpaceCompat.fallback());
        }

    }
}
