/*
 * Implements many unrelated callbacks behind one Function1, choosing the body by `tag`. `receiver`
 * and `extra` are the captured values and `input` is the call argument, and each branch casts them
 * to the types it expects, so a mismatched combination fails with ClassCastException. Branches
 * update state objects, match key and value pairs, open read-only file channels, write workspec
 * rows, dismiss dialogs and release resources.
 */
package com.evrivel.realityscan.api.functions

import activities.DialogHostActivity
import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.util.JsonReader
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.gltf.GltfAsset
import com.evrivel.realityscan.gltf.GltfTextureSampler
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.xc_2
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.jvm.functions.Function1
import org.json.JSONObject
import u4.l_2
import app.core2.f
import x3.a_2
import app.work.k0_2
import app.work.i
import app.async.q1_2
import app.gltf2.GltfFieldReader
import render.Renderer
import resources.AttachmentHandle
import resources.SessionHandle
import state.StatusEntry
import ui.ProjectDetailState
import ui.ViewerState

class DispatchFunction1(
	val receiver: Any?,
	val tag: Int,
	val extra: Any?,
) : Function1<Any?, Any?> {

	/**
	 * Takes `extra` first and passes it on in the primary constructor's order.
	 */
	constructor(extra: String, receiver: Any?, tag: Int) : this(receiver, tag, extra)

	override fun invoke(input: Any?): Any = when (tag) {
		0 -> {
			val api = receiver as ProjectApi
			val text = extra as String
			val entry = input as StatusEntry
			api.update(StatusEntry(entry.first, entry.second, text))
			Unit
		}

		1 -> {
			val key = extra as String
			val json = receiver as JSONObject
			val pair = input as Pair<*, *>
			val name = pair.first as String
			val predicate = pair.second as Function1<Any?, Any?>
			// True only when the pair's name equals the key and its predicate, applied to the
			// captured JSON object, returns false.
			name == key && !(predicate.invoke(json) as Boolean)
		}

		2 -> {
			val key = extra as String
			val listener = receiver as UcsListener
			val pair = input as Pair<*, *>
			pair.first == key && pair.second == listener
		}

		3 -> {
			val camera = receiver as Camera2
			val function = extra as Function1<Any?, Any?>?
			val result = input as Boolean
			// The pending callback is cleared before the captured function runs, so the camera no
			// longer holds it during that call.
			camera.pendingCallback = null
			function?.invoke(result)
			Unit
		}

		4 -> {
			val files = receiver as Array<File>
			val directory = extra as File
			val uri = input as String
			var found: File? = null
			// An exact name match in the array wins over the directory. For uri "mesh.bin", a
			// listed file named "mesh.bin" is opened; otherwise `directory/mesh.bin` is tried.
			for (file in files) {
				if (file.name == uri) {
					found = file
					break
				}
			}
			val file = found ?: resolveInDirectory(directory, uri)
			RandomAccessFile(file, "r").channel
		}

		5 -> {
			val camera = receiver as Camera2
			val renderer = extra as Renderer
			// The cast only checks the argument's type. The flag is set whatever its value, and
			// only for perspective cameras.
			input as Boolean
			if (camera is PerspectiveCamera) {
				renderer.projectionDirty = true
			}
			Unit
		}

		6 -> {
			val job = receiver as q1_2
			val channel = extra as ue.t_2
			val item = input as q4.c_2
			job.g(null)
			(channel as ue.s_2).k(item)
			Unit
		}

		// Kinds 7 and 8 read glTF asset and sampler fields; their bodies stand in
		// app.gltf2.GltfFieldReader kinds 8 and 9.
		7, 8 -> GltfFieldReader(receiver, extra, null, tag + 1)(input as String)

		9 -> {
			val viewerState = receiver as ViewerState
			val view = extra as BoundingBox.View
			// Only a true input applies the view. Calling afterChange with the old and new values
			// makes the observable delegate notify as a normal property write would.
			if (input as Boolean) {
				val delegate = viewerState.boundingBoxViewDelegate
				val property = ViewerState.delegatedProperties[0]
				val oldValue = delegate.value
				delegate.value = view
				delegate.afterChange(property, oldValue, view)
			}
			Unit
		}

		10 -> {
			val file = receiver as File
			val activity = extra as ProjectDetailActivity
			// The file is only scheduled for deletion when the JVM exits, not removed now.
			file.deleteOnExit()
			val state = activity.state
			state.busyDelegate.setValue(state, ProjectDetailState.delegatedProperties[19], false)
			Unit
		}

		11 -> {
			val context = receiver as te.c_2
			val block = extra as j0.i
			context.i.removeCallbacks(block)
			Unit
		}

		// Kinds 12–16, 19 and 20 share one pattern: the captured entity and the call's connection
		// are handed to the DAO's `b.b`.
		12 -> {
			val dao = receiver as u4.c_2
			val entity = extra as u4.a_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		13 -> {
			val dao = receiver as u4.e_2
			val entity = extra as u4.d_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		14 -> {
			val dao = receiver as u4.j_2
			val entity = extra as u4.h_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		15 -> {
			val dao = receiver as u4.m_2
			val entity = extra as l_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		16 -> {
			val dao = receiver as u4.o_2
			val entity = extra as u4.n_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		17 -> {
			val state = receiver as k0_2
			val id = extra as String
			val connection = input as a_2
			val statement = connection.i0("UPDATE workspec SET state=? WHERE id=?")
			// The finally block closes the statement even when binding or execution throws. The
			// state is bound to placeholder 1 and the id to placeholder 2.
			try {
				statement.e(n8.z_2.i(state), 1)
				statement.N(2, id)
				statement.Z()
				n8.r_2.a(connection)
			} finally {
				statement.close()
			}
		}

		18 -> {
			val data = receiver as i
			val id = extra as String
			val connection = input as a_2
			val statement = connection.i0("UPDATE workspec SET output=? WHERE id=?")
			try {
				statement.h(xc_2.c(data), 1)
				statement.N(2, id)
				statement.Z()
			} finally {
				statement.close()
			}
			Unit
		}

		19 -> {
			val dao = receiver as u4.w_2
			val entity = extra as u4.r_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		20 -> {
			val dao = receiver as u4.y_2
			val entity = extra as u4.x_2
			val connection = input as a_2
			dao.b.b(connection, entity)
			Unit
		}

		21 -> {
			val dialog = receiver as f
			val activity = extra as DialogHostActivity
			dialog.dismiss()
			// Skips finishing when the activity is already finishing.
			if (!activity.isFinishing) {
				activity.finishAfterTransition()
			}
			Unit
		}

		else -> {
			// Every tag outside 0–21 lands here. A null receiver matches no type case and throws
			// IllegalArgumentException.
			val closeable: Any? = receiver as SessionHandle?
			val attachment = extra as AttachmentHandle?
			when (closeable) {
				is AutoCloseable -> closeable.close()
				is ExecutorService -> {
					// Waits for termination and restores the interrupt status afterwards.
					if (closeable !== ForkJoinPool.commonPool()) {
						var terminated = closeable.isTerminated
						if (!terminated) {
							closeable.shutdown()
							var interrupted = false
							while (!terminated) {
								try {
									// The one-day wait repeats until the executor reports
									// termination. The first interrupt escalates to shutdownNow,
									// and later interrupts just loop.
									terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
								} catch (e: InterruptedException) {
									if (!interrupted) {
										closeable.shutdownNow()
										interrupted = true
									}
								}
							}
							// The interrupt swallowed by the loop is restored for the caller.
							if (interrupted) {
								Thread.currentThread().interrupt()
							}
						}
					}
				}

				is TypedArray -> closeable.recycle()
				is MediaMetadataRetriever -> closeable.release()
				is MediaDrm -> closeable.release()
				else -> throw IllegalArgumentException()
			}
			// A null attachment is skipped. Unlike the receiver, it accepts only AutoCloseable or
			// ExecutorService.
			if (attachment != null) {
				val resource: Any = attachment
				when (resource) {
					is AutoCloseable -> resource.close()
					is ExecutorService -> {
						// Waits for termination and restores the interrupt status afterwards.
						if (resource !== ForkJoinPool.commonPool()) {
							var terminated = resource.isTerminated
							if (!terminated) {
								resource.shutdown()
								var interrupted = false
								while (!terminated) {
									try {
										terminated = resource.awaitTermination(1L, TimeUnit.DAYS)
									} catch (e: InterruptedException) {
										if (!interrupted) {
											resource.shutdownNow()
											interrupted = true
										}
									}
								}
								if (interrupted) {
									Thread.currentThread().interrupt()
								}
							}
						}
					}

					else -> throw IllegalArgumentException()
				}
			}
			Unit
		}
	}

	/**
	 * Resolves `name` under `directory` and throws FileNotFoundException unless its canonical path
	 * lies inside the directory's canonical path. Appending the separator keeps a sibling from
	 * passing: for directory `/data/x`, the name `../xy` resolves to `/data/xy`, which does not
	 * start with `/data/x/`.
	 */
	private fun resolveInDirectory(directory: File, name: String): File {
		val file = File(directory, name)
		val basePath = directory.canonicalPath
		val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
		if (!file.canonicalPath.startsWith(prefix)) {
			throw FileNotFoundException(name)
		}
		return file
	}
}
