/*
 * Holds state for ProjectDetailActivity.loadBoundingBoxFromFile, with fields for an open
 * Closeable, a GltfReader and a BoundingBoxFactory. Its o() sets the sign bit of state, not label,
 * and then calls that method again with null and this object.
 */
package app.project.ui;

import app.gltf2.GltfReader;

import com.evrivel.realityscan.model.BoundingBoxFactory;
import com.evrivel.realityscan.project.ProjectDetailActivity;

import java.io.Closeable;

public final class ProjectDetailExportContinuation extends zd.c_2 {
    public Closeable resource;
    public BoundingBoxFactory model;
    public GltfReader task;
    public int label;
    public int state;
    public Object result;

    public final ProjectDetailActivity activity;

    public ProjectDetailExportContinuation(ProjectDetailActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // Only state is marked here; label stays unchanged.
        this.state |= 0x80000000;

        return ProjectDetailActivity.loadBoundingBoxFromFile(activity, null, this);
    }
}
