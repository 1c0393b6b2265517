/*
 * Transformation that changes nothing: transform returns the given resource for any width and
 * height, and updateDiskCacheKey writes nothing into the digest.
 */
package image.decode2;

import android.content.Context;

import java.security.MessageDigest;

import image.decode.Transformation;

import engine.Resource;

public final class IdentityTransform implements Transformation {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public final Resource transform(Context context, Resource resource, int width, int height) {
        return resource;
    }
}
