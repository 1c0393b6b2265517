/*
 * Shows the camera preview in a TextureView inside the base class's FrameLayout. bind builds a new
 * TextureView sized to the request's resolution and swaps it into the layout. It then records the
 * request and its completer, listens for the request's termination on the main thread and tries
 * createSurface. createSurface only proceeds once size, surfaceTexture and request are all set, so
 * it can be called again when the last of them arrives. A replacement SurfaceTexture waits in
 * pendingSurfaceTexture until markSurfaceReady has run and applyPendingSurfaceTexture swaps it in.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import callbacks.Releasable;

import camera.CameraRequest;
import app.camera2.MultiplexCallback;

import com.google.android.gms.internal.mlkit_vision_face_bundled.z0_2;

import compat.MainExecutors;

import concurrent.ListenableResult;

import futures.CompleterFuture;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import listeners.RequestListener;

import tasks.CropBuffers;

public final class TexturePreview extends PreviewBase {
    public TextureView texture;
    public SurfaceTexture surfaceTexture;
    public boolean surfaceReady;
    public CameraRequest request;
    public Releasable completer;
    public CompleterFuture pendingSurface;
    public AtomicReference callbackRef;
    public SurfaceTexture pendingSurfaceTexture;

    public TexturePreview(FrameLayout frameLayout, PreviewOptions previewOptions) {
        super(frameLayout, previewOptions);
    }

    @Override
    public final View getView() {
        return this.texture;
    }

    @Override
    public final Bitmap getPreviewBitmap() {
        TextureView textureView = this.texture;
        // No bitmap is returned before bind has made a view, or while its surface is not yet
        // available.
        if (textureView == null || !textureView.isAvailable()) {
            return null;
        }
        return this.texture.getBitmap();
    }

    @Override
    public final void applyPendingSurfaceTexture() {
        // Needs both the ready flag and a pending texture. After a swap both are cleared, and if
        // the pending texture is already attached nothing changes.
        if (this.surfaceReady && this.pendingSurfaceTexture != null) {
            SurfaceTexture surfaceTexture = this.texture.getSurfaceTexture();
            SurfaceTexture surfaceTexture2 = this.pendingSurfaceTexture;
            if (surfaceTexture != surfaceTexture2) {
                this.texture.setSurfaceTexture(surfaceTexture2);
                this.pendingSurfaceTexture = null;
                this.surfaceReady = false;
            }
        }
    }

    @Override
    public final void markSurfaceReady() {
        this.surfaceReady = true;
    }

    @Override
    public final void bind(CameraRequest request, Releasable completer) {
        Size size = request.resolution;
        this.size = size;
        Objects.requireNonNull(size);
        FrameLayout layout = this.layout;
        this.texture = new TextureView(layout.getContext());
        this.texture.setLayoutParams(new FrameLayout.LayoutParams(size.getWidth(), size.getHeight()));
        this.texture.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        // Clears earlier views so the layout holds only this new TextureView.
        layout.removeAllViews();
        layout.addView(this.texture);
        // Release the previous request's completer once that request has terminated.
        CameraRequest previous = this.request;
        // The old completer is released only when its request has terminated.
        if (previous != null && previous.isTerminated()) {
            Releasable previousCompleter = this.completer;
            if (previousCompleter != null) {
                previousCompleter.release();
                this.completer = null;
            }
        }
        this.request = request;
        this.completer = completer;
        Executor executor = MainExecutors.mainExecutor(this.texture.getContext());
        RequestListener listener = new RequestListener(this, 23, request);
        // The listener runs on the main thread when this request's termination future completes.
        request.terminationFuture.addListener(listener, executor);
        createSurface();
    }

    @Override
    public final ListenableResult createFuture() {
        return z0_2.a(new CropBuffers(7, this));
    }

    public final void createSurface() {
        if (this.size == null || this.surfaceTexture == null || this.request == null) {
            return;
        }
        this.surfaceTexture.setDefaultBufferSize(this.size.getWidth(), this.size.getHeight());
        Surface surface = new Surface(this.surfaceTexture);
        // The request is held in a local so the listener gets the request current at this call,
        // even if bind later replaces this.request.
        CameraRequest cameraRequest = this.request;
        CompleterFuture future = z0_2.a(new MultiplexCallback(this, 23, surface));
        this.pendingSurface = future;
        future.delegate.addListener(new com.appsflyer.internal.p_2(this, surface, future, cameraRequest, 7), MainExecutors.mainExecutor(this.texture.getContext()));
        // The preview is marked attached and announced before the surface future has completed.
        this.attached = true;
        notifyPreviewReady();
    }
}
