/*
 * Re-enters LocalProject.addCapture through o, which stores the value it is given in result, sets
 * the sign bit of label and calls addCapture on project.
 */
package com.evrivel.realityscan.project.data;

import android.graphics.Bitmap;

import com.evrivel.realityscan.util.BitmapWriter;
import com.evrivel.realityscan.util.ChannelHolder;

import java.io.File;

public final class ProjectCaptureContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public int size;
    public boolean flag1;
    public boolean flag2;
    public LocalProjectDataCapture capture;
    public File file;
    public String name;
    public Bitmap bitmap;
    public boolean flag3;
    public boolean flag4;
    public int index;
    public int width;
    public s6.d_2 segmenter;
    public int height;
    public BitmapWriter writer;
    public Bitmap scaledBitmap;
    public ChannelHolder channelHolder;
    public af.a_2 fileEntry;
    public y6.g_2 calibration;
    public Object extra;
    public af.a_2 fileEntry2;
    public final LocalProject project;
    public int count;
    public Bitmap sourceBitmap;

    public ProjectCaptureContinuation(LocalProject project, zd.c_2 continuation) {
        super(continuation);
        this.project = project;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // All twelve leading arguments are null, false or 0, and this object comes last, so on
        // this path only this object's public fields, such as capture, file, the bitmaps and
        // writer, can carry real values into the call.
        return this.project.addCapture(null, null, null, null, false, false, null, 0, false, null, false, 0, this);
    }
}
