/*
 * BaseBinder base that calls the BaseBinder constructor with 0, the same value as DEFAULT_FLAGS.
 */
package app.connection;

import ipc.BaseBinder;

public abstract class AbstractConnectionApi extends BaseBinder implements CloseCameraContinuation {
    public static final int DEFAULT_FLAGS = 0;

    protected AbstractConnectionApi() {
        super(0);
    }
}
