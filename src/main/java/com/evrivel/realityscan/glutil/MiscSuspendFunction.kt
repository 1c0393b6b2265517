/*
 * Small stateless suspend helpers: each one works only on its arguments and the objects they
 * reach. They copy bitmap pixels into a direct buffer, hash bytes to hex, write the API tokens to
 * content URIs, fill a category adapter from a bundled asset and map an EXIF orientation to a
 * rotation angle.
 */
package com.evrivel.realityscan.glutil

import android.graphics.Bitmap
import android.media.Image
import app.camera5.FileImageResult
import app.camera5.ImageResult
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.api.functions.UcsClient
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.util.ImageWrapper
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wd_2
import exif.ExifInterfaceReader
import image.DecodedImage
import json.JsonParser
import onboarding.getApi
import photos.PhotoItem
import app.project.ui.CategoryListType
import app.work.AnalyticsTracker
import worker.TAG
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Objects

class MiscSuspendFunction {
    suspend fun bitmapToBuffer(renderBitmap: Bitmap): Buffer {
        // The buffer is sized by byteCount so the whole bitmap fits. The copy leaves the position
        // at the end, so without the rewind a reader would see no bytes.
        val renderBuffer = ByteBuffer.allocateDirect(renderBitmap.byteCount)
        renderBitmap.copyPixelsToBuffer(renderBuffer)
        renderBuffer.rewind()

        return renderBuffer
    }

    suspend fun md5Hex (input: ByteArray): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input)
        val bigInt = BigInteger(1, digest)
        // Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
        // starting with byte 0x0f gives 31 digits, and padStart restores 32.
        return bigInt.toString(16).padStart(32, '0')
    }

    suspend fun wrapImage(image: Image) = wd_2.a(ImageWrapper(image))

    suspend fun passThrough(image: DecodedImage): DecodedImage = image

    suspend fun writeTokens(activity: SettingsActivity): Unit? {
        // The file name follows isProd, which keeps prod and dev tokens apart. A null token is
        // written as zero bytes.
        val accessUri = l1_2.b(
            activity,
            if ((activity.getApi() as UcsClient).isProd) "prod-access.token" else "dev-access.token")
        if (accessUri != null) {
            activity.contentResolver.openOutputStream(accessUri)?.use {
                it.write(((activity.getApi() as UcsClient).accessToken ?: "").toByteArray())
            }
        }

        val refreshUri = l1_2.b(
            activity,
            if ((activity.getApi() as UcsClient).isProd) "prod-refresh.token" else "dev-refresh.token")
        // Returns null if the refresh URI or its stream is null. The result never shows whether
        // the access token was written.
        return if (refreshUri != null) {
            activity.contentResolver.openOutputStream(refreshUri)?.use {
                it.write(((activity.getApi() as UcsClient).refreshToken ?: "").toByteArray())
            }
        } else null
    }

    suspend fun loadCategories(activity: ProjectShareActivity) {
        activity.assets.open("categories.json").use { stream ->
            val categories = JsonParser().parse(InputStreamReader(stream), CategoryListType())
            // The !! throws if the parser yields null, and use still closes the asset stream.
            activity.categoryAdapter.setItems(categories!!)
        }
    }

    suspend fun logPhoto(photo: PhotoItem) {
        val tag = TAG
        val tracker = AnalyticsTracker.getInstance()
        Objects.toString(photo)
    }

    suspend fun exifRotation(fileImage: FileImageResult): Int {
        val exif = ExifInterfaceReader(fileImage.file)
        // EXIF orientations 3 and 4 map to 180, 6 and 7 to 90, and 5 and 8 to 270, so mirrored
        // values take their rotation part. All other values give 0.
        return when (exif.getAttributeInt(1, "Orientation")) {
            3, 4 -> 180
            5, 8 -> 270
            6, 7 -> 90
            else -> 0
        }
    }

    suspend fun wrapMetadata(result: ImageResult) = wd_2.a(result.image)
}
