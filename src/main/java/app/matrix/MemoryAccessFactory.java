/*
 * Chooses the shared memory access implementation once, at class load. It uses the plain factory
 * when unsafe use is disabled or fails, and UnsafeMemoryAccess otherwise.
 */
package app.matrix;

public class MemoryAccessFactory {

    public static final MemoryAccessFactory INSTANCE;

    static {
        MemoryAccessFactory instance;

        try {
            boolean nounsafe = ModelFileSource.NO_UNSAFE;
            boolean forceUnsafe = ModelFileSource.FORCE_UNSAFE;

            if (nounsafe && forceUnsafe) {
                throw new errors.CameraException("Cannot enable both -Djoml.nounsafe and -Djoml.forceUnsafe", null);
            }

            instance = nounsafe ?
                    new MemoryAccessFactory() :
                    new UnsafeMemoryAccess();

        } catch (Throwable t) {
            // Any failure lands here, including the error for conflicting flags. With FORCE_UNSAFE
            // set, the failure is rethrown wrapped; otherwise the plain factory is used.
            if (ModelFileSource.FORCE_UNSAFE) {
                throw new errors.CameraException("Unsafe is not supported but its use was forced via -Djoml.forceUnsafe", t);
            }

            instance = new MemoryAccessFactory();
        }

        INSTANCE = instance;
    }

}
