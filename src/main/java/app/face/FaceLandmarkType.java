/*
 * Five shared constants, each created once when the class loads; the class adds no fields or
 * methods beyond its superclass.
 */
package app.face;

public final class FaceLandmarkType extends FaceTypeBase {
    public static final FaceLandmarkType ALL = new FaceLandmarkType();
    public static final FaceLandmarkType NONE = new FaceLandmarkType();
    public static final FaceLandmarkType CONTOURS = new FaceLandmarkType();
    public static final FaceLandmarkType LANDMARKS = new FaceLandmarkType();
    public static final FaceLandmarkType CLASSIFICATIONS = new FaceLandmarkType();
}
