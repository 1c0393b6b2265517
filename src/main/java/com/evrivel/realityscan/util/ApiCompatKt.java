/*
 * Static wrappers over Android blur effects, render nodes, rounded window corners, expedited jobs
 * and ContentInfo builders; each forwards its arguments to a single platform method and adds no
 * checks or fallbacks of its own.
 */
package com.evrivel.realityscan.util;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ApiCompatKt {

    public static RenderEffect blurEffect(float radiusX, float radiusY, RenderEffect renderEffect) {
        // The blur is applied to renderEffect, and CLAMP repeats the edge pixels, so sampling past
        // the bounds reuses the border colour instead of transparency or wrapping.
        return RenderEffect.createBlurEffect(radiusX, radiusY, renderEffect, Shader.TileMode.CLAMP);
    }

    public static void setRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }

    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int i) {
        // i is the content source value handed straight to ContentInfo.Builder; it is not checked
        // here.
        return new ContentInfo.Builder(clip, i);
    }

    public static RoundedCorner topLeftCorner(WindowInsets windowInsets) {
        // 0 is RoundedCorner.POSITION_TOP_LEFT; the result is null when the display reports no
        // rounded corner at that position.
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner topRightCorner(WindowInsets windowInsets) {
        // 1 is RoundedCorner.POSITION_TOP_RIGHT, with the same null result when there is no
        // corner.
        return windowInsets.getRoundedCorner(1);
    }

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }
}
