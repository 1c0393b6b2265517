/*
 * Accepts only regular files whose last-modified time is at or before cutoffTime, so equal times
 * pass and directories never do.
 */
package com.evrivel.realityscan.util;

import java.io.File;
import java.io.FileFilter;

public final class OlderThanFileFilter implements FileFilter {
    public final long cutoffTime;

    public OlderThanFileFilter(long j) {
        this.cutoffTime = j;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.lastModified() <= this.cutoffTime;
    }
}
