/*
 * Contract for a component that can be started and later stopped.
 */
package app.scan;

public interface Controllable {
    void start();
    void stop();
}
