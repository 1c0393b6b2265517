/*
 * Re-enters ProjectPostProcessWorker.uploadPostProcessModel through o, which stores the value in
 * result, sets the sign bit of label and passes null with this object; api, file and project stay
 * public.
 */
package com.evrivel.realityscan.project.data;

import com.evrivel.realityscan.api.ApiException;

import java.io.File;
import java.io.IOException;

public final class ProjectUploadContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectPostProcessWorker worker;
    public n6.c_2 api;
    public File file;
    public LocalProject project;

    public ProjectUploadContinuation(ProjectPostProcessWorker projectPostProcessWorker, zd.c_2 continuation) {
        super(continuation);
        this.worker = projectPostProcessWorker;
    }

    /**
     * Declares ApiException and IOException because the call it makes can throw them, so callers
     * of o must handle both checked exceptions.
     */
    @Override
    public final Object o(Object result) throws ApiException, IOException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.worker.uploadPostProcessModel(null, this);
    }
}
