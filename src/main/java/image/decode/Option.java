/*
 * A named setting with a default value and a KeyUpdater that writes it into cache keys. Identity
 * rests on the key string alone. Because equals and hashCode use only key, two options with the
 * same name but different defaults or updaters are equal. Options made by of use the shared
 * DEFAULT_UPDATER.
 */
package image.decode;

import android.text.TextUtils;

import app.camera2.FileNameUtils;
import app.install.ProfileInstallHelper;

public final class Option {
    public static final ProfileInstallHelper DEFAULT_UPDATER = new ProfileInstallHelper(15);
    public final String key;
    public final KeyUpdater updater;
    /**
     * Left null here and filled lazily by Options.updateDiskCacheKey. Volatile lets other threads
     * see the cached bytes; a race may encode twice, but each result holds the same bytes.
     */
    public volatile byte[] keyBytes;
    public final Object defaultValue;

    public Option(String str, Object obj, KeyUpdater updater) {
        // TextUtils.isEmpty is true for both null and "", so either input is rejected.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key =str;
        this.defaultValue = obj;

        this.updater = updater;
    }

/**
 * Argument order is value first, then key, which is the reverse of the constructor's order.
 */
public static Option of(Object obj, String str) {
    return new Option(str, obj, DEFAULT_UPDATER);
}

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        String str = this.key;
        StringBuilder sb = new StringBuilder("Option{key='");
        return FileNameUtils.finish(sb, str, "'}");
    }
}
