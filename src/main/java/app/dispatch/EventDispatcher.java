/*
 * Holds the executor and the four collaborators passed at construction, exposed as final fields.
 */
package app.dispatch;

import app.runtime.ScanProBinding;

import app.network.NetworkConfig;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.download.DownloadSink;

import app.threads.ThreadConfig;

public final class EventDispatcher implements ArCaptureCallback
{
	/**
	 * The logger takes ScanProBinding's class name, not this class's name, so its records are
	 * filed under that name.
	 */
	public static final Logger logger=Logger.getLogger(ScanProBinding.class.getName());

    public final ThreadConfig listener;
    public final Executor executor;
    public final NetworkConfig client;
	public final DownloadSink store;
	public final app.storage.StorageConfig reporter;
	
	/************************************************************************/
	
	public EventDispatcher(Executor executor, NetworkConfig client, DownloadSink store,
			app.storage.StorageConfig reporter, ThreadConfig listener)
	{
		this.executor=executor;
		this.client=client;
		this.store=store;
		this.reporter=reporter;
		this.listener=listener;
	}
}
