/*
 * Stateless function with a shared INSTANCE whose invoke always returns null.
 */
package app.scan;

import kotlin.jvm.functions.Function0;

public final class NullProvider implements Function0 {
    public static final NullProvider INSTANCE = new NullProvider();

    @Override
    public final Object invoke() {
        return null;
    }
}
