// Stand-in for the live part of the cloud processing service (the socket session), served by
// UcsStandIn under <base>/ucs/v1/socket.io through the socket.io server library: creates and joins
// sessions, takes blob uploads and asset submissions, runs command batches as tasks with progress,
// offers outputs for download, and on finalisation builds a small model from the uploaded set (one
// triangle at each camera position read from the uploaded XMP sidecars, written as a GLB with the
// app's own glTF writer and zipped as outputs\finalized.zip) with the cameras (sfm.txt), a point
// cloud (pcd.bin) and a box (autoBox.rcbox). Messages are JSON objects on the event "msg"; an
// answer names the message it answers in respondingToMsgId.
package standin.ucs

import app.gltf2.copyStreamCoroutine
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoServerOptions
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every task here lasts four steps of stepMillis whatever its commands, where a processing
 * service's tasks last as long as their work. The first step marks the task started at progress 0,
 * the next two set 0.5 and 0.75, and the fourth either fails it with errorCode 3 or makes its
 * exports and finishes it at 1. With the default 300 that is 1200 ms.
 */
class LiveProcessing(private val server: UcsStandIn) {
    /** A command batch run by an instance. */
    class Task(val id: String, val commands: JSONArray) {
        @Volatile var state = "scheduled"
        @Volatile var progress = 0f
        @Volatile var errorCode = 0
        @Volatile var errorMessage = ""
    }

    private class Client(val socket: SocketIoSocket, val accountId: String) {
        var session: UcsStandIn.Session? = null
    }

    private class Refused(val code: String, message: String, val status: Int) : Exception(message)

    /** Answers createSessionRequest with an error. */
    @Volatile var refuseSessions = false
    /** Refuses asset submissions (uploads). */
    @Volatile var refuseUploads = false
    /** Makes the next command batches and finalisations end in failure. */
    @Volatile var failTasks = false
    /** Steps of a task or finalisation, and their spacing. */
    @Volatile var stepMillis = 300L

    /** Every message the app sent, by name, in order. */
    val messages: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val tasks = java.util.concurrent.ConcurrentHashMap<String, Task>()
    /** Sockets connected now. */
    val connected: MutableSet<SocketIoSocket> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    // All handling and sending happens on this thread, in order.
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "ucs-live").apply { isDaemon = true } }

    private val engine = EngineIoServer(EngineIoServerOptions.newFromDefault().apply {
        setCorsHandlingDisabled(true)
        // Only a signed-in account may open a socket.
        setHandshakeInterceptor { _, headers -> server.accountOf(headers.entries.firstOrNull { it.key.equals("authorization", true) }?.value?.firstOrNull()) != null }
    })

    init {
        SocketIoServer(engine).namespace("/").on("connection") { args ->
            val socket = args[0] as SocketIoSocket
            val account = server.accountOf(socket.initialHeaders.entries.firstOrNull { it.key.equals("authorization", true) }?.value?.firstOrNull())
            if (account == null) {
                socket.disconnect(true)
                return@on
            }
            val client = Client(socket, account)
            connected += socket
            socket.on("disconnect") { connected -= socket }
            socket.on("msg") { msg -> worker.execute { onMessage(client, msg[0] as JSONObject) } }
        }
    }

    fun handle(http: fi.iki.elonen.NanoHTTPD.IHTTPSession, body: ByteArray) = ServletBridge.handle(engine, http, body)

    /** Drops every connection, as a network loss would. */
    fun disconnectAll() = worker.submit { connected.toList().forEach { it.client.connection.close() } }.get()

    fun stop() = worker.shutdownNow()

    private fun onMessage(client: Client, msg: JSONObject) {
        val label = msg.keys().asSequence().firstOrNull { it !in ENVELOPE } ?: return
        messages += label
        val body = msg.optJSONObject(label) ?: JSONObject()
        val answer = try {
            handle(client, label, body)
        } catch (e: Refused) {
            JSONObject().put("errorCode", e.code).put("errorMessage", e.message).put("statusCode", e.status)
        }
        send(client, JSONObject().put("respondingToMsgId", msg.optString("msgId")).put(label.removeSuffix("Request") + "Response", answer))
    }

    private fun send(client: Client, message: JSONObject) {
        client.socket.send("msg", message.put("msgId", UUID.randomUUID().toString()).put("sentAt", Date().time))
    }

    private fun handle(client: Client, label: String, body: JSONObject): JSONObject = when (label) {
        "createSessionRequest" -> {
            if (refuseSessions) throw Refused("session_refused", "Sessions are refused", 403)
            JSONObject().put("sessionId", server.createSession(client.accountId).id)
        }
        "joinSessionRequest" -> {
            val session = server.sessions[body.optString("sessionId")]?.takeIf { it.accountId == client.accountId }
                ?: throw Refused("session_not_found", "No session ${body.optString("sessionId")}", 404)
            client.session = session
            JSONObject()
        }
        "createBlobRequest" -> {
            val info = body.getJSONObject("blobInfo")
            val blob = UcsStandIn.Blob(UUID.randomUUID().toString(), info.getString("contentType"), info.optString("md5"), info.getLong("fileSizeBytes"))
            server.blobs[blob.id] = blob
            JSONObject().put("blobInfo", json(server.blobJson(blob))).put("uploadUrl", "${server.base}/blobs/${blob.id}")
                .put("uploadHeaders", JSONObject().put("Content-Type", blob.contentType))
        }
        "submitAssetRequest" -> {
            val session = joined(client)
            if (refuseUploads) throw Refused("upload_refused", "Uploads are refused", 403)
            val info = body.getJSONObject("assetInfo")
            val blobId = info.getJSONObject("blobInfo").getString("blobId")
            val blob = server.blobs[blobId] ?: throw Refused("blob_not_found", "No blob $blobId", 404)
            val data = blob.data ?: throw Refused("blob_not_uploaded", "Blob $blobId has no data", 400)
            if (data.size.toLong() != blob.size || (blob.md5.isNotEmpty() && UcsStandIn.md5(data) != blob.md5)) {
                throw Refused("blob_mismatch", "Blob $blobId does not match its size and MD5", 400)
            }
            val asset = server.addAsset(session, blob, info.getString("assetPath"), com.google.gson.JsonParser.parseString(info.optJSONObject("metaData")?.toString() ?: "{}").asJsonObject)
            // The CPU instance fetches what is meant for it and says so.
            if (info.optJSONObject("metaData")?.optString("forCpuInstance") == "true") {
                worker.schedule({
                    send(client, JSONObject().put("requesterId", "LIVE_PROCESSING_CPU")
                        .put("assetDownloaded", JSONObject().put("assetInfo", json(server.assetInfoJson(asset)))))
                }, stepMillis / 3, TimeUnit.MILLISECONDS)
            }
            JSONObject().put("assetId", asset.id)
        }
        "syncGeneratedAssetsRequest" -> {
            val session = joined(client)
            JSONObject().put("assets", JSONArray().apply {
                synchronized(session) { session.assets.filter { it.generated }.toList() }.forEach { put(downloadable(it)) }
            })
        }
        "startInstanceRequest" -> JSONObject()
        "rcMessage" -> {
            val session = joined(client)
            val payload = JSONObject(String(Base64.getMimeDecoder().decode(body.getJSONObject("message").getString("message"))))
            val reply = rc(client, session, payload)
            JSONObject().put("message", JSONObject().put("message", Base64.getEncoder().encodeToString(reply.toString().toByteArray())))
        }
        "finalizeRequest" -> {
            val session = joined(client)
            val payload = JSONObject(String(Base64.getMimeDecoder().decode(body.getJSONObject("payload").getString("message"))))
            finalize(session, payload.getJSONArray("commands"))
            JSONObject()
        }
        else -> throw Refused("unknown_request", "Unknown request $label", 400)
    }

    private fun joined(client: Client) = client.session ?: throw Refused("no_session", "Not in a session", 400)

    /** An RC instance's answer to one message. */
    private fun rc(client: Client, session: UcsStandIn.Session, payload: JSONObject): JSONObject = when (payload.getString("type")) {
        "status" -> {
            val running = tasks.values.firstOrNull { it.state == "started" }
            JSONObject().put("processID", if (running != null) 1 else -1).put("progress", running?.progress ?: 0f)
        }
        "tasks" -> {
            val ids = payload.getJSONArray("taskIds")
            JSONObject().put("list", JSONArray().apply {
                for (i in 0 until ids.length()) tasks[ids.getString(i)]?.let {
                    put(JSONObject().put("taskID", it.id).put("state", it.state).put("errorCode", it.errorCode).put("errorMessage", it.errorMessage))
                }
            })
        }
        "download" -> {
            val path = payload.getString("assetPath")
            val task = Task(UUID.randomUUID().toString(), JSONArray()).apply { state = "finished" }
            tasks[task.id] = task
            val asset = synchronized(session) { session.assets.lastOrNull { it.path == path } }
                ?: output(session, path)
                ?: throw Refused("asset_not_found", "No asset $path", 404)
            worker.schedule({ send(client, JSONObject().put("downloadableAsset", downloadable(asset))) }, stepMillis / 3, TimeUnit.MILLISECONDS)
            JSONObject().put("taskId", task.id)
        }
        "commandBatch" -> {
            val task = Task(UUID.randomUUID().toString(), payload.getJSONArray("commands"))
            tasks[task.id] = task
            run(task, { exports(session, task.commands) }, {})
            JSONObject().put("taskId", task.id)
        }
        else -> throw Refused("unknown_message", "Unknown message ${payload.getString("type")}", 400)
    }

    /** Runs a task in four steps; it fails when [failTasks] is set. */
    private fun run(task: Task, onFinished: () -> Unit, onProgress: (Float) -> Unit) {
        val step = intArrayOf(0)
        lateinit var next: Runnable
        next = Runnable {
            step[0]++
            when {
                step[0] == 1 -> task.state = "started"
                step[0] < 4 -> task.progress = step[0] / 4f
                failTasks -> {
                    task.errorCode = 3
                    task.errorMessage = "Reconstruction failed"
                    task.state = "failed"
                    onProgress(-1f)
                    return@Runnable
                }
                else -> {
                    onFinished()
                    task.progress = 1f
                    task.state = "finished"
                    onProgress(1f)
                    return@Runnable
                }
            }
            onProgress(task.progress)
            worker.schedule(next, stepMillis, TimeUnit.MILLISECONDS)
        }
        worker.schedule(next, stepMillis, TimeUnit.MILLISECONDS)
    }

    private fun finalize(session: UcsStandIn.Session, commands: JSONArray) {
        val job = UcsStandIn.Job(UUID.randomUUID().toString(), Date(), "active", 0f)
        synchronized(session) {
            session.state = "finalizing"
            session.jobs.add(job)
        }
        val task = Task(UUID.randomUUID().toString(), commands)
        tasks[task.id] = task
        run(task, { exports(session, commands) }) { progress ->
            synchronized(session) {
                when {
                    progress < 0 -> { job.state = "failed"; session.state = "failed" }
                    progress >= 1 -> { job.state = "finished"; job.progress = 1f; session.state = "finalized" }
                    else -> job.progress = progress
                }
            }
        }
    }

    /** Makes the outputs that the export commands of a batch name. */
    private fun exports(session: UcsStandIn.Session, commands: JSONArray) {
        // Only the four export names below are acted on, each making the output named by its first
        // argument; every other command of a batch is accepted and ignored here, where the
        // processing service carries each command out.
        for (i in 0 until commands.length()) {
            val command = commands.getJSONObject(i)
            val args = command.optJSONArray("args") ?: JSONArray()
            when (command.getString("name")) {
                "exportReport", "exportSelectedComponentFile", "exportReconstructionRegion", "exportModelToZip" -> output(session, args.getString(0))
            }
        }
    }

    /** Builds the output at [path] from what the session holds; null for an unknown output. */
    private fun output(session: UcsStandIn.Session, path: String): UcsStandIn.Asset? {
        val cameras = cameras(session)
        val data = when (path.substringAfterLast('\\')) {
            "finalized.zip" -> zip("model.glb", model(cameras))
            "sfm.txt" -> ("RSv2," + JSONArray().apply {
                cameras.forEach { (name, p) ->
                    listOf(name, 1, 0, 0, 0, 1, 0, 0, 0, 1, p[0], p[1], p[2], 1, 1.2f).forEach { put(it.toString()) }
                }
            }).toByteArray()
            "pcd.bin" -> ByteBuffer.allocate(5 + cameras.size * 20).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RSv1,".toByteArray())
                cameras.forEach { (_, p) -> putFloat(p[0] * 0.5f); putFloat(p[1] * 0.5f); putFloat(p[2] * 0.5f); putFloat(0.01f); put(-1); put(-128); put(0); put(0) }
            }.array()
            "autoBox.rcbox" -> box(cameras).toByteArray()
            "align.rcalign" -> cameras.joinToString("\n") { (name, p) -> "$name ${p.joinToString(" ")}" }.toByteArray()
            else -> return null
        }
        val blob = UcsStandIn.Blob(UUID.randomUUID().toString(), "application/octet-stream", UcsStandIn.md5(data), data.size.toLong())
        blob.data = data
        server.blobs[blob.id] = blob
        return server.addAsset(session, blob, path, null).also { it.generated = true }
    }

    /** The camera of each uploaded image: its name and the position of its XMP sidecar. */
    private fun cameras(session: UcsStandIn.Session): List<Pair<String, FloatArray>> =
        synchronized(session) { session.assets.toList() }.filter { it.path.endsWith(".xmp") }.mapNotNull { asset ->
            val xmp = asset.blob.data?.toString(Charsets.UTF_8) ?: return@mapNotNull null
            val position = Regex("<xcr:Position>([^<]*)</xcr:Position>").find(xmp)?.groupValues?.get(1)
                ?.trim()?.split(Regex("\\s+"))?.mapNotNull { it.toFloatOrNull() }?.takeIf { it.size == 3 } ?: listOf(0f, 0f, 0f)
            asset.path.substringAfterLast('\\').removeSuffix(".xmp") to position.toFloatArray()
        }.distinctBy { it.first }

    /** One small triangle at each camera position (and one at the origin when there are none). */
    private fun model(cameras: List<Pair<String, FloatArray>>): ByteArray {
        val centres = cameras.map { it.second }.ifEmpty { listOf(floatArrayOf(0f, 0f, 0f)) }
        val positions = centres.flatMap { c -> listOf(c[0], c[1], c[2], c[0] + 0.05f, c[1], c[2], c[0], c[1] + 0.05f, c[2]) }.toFloatArray()
        val indices = IntArray(positions.size / 3) { it }
        val bin = ByteArrayOutputStream()
        val model = GltfModel(scene = 0)
        model.materials += GltfMaterial()
        fun view(bytes: ByteArray, target: Int): Int {
            model.bufferViews += GltfBufferView(0, bin.size(), bytes.size, null, target)
            bin.write(bytes)
            return model.bufferViews.lastIndex
        }
        val p = view(ByteBuffer.allocate(positions.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asFloatBuffer().put(positions) }.array(), 34962)
        model.accessors += GltfAccessor(p, null, 5126, positions.size / 3, "VEC3",
            (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.min() },
            (0..2).map { c -> positions.filterIndexed { i, _ -> i % 3 == c }.max() })
        val i = view(ByteBuffer.allocate(indices.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asIntBuffer().put(indices) }.array(), 34963)
        model.accessors += GltfAccessor(i, null, 5125, indices.size, "SCALAR")
        model.meshes += GltfMesh("model", mutableListOf(GltfMeshPrimitive(4, linkedMapOf("POSITION" to 0), 1, 0)))
        model.nodes += GltfNode(null, 0, floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f))
        model.scenes += GltfScene(mutableListOf(0))
        model.buffers += GltfBuffer(bin.size(), null)
        val binFile = File.createTempFile("model", ".bin").apply { writeBytes(bin.toByteArray()) }
        val glb = File.createTempFile("model", ".glb")
        try {
            runBlocking { copyStreamCoroutine(glb, binFile, model) }
            return glb.readBytes()
        } finally {
            binFile.delete()
            glb.delete()
        }
    }

    /** The box around the cameras, in the service's region format. */
    private fun box(cameras: List<Pair<String, FloatArray>>): String {
        val points = cameras.map { it.second }.ifEmpty { listOf(floatArrayOf(0f, 0f, 0f)) }
        val min = (0..2).map { c -> points.minOf { it[c] } - 0.1f }
        val max = (0..2).map { c -> points.maxOf { it[c] } + 0.1f }
        val size = (0..2).map { max[it] - min[it] }
        val centre = (0..2).map { (max[it] + min[it]) / 2 }
        return """<ReconstructionRegion globalCoordinateSystem="+proj=geocent +ellps=WGS84 +no_defs" globalCoordinateSystemWkt="" globalCoordinateSystemName="local:1 - Euclidean" isGeoreferenced="0" isLatLon="0" yawPitchRoll="0 0 0">
            |    <Header magic="5395016" version="2"/>
            |    <widthHeightDepth>${size[0]} ${size[2]} ${size[1]}</widthHeightDepth>
            |    <CentreEuclid>
            |        <centre>${centre[0]} ${-centre[2]} ${centre[1]}</centre>
            |    </CentreEuclid>
            |</ReconstructionRegion>""".trimMargin()
    }

    private fun zip(name: String, data: ByteArray): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(data); it.closeEntry() }
    }.toByteArray()

    private fun downloadable(asset: UcsStandIn.Asset) =
        JSONObject().put("assetInfo", json(server.assetInfoJson(asset))).put("downloadUrl", "${server.base}/blobs/${asset.blob.id}")

    private fun json(obj: com.google.gson.JsonObject) = JSONObject(obj.toString())

    private companion object {
        val ENVELOPE = setOf("msgId", "respondingToMsgId", "sentAt", "requesterId", "correlationId")
    }
}
