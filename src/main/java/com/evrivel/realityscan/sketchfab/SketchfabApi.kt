/*
 * Wraps the Sketchfab v3 models endpoints with a bearer token. publishModel builds a multipart
 * form and POSTs it, then GETs the created model and returns its viewer URL. uploadModelFile PUTs
 * a new file onto an existing model. Both go through sendRequest, which runs the blocking HTTP
 * call on the IO dispatcher. It turns any non-2xx status into an ApiException.
 */
package com.evrivel.realityscan.sketchfab

import android.util.Log
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.PublishParams
import app.capture2.ServiceHolder
import app.net.ServerSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import progress.FloatProgressSplitter

class SketchfabApi(private val accessToken: String)
{
    suspend fun publishModel(params: PublishParams,
                             file: File,
                             callback: ((Float) -> Unit)?): String
    {
        // Upload takes 95% of the progress, fetching the created model the remaining 5%
        val splitter = callback?.let { FloatProgressSplitter(intArrayOf(95, 5), it) }

        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            addFormDataPart("name", params.name)
            addFormDataPart("private", params.private)
            addFormDataPart("isInspectable", params.isInspectable)
            addFormDataPart("license", params.license)
            addFormDataPart("tags", params.tags)
            addFormDataPart("categories", params.categories)
            addFormDataPart("isPublished", params.isPublished)
            addFormDataPart("description", params.description)
            addFormDataPart("source", params.source)
            // Model options are sent as a JSON string form field that sets shadeless shading.
            val options = ServiceHolder.gson.toJson(ModelOptions(Shading.shadeless))
            addFormDataPart("options", options)
            addFormDataPart("modelFile",
                            file.name,
                            ModelFileBody(contentTypeOctetStream,
                                          file,
                                          splitter?.let { s -> { progress: Float -> s.setStepProgress(0, progress) } }))
        }.build()
        // Only the uid of the POST response is used. The returned URL comes from the model fetched
        // by the following GET.
        val created = sendRequest("POST", SKETCHFAB_API_MODELS, SketchfabModel::class, body)
            as SketchfabModel
        val model = sendRequest("GET", "$SKETCHFAB_API_MODELS/${created.uid}", SketchfabModel::class, null)
            as SketchfabModel
        // Step 1 jumps straight to complete once the GET returns, so overall progress goes from
        // 0.95 to 1.0.
        splitter?.setStepProgress(1, 1.0f)
        return model.viewerUrl ?: throw IllegalStateException("viewerUrl is null")
    }

    /**
     * Passing Unit::class skips body parsing and returns Unit. Any other class is parsed from the
     * JSON body with Gson. A null requestBody suits GET.
     */
    suspend fun sendRequest(method: String,
                                    url: String,
                                    responseType: KClass<*>,
                                    requestBody: MultipartBody?): Any
    {
        val request = Request.Builder()
            .url(ServerSettings.url(url))
            .addHeader("Authorization", "Bearer $accessToken")
            .method(method, requestBody)
            .build()
        val call = ServiceHolder.httpClient.newCall(request)
        // call.execute blocks, so it runs on the IO dispatcher, and use closes the response
        // whether parsing succeeds or throws.
        return withContext(Dispatchers.IO) {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    // This throws, so an unsuccessful response never reaches parsing.
                    throwApiError("HTTP:${response.code}", "$method $url")
                }
                if (responseType == Unit::class) Unit else parseBody(response, responseType)
            }
        }
    }

    suspend fun uploadModelFile(modelUid: String, file: File, listener: (Float) -> Unit)
    {
        // Reports 0 before the request is built, so the caller sees progress start even before the
        // first chunk is written.
        listener.invoke(0F)
        val url = "$SKETCHFAB_API_MODELS/$modelUid"
        val boundary = UUID.randomUUID().toString()
        val body = MultipartBody.Builder(boundary).setType(MultipartBody.FORM).apply {
            addFormDataPart("modelFile", file.name, ModelFileBody(contentTypeOctetStream, file, listener))
        }.build()

        sendRequest("PUT", url, Unit::class, body)
    }

    /**
     * The non-null assertion throws if the response has no body. Both the body and its reader are
     * closed after Gson reads the JSON into responseType.
     */
    private fun parseBody(res: Response, responseType: KClass<*>): Any =
        res.body!!.use {
            it.charStream().use { reader ->
                ServiceHolder.gson.fromJson(reader, TypeToken.get(responseType.java))
            }
        }

    /**
     * Logs the error, reports it to Crashlytics when the type starts with "HTTP:", and always
     * throws. The Nothing return type lets callers use it as an expression that never completes.
     */
    private fun throwApiError(type: String, msg: String, what: Exception? = null): Nothing {
        Log.e("SketchfabApi", "$type: $msg", what)
        val ex = ApiException(type, msg, what, true)
        if (type.startsWith("HTTP:")) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        throw ex
    }

    companion object
    {
        private const val SKETCHFAB_API_MODELS = "https://api.sketchfab.com/v3/models"

        private val contentTypeOctetStream = "application/octet-stream".toMediaType()
    }
}
