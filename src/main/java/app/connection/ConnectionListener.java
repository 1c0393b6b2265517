package app.connection;

/**
 * Connection listener.
 */
public interface ConnectionListener {
    /**
     * Takes no arguments, unlike onStateChanged, which receives a status code.
     */
    void onConnected();

    /**
     * @param statusCode the status code
     */
    void onStateChanged(int statusCode);
}
