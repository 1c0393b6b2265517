/*
 * Combines Closeable with lifecycle observation, so the annotated close runs on the owner's
 * ON_DESTROY event and is declared without IOException.
 */
package app.camera3;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import lifecycle.LifecycleSource;

public interface LifecycleCloseable extends Closeable, LifecycleObserver, LifecycleSource {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    void close();
}
