/*
 * Bundles a camera source, a FilterPopupHolder and a renderer into one object. All three
 * references are final and fixed in the constructor.
 */
package app.camera5;

import hardware.CameraSource;
import popup.FilterPopupHolder;
import render.Renderer;

/**
 * Holds the camera source, sensor reader and renderer.
 */
public final class ScanContext {
    public final CameraSource cameraSource;
    public final FilterPopupHolder sensorReader;
    public final Renderer renderer;

    public ScanContext(CameraSource cameraSource,
                       FilterPopupHolder sensorReader,
                       Renderer renderer) {
        this.cameraSource = cameraSource;
        this.sensorReader = sensorReader;
        this.renderer = renderer;
    }
}
