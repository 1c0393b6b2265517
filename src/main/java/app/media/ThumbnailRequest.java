/*
 * Bundles a URI list, a thumbnail source, an image loader and a content resolver into one object
 * with final fields. The list reference is stored as passed, so later changes to that list show
 * through here.
 */
package app.media;

import android.content.ContentResolver;

import java.util.ArrayList;

import loader.ImageLoader;

/** 썸네일 조회에 필요한 객체들을 묶습니다. */
public final class ThumbnailRequest {
    public final ThumbnailSource source;
    public final ImageLoader loader;
    public final ContentResolver resolver;
    public final ArrayList uris;

    public ThumbnailRequest(
            ArrayList uris, ThumbnailSource source, ImageLoader loader, ContentResolver resolver) {
        this.source = source;
        this.loader = loader;
        this.resolver = resolver;
        this.uris = uris;
    }
}
