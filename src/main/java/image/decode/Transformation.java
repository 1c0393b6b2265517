/*
 * Cache-keyed transformation that maps one Resource to another, given a Context and two ints.
 */
package image.decode;

import android.content.Context;

import engine.Resource;

public interface Transformation extends CacheKey {


    Resource transform(Context context, Resource resource, int i, int i2);
}
