/*
 * Holds Android Resources and uses them in two roles: as a loader factory it builds a
 * ResourceFetcherImpl from the request's Uri-to-AssetFileDescriptor loader, and as a transformer
 * it wraps a resource together with those Resources.
 */
package app.decode;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import engine.Resource;

import image.decode.Options;

import loader.LoadRequest;
import loader.Loader;
import loader.LoaderFactory;
import loader.ResourceFetcherImpl;

import wrapped.ResourceWrapper;

public final class ResourceLoaderFactory implements ResourceTransformer, LoaderFactory {
    public final Resources resources;

    public ResourceLoaderFactory(final Resources resources) {
        this.resources = resources;
    }

    @Override
    public Loader build(LoadRequest loadRequest) {
        // Asks the request for the loader that maps a Uri to an AssetFileDescriptor.
        return new ResourceFetcherImpl(this.resources, loadRequest.loaderFor(Uri.class, AssetFileDescriptor.class));
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        // A null input yields null rather than a wrapper around null.
        if (resource == null) {
            return null;
        }
        return new ResourceWrapper(this.resources, resource);
    }
}
