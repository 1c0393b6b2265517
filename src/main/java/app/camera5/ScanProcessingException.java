/*
 * Checked exception that carries a message and its underlying cause.
 */
package app.camera5;

public class ScanProcessingException extends Exception {
    public ScanProcessingException(String str, Throwable th) {
        super(str, th);
    }
}
