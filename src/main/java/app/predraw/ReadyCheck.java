/*
 * Yes-or-no query that PreDrawWaiter asks on each pre-draw pass.
 */
package app.predraw;

public interface ReadyCheck {
    boolean isReady();
}
