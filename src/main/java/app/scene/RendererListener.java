/*
 * Callback contract with two notifications: a start event with no arguments and a scale change
 * carrying a float.
 */
package app.scene;

public interface RendererListener {
    void onStart2();

    void onScale(float f);
}
