package com.evrivel.realityscan.api.functions

import android.content.SharedPreferences
import android.util.Log
import app.capture2.ActionResult
import app.capture2.ApiFile
import app.capture2.CaptureFiles
import app.capture2.CombinedApiProgress
import app.capture2.ProgressUpdate
import app.capture2.ProjectApi
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.FinalisationParams2
import com.evrivel.realityscan.api.RcCommand
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.k5_2
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.engineio.client.Transport
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI
import java.net.URLConnection
import java.security.MessageDigest
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import progress.ProgressTracker
import org.json.JSONObject

/**
 * The live cloud processing session of one project (log tag "UcsProjectApi"): the socket to the
 * service, the session on it (created, or joined when [sessionId] is known), and the uploads,
 * commands and downloads that run in it. Made by [UcsApi.createAssetCache]; [connect] starts it,
 * [release] ends it. Progress and results go to the listeners of [ProjectApi].
 */
class ProjectApiClient(
    private val api: UcsApi,
    private val baseUrl: String,
    @Volatile var sessionId: String?,
    val prefs: SharedPreferences,
    private val headers: () -> Map<String, String>,
) : ProjectApi() {

    /** Readiness of each RC instance of the session. */
    @JvmField
    val targetStates: MutableMap<RcTarget, Boolean> = ConcurrentHashMap()

    /** When each RC instance last answered. */
    val lastSeen: MutableMap<RcTarget, Long> = ConcurrentHashMap()

    /** Set once the session is created or joined. */
    @Volatile
    var ready = false

    /** True from a connect until the socket's first answer (connected or failed). */
    @JvmField
    @Volatile
    var reconnecting = false

    /** The connection in use; null before [connect] and after [release]. */
    @Volatile
    var sessionState: RcSessionState? = null
        private set

    /** Serialises file uploads. */
    val mutex = Mutex()

    /** The scope of the session's work; cancelled by [release]. */
    @Volatile
    var syncScope: CoroutineScope? = null
        private set

    /** Ready when the session is started and its socket is connected. */
    override val isReady: Boolean
        get() = ready && sessionState?.connection?.connected() == true

    /** Alignment runs on the CPU instance, so it needs that instance ready. */
    override val canAlign: Boolean
        get() = isReady && targetStates[RcTarget.RCAPP_CPU] == true

    /** The instance whose readiness restarts alignment (RcInstanceReady carries its name). */
    override val rcInstanceId: String = RcTarget.RCAPP_CPU.name

    override fun connect() {
        if (syncScope != null) return
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("UcsProjectApi"))
        syncScope = scope
        val state = RcSessionState()
        sessionState = state

        // The socket lives beside the REST API: same host, path "<api path>/socket.io".
        val base = URI(baseUrl)
        val options = IO.Options()
        options.path = base.path.trimEnd('/') + "/socket.io"
        // Each session has a connection of its own.
        options.forceNew = true
        val socket = IO.socket(URI(base.scheme, null, base.host, base.port, null, null, null), options)
        // The account's headers are read for every request, so a refreshed token is used on
        // reconnect.
        socket.io().on(Manager.EVENT_TRANSPORT) { args ->
            (args[0] as Transport).on(Transport.EVENT_REQUEST_HEADERS) { headerArgs ->
                @Suppress("UNCHECKED_CAST")
                val requestHeaders = headerArgs[0] as MutableMap<String, List<String>>
                headers().forEach { (name, value) -> requestHeaders[name] = listOf(value) }
            }
        }
        val handler = RcSocketReconnectHandler(scope, this, state)
        socket.on(Socket.EVENT_CONNECT, SocketEventDispatcher(0, handler))
        socket.on(Socket.EVENT_CONNECT_ERROR, SocketEventDispatcher(1, handler))
        socket.on(Socket.EVENT_DISCONNECT, SocketEventDispatcher(2, handler))
        socket.on("msg", SocketEventDispatcher(3, state))
        state.connection = socket
        reconnecting = true
        socket.connect()
    }

    /**
     * Runs the session on a (re)connected socket: creates or joins it, then keeps the templates,
     * generated assets and instance readiness in step until the connection ends. A failure to
     * start is reported as SessionReady false.
     */
    suspend fun listen(state: RcSessionState) {
        Log.i(TAG, "Connected, starting session ${sessionId ?: "(new)"}")
        // Not ready until the session is joined on this connection.
        ready = false
        try {
            coroutineScope { SessionStartCoroutine(this@ProjectApiClient, state)(this) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Session failed", e)
            ready = false
            notifyResult(ActionResult(ApiAction.SessionReady, false, null, e))
        }
    }

    override fun release() {
        syncScope?.cancel()
        syncScope = null
        sessionState?.connection?.let {
            it.off()
            it.disconnect()
        }
        sessionState = null
        ready = false
    }

    /** The connection for a request; throws when the session is not connected. */
    fun channel(): RcSessionState =
        sessionState ?: throw UcsApiHelper.createException(TAG, "WAIT:disconnected", "Session is not connected")

    // ---- RC commands

    /** Sends [request] to [target]; with [wait], returns once the task it started has finished. */
    suspend fun <T : TaskResponse> sendMessage(target: RcTarget, request: ApiMessage, wait: Boolean): T? {
        val message = RcMessageRequest<T>(target, request)
        val response = message.send(channel(), timeout).response
        lastSeen[target] = System.currentTimeMillis()
        if (wait) message.waitForTaskFinish(channel())
        return response
    }

    /** Runs a command batch on [target]; returns the id of its task. */
    suspend fun runRc(target: RcTarget, commands: Array<RcCommand?>): String? =
        sendMessage<RcCommandsPayloadResponse>(target, RcCommandsPayloadRequest(commands.filterNotNull()), false)?.taskId

    /** Waits for a task of the CPU instance, reporting its progress as Aligning. */
    suspend fun waitForTask(taskId: String) {
        TaskWaiter.awaitTask(channel(), RcTarget.RCAPP_CPU, taskId, { notifyProgress(ProgressUpdate(ApiAction.Aligning, it, null)) })
        notifyResult(ActionResult(ApiAction.Aligning, true))
    }

    /** Aligns the given captures on the CPU instance (see [alignProject]). */
    fun align(captures: Collection<CaptureFiles>, highQuality: Boolean, noRescale: Boolean, autoBox: Boolean) {
        val scope = syncScope ?: return
        // Reported before the launch: the caller's screen counts the alignment as running before its next check.
        notifyProgress(ProgressUpdate(ApiAction.Aligning, 0f, null))
        scope.launch {
            try {
                alignProject(this@ProjectApiClient, captures, highQuality, noRescale, autoBox)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                notifyResult(ActionResult(ApiAction.Aligning, false, null, e))
            }
        }
    }

    /** Resumes an alignment whose task id was kept for the session. */
    suspend fun alignStep(taskId: String) {
        try {
            waitForTask(taskId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            notifyResult(ActionResult(ApiAction.Aligning, false, null, e))
        } finally {
            prefs.edit().remove("$sessionId:align").apply()
        }
    }

    // ---- session jobs started with the session

    /** Uploads the report templates the CPU instance exports with. */
    suspend fun uploadMetaData(metaData: MetaData) {
        TemplateUploadCoroutine(this, metaData, 0).run()
        TemplateUploadCoroutine(this, metaData, 1).run()
    }

    /** Hands the assets the service generated while disconnected to the downloads waiting for them. */
    suspend fun watchMetaData(metaData: MetaData) {
        val assets = SyncGeneratedAssetsRequest().send(channel()).assets
        for (asset in assets) {
            dispatch("downloadableAsset", JSONObject(gson.toJson(asset)))
        }
    }

    /** Asks the ready instances for their status every 5 s; one silent for 10 s is reported not ready. */
    suspend fun watchConnection() {
        val now = System.currentTimeMillis()
        targetStates.keys.forEach { lastSeen[it] = now }
        while (true) {
            delay(5.seconds)
            for ((target, isReady) in targetStates) {
                if (!isReady) continue
                try {
                    sendMessage<RcMessageStatusResponse>(target, RcMessageStatusRequest(), false)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if ((lastSeen[target] ?: 0L) + 10000L <= System.currentTimeMillis()) {
                        targetStates[target] = false
                        notifyResult(ActionResult(ApiAction.RcInstanceReady, false, target.name, e))
                    }
                }
            }
        }
    }

    // ---- messages the service sends unasked

    /** Waits for the first message under [label] that [matches] accepts. */
    suspend fun awaitMessage(label: String, matches: (JSONObject) -> Boolean): JSONObject {
        val state = channel()
        val result = CompletableDeferred<JSONObject>()
        // The handler stays listed while it returns true.
        val listener: (Any?) -> Boolean = { value ->
            val json = value as JSONObject
            if (!result.isCompleted && matches(json)) {
                result.complete(json)
                false
            } else !result.isCompleted
        }
        val entry = Pair(label, listener)
        synchronized(state.pendingMessages) { state.pendingMessages.add(entry) }
        try {
            return result.await()
        } finally {
            synchronized(state.pendingMessages) { state.pendingMessages.remove(entry) }
        }
    }

    private fun dispatch(label: String, value: JSONObject) {
        val state = sessionState ?: return
        @Suppress("UNCHECKED_CAST")
        synchronized(state.pendingMessages) {
            state.pendingMessages.removeAll { (it as Pair<*, *>).first == label && !((it.second as (Any?) -> Boolean)(value)) }
        }
    }

    // ---- uploads

    /** Uploads bytes as a blob; the result names [remotePath] and the blob. */
    suspend fun uploadBlob(content: ByteArray, remotePath: String): ApiFile =
        upload({ ByteArrayInputStream(content) }, md5(content), content.size.toLong(), remotePath, null)

    /** Uploads a file as a blob, with its MD5 when [checksum] is set. */
    suspend fun uploadFile(file: File, remotePath: String, checksum: Boolean, progress: ((Float) -> Unit)?): ApiFile {
        val hash = if (checksum) withContext(Dispatchers.IO) { md5(file) } else ""
        return upload({ FileInputStream(file) }, hash, file.length(), remotePath, progress)
    }

    private suspend fun upload(source: () -> InputStream, md5: String, size: Long, remotePath: String, progress: ((Float) -> Unit)?): ApiFile {
        val contentType = URLConnection.guessContentTypeFromName(remotePath.substringAfterLast('\\')) ?: "application/octet-stream"
        val blob = CreateBlobRequest(BlobInfo(null, contentType, md5, size)).send(channel(), timeout)
        val http = sk.turn.http.Http(blob.uploadUrl, "PUT")
        http.addHeader("Content-Length", size.toString())
        // Steps: the transfer, then its end and the check of the answer.
        coroutineScope { uploadFileStream(http, blob, source, ProgressTracker(intArrayOf(8, 1, 1)) { progress?.invoke(it) }, remotePath) }
        return ApiFile(remotePath, blob.blobInfo.blobId ?: "", md5, size)
    }

    /** Submits an uploaded blob as the asset of its path, with [metaData] telling who uses it. */
    suspend fun attachMetaData(file: ApiFile, metaData: MetaData, progress: CombinedApiProgress?): String {
        val info = AssetInfo(BlobInfo(file.id, "application/octet-stream", file.hash, file.length), file.name, metaData)
        return SubmitAssetRequest(info).send(channel(), timeout).assetId
    }

    /** Submits an asset and waits until [target] reports it has it. */
    suspend fun registerFile(target: RcTarget, file: ApiFile, metaData: MetaData, progress: ((Float) -> Unit)?) =
        runUcsSession(this, { progress?.invoke(it) }, file, metaData, target)

    /** Waits until [target] reports it has fetched the asset of [file]. */
    suspend fun runOnRenderThread(target: RcTarget, file: ApiFile) {
        withTimeout(timeout) {
            awaitMessage("assetDownloaded") {
                val event = gson.fromJson(it.toString(), AssetDownloaded::class.java)
                event.assetInfo.blobInfo.blobId == file.id && event.requesterId == target.getApiName()
            }
        }
        lastSeen[target] = System.currentTimeMillis()
    }

    suspend fun uploadTemplate(name: String, content: ByteArray?, metaData: MetaData) {
        val file = uploadBlob(requireNotNull(content) { "Template $name is not loaded" }, "outputs\\$name")
        attachMetaData(file, metaData, null)
    }

    suspend fun uploadXmpData(files: CaptureFiles, progress: CombinedApiProgress): ApiFile =
        uploadFile(files.xmp, "data\\${files.xmp.name}", true) { progress.reportProgress(1, it) }

    suspend fun uploadMask(file: File, progress: CombinedApiProgress): ApiFile =
        uploadFile(file, "data\\${file.name}", true) { progress.reportProgress(2, it) }

    /** Captures this session already holds; asking for them again changes nothing. */
    private val uploadedCaptures: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override fun setCaptureState(id: String, files: CaptureFiles, state: Boolean) {
        val scope = syncScope ?: return
        // Before the session is (re)joined nothing is sent; the sync sends the captures again
        // once SessionReady comes.
        if (!isReady) return
        if (id in uploadedCaptures) {
            notifyResult(ActionResult(ApiAction.UploadingCapture, true, id))
            return
        }
        scope.launch {
            notifyProgress(ProgressUpdate(ApiAction.UploadingCapture, 0f, id))
            val progress = CombinedApiProgress(ApiAction.UploadingCapture, intArrayOf(8, 1, 1, 1)) {
                notifyProgress(ProgressUpdate(it.action, it.progress, id))
            }
            uploadCapture(files, progress, state, id)
        }
    }

    suspend fun uploadCapture(
        files: CaptureFiles,
        progress: CombinedApiProgress,
        includeMl: Boolean,
        cookie: String
    ) {
        try {
            // If any upload or attach fails, the others are cancelled and the catch below reports
            // failure with the same cookie.
            coroutineScope {
                val registeredFile: ApiFile
                val mainUrl: ApiFile
                val xmpUrl: ApiFile?
                // File uploads are serialized through the session's lock
                mutex.withLock {
                    // The metadata and mask uploads run alongside the main file upload. Both are
                    // awaited inside the lock, so all three finish before it is released.
                    val mainUrlAsync = async { uploadXmpData(files, progress) }
                    val xmpUrlAsync =
                        files.mask?.let { async { uploadMask(it, progress) } }

                    registeredFile = uploadFile(
                        files.image,
                        "data\\${files.image.name}",
                        true
                    ) { progress.reportProgress(0, it) }

                    mainUrl = mainUrlAsync.await()
                    xmpUrl = xmpUrlAsync?.await()
                }

                // All three metadata objects share this one mutable set. ML is added only when
                // includeMl is true.
                val views = EnumSet.of(Tag.Cpu, Tag.Mesher, Tag.Finalizer)
                if (includeMl) views.add(Tag.ML)
                val xmpMetaData = MetaData(views, "captureXmpData")
                val maskMetaData = MetaData(views, "captureMainMask")
                val mainImageMetadata = MetaData(views, "captureMainImage")
                // Metadata attachment runs at the same time as the main image registration, not
                // after it.
                val xmpReg =
                    async { attachMetaData(mainUrl, xmpMetaData, progress) }

                val maskReg = xmpUrl?.let {
                    async { attachMetaData(it, maskMetaData, progress) }
                }

                registerFile(
                    RcTarget.RCAPP_CPU,
                    registeredFile,
                    mainImageMetadata
                ) { progress.reportProgress(3, it) }

                xmpReg.await()
                maskReg?.await()
            }
            // This line is reached only after every upload, registration and attachment has
            // completed.
            uploadedCaptures += cookie
            notifyResult(ActionResult(ApiAction.UploadingCapture, true, cookie))
        } catch (e: Exception) {
            notifyResult(ActionResult(ApiAction.UploadingCapture, false, cookie, e))
        }
    }

    /** Removes deleted captures from the scene of the CPU instance. */
    override fun updateSettings(settings: Map<String, CaptureFiles>) {
        val scope = syncScope ?: return
        scope.launch {
            settings.keys.forEach { notifyProgress(ProgressUpdate(ApiAction.RemoveCapture, 0f, it)) }
            try {
                val images = settings.values.map { "data\\${it.image.name}" }
                val task = runRc(RcTarget.RCAPP_CPU, arrayOf(
                    *images.map { RcCommand(RcCommand.Cmd.selectImage, arrayOf(it)) }.toTypedArray(),
                    RcCommand(RcCommand.Cmd.editInputSelection, arrayOf("remove")),
                ))
                if (task != null) TaskWaiter.awaitTask(channel(), RcTarget.RCAPP_CPU, task)
                settings.keys.forEach { notifyResult(ActionResult(ApiAction.RemoveCapture, true, it)) }
            } catch (e: Exception) {
                settings.keys.forEach { notifyResult(ActionResult(ApiAction.RemoveCapture, false, it, e)) }
            }
        }
    }

    /** The files of the session, as the service lists them. */
    override suspend fun getSettings(): List<ApiFile> {
        val id = sessionId ?: return emptyList()
        return api.listAssets(id)
    }

    // ---- downloads

    /** Waits for the service to offer the asset at [assetPath] for download. */
    suspend fun getDownloadableAsset(assetPath: String): DownloadableAsset {
        val json = awaitMessage("downloadableAsset") { it.optJSONObject("assetInfo")?.optString("assetPath") == assetPath }
        return gson.fromJson(json.toString(), DownloadableAsset::class.java)
    }

    /** Asks [target] for the output at [assetPath] and downloads it into [file]; returns its size. */
    suspend fun requestDownload(target: RcTarget, assetPath: String, outputType: String, file: File, progress: ((Float) -> Unit)?): Long = coroutineScope {
        val asset = async(start = CoroutineStart.UNDISPATCHED) { getDownloadableAsset(assetPath) }
        sendMessage<RcMessageDownloadResponse>(target, RcMessageDownloadRequest(assetPath, RcDownloadTags(EnumSet.noneOf(Tag::class.java), outputType)), true)
        downloadFile(withTimeout(timeout) { asset.await() }, file, progress)
    }

    /** Downloads an offered asset into [file], checking its size and MD5. */
    suspend fun downloadFile(asset: DownloadableAsset, file: File, progress: ((Float) -> Unit)?): Long {
        // Steps 2 and 3 of the tracker are the answer and the transfer.
        val tracker = ProgressTracker(intArrayOf(0, 0, 1, 9)) { progress?.invoke(it) }
        return downloadFile(sk.turn.http.Http(asset.downloadUrl, "GET"), asset.assetInfo.assetPath, tracker, file, asset, Ref.BooleanRef())
    }

    /** Downloads the alignment outputs: point cloud, cameras and, when given, the automatic box. */
    suspend fun downloadSceneData(pointCloud: File, cameras: File, autoBox: File?) = coroutineScope {
        downloadSceneData(autoBox, this@ProjectApiClient, pointCloud, null, cameras)
    }

    /** Downloads the CPU instance's output named like [file] (pcd.bin, sfm.txt, autoBox.rcbox) into it. */
    suspend fun downloadFile(file: File, progress: ((Float) -> Unit)?): Long {
        val outputType = when (file.name) {
            "pcd.bin" -> "previewPointCloud"
            "sfm.txt" -> "cameras"
            else -> "boundingBox"
        }
        return requestDownload(RcTarget.RCAPP_CPU, "outputs\\${file.name}", outputType, file, progress)
    }

    override suspend fun exportProject(projectFile: File, modelFile: File?, imagesDir: File): Any {
        requestDownload(RcTarget.RCAPP_CPU, "outputs\\align.rcalign", "alignmentComponent", projectFile, null)
        if (modelFile != null) requestDownload(RcTarget.RCAPP_CPU, "outputs\\finalized.zip", "model", modelFile, null)
        imagesDir.mkdirs()
        for (file in getSettings().filter { it.name.startsWith("data") }) {
            api.downloadAsset(file, File(imagesDir, File(file.name).name), null)
        }
        return Unit
    }

    // ---- finalisation

    override suspend fun startReconstruction(
        captures: List<CaptureFiles>,
        params: FinalisationParams2,
        boundingBox: BoundingBox?,
        arMode: Boolean,
        mosaicingTexturing: Boolean,
        highQuality: Boolean
    ): Boolean {
        val boxPath = "data\\manualBox.rcbox"
        coroutineScope { AssetUploadCoroutine(boundingBox, null, this@ProjectApiClient, boxPath, params).run(this) }
        val commands = listOfNotNull(
            *captures.map { RcCommand(RcCommand.Cmd.add, arrayOf("data\\${it.image.name}")) }.toTypedArray(),
            *captures.mapNotNull { it.mask }.map { RcCommand(RcCommand.Cmd.add, arrayOf("data\\${it.name}")) }.toTypedArray(),
            RcCommand(RcCommand.Cmd.set, arrayOf("\"sfmFeatureDetectionQuality=${if (highQuality) "High" else "Normal"}\"")),
            RcCommand(RcCommand.Cmd.align, weight = 10f),
            RcCommand(RcCommand.Cmd.selectMaximalComponent),
            if (arMode) RcCommand(RcCommand.Cmd.setCamerasGravityDirection) else null,
            if (boundingBox != null) RcCommand(RcCommand.Cmd.setReconstructionRegion, arrayOf(boxPath)) else RcCommand(RcCommand.Cmd.setReconstructionRegionAuto),
            RcCommand(params.calculateModelCommand, params.calculateModelParameters, 50f),
            RcCommand(RcCommand.Cmd.simplifyEx, arrayOf("outputs\\${params.simplifyTemplateFilename}"), 5f),
            RcCommand(RcCommand.Cmd.smooth, arrayOf("outputs\\finalSmooth-ddd5a26071156943cad5abfebd92d341.xml"), 5f),
            RcCommand(RcCommand.Cmd.set, arrayOf("\"TextureMaxResolution=${params.maxTextureResolution}\"")),
            RcCommand(RcCommand.Cmd.calculateTexture, arrayOf(if (mosaicingTexturing) "mosaicing" else "default"), 20f),
            RcCommand(RcCommand.Cmd.reprojectTexture, arrayOf("outputs\\finalReproject-c419705d45678ce844ac2356dd9806aa.xml"), 5f),
            RcCommand(RcCommand.Cmd.exportModelToZip, arrayOf("outputs\\finalized.zip"), 5f),
            RcCommand(RcCommand.Cmd.exportReport, arrayOf("outputs\\pcd.bin", "outputs\\pcdbin-v1.tpl")),
            RcCommand(RcCommand.Cmd.exportReport, arrayOf("outputs\\sfm.txt", "outputs\\sfm-v2.tpl")),
            RcCommand(RcCommand.Cmd.exportReconstructionRegion, arrayOf("outputs\\autoBox.rcbox")),
        )
        FinalizeRequest<RcCommandsPayloadResponse>(RcCommandsPayloadRequest(commands)).send(channel(), timeout)
        return true
    }

    companion object {
        const val TAG = "UcsProjectApi"

        /** How long a request waits for its answer. */
        val timeout = 1.minutes

        private val gson = Gson()

        private fun md5(data: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }

        private fun md5(file: File): String {
            val digest = MessageDigest.getInstance("MD5")
            file.forEachBlock { buffer, read -> digest.update(buffer, 0, read) }
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
