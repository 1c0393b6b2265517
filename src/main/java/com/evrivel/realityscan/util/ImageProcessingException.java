/*
 * Checked exception that carries a message and the underlying cause.
 */
package com.evrivel.realityscan.util;

public final class ImageProcessingException extends Exception {
    public ImageProcessingException(String str, Throwable th) {
        super(str, th);
    }
}
