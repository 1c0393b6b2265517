/*
 * Holds state for ProjectDetailActivity.applyBoundingBoxShape, with a bounding box and a label
 * kept between calls. o() records the value it receives, sets label's sign bit and calls that
 * method again with this object.
 */
package app.project.ui;

import com.evrivel.realityscan.model.BoundingBox;
import com.evrivel.realityscan.project.ProjectDetailActivity;

public final class ProjectDetailBoundingBoxContinuation extends zd.c_2 {

    public final ProjectDetailActivity activity;

    public int label;
    public BoundingBox boundingBox;
    public Object result;

    public ProjectDetailBoundingBoxContinuation(ProjectDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= 0x80000000;

        // Returns whatever applyBoundingBoxShape returns; null is passed as its middle argument.
        return ProjectDetailActivity.applyBoundingBoxShape(activity, null, this);
    }
}
