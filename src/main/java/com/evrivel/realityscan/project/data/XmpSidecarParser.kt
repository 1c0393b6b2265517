/*
 * Parses an XMP sidecar with a DOM parser and builds a CameraCalibration from the xcr attributes
 * and child elements of its first rdf:Description. When the whole file can't be parsed, the error
 * is logged and the result is null. A missing or malformed value only makes its own field null.
 * Position, rotation and gravity have their components swapped and negated.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import app.collect.directionVector
import app.collect.vector3
import app.camera4.CameraCalibration
import com.google.android.gms.internal.mlkit_vision_face_bundled.r0_2
import geometry.FloatMatrix
import java.io.File
import java.io.IOException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.SAXException

/**
 * Reads the camera calibration stored in the XMP file of a [Capture].
 */
class XmpSidecarParser(private val capture: Capture) {

    private val rdfUri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"
    private val xcrUri = XCR_URI

    suspend operator fun invoke(): CameraCalibration? {
        val xmp = capture.xmpFile
        return parse(xmp)
    }

    private fun parse(xmp: File): CameraCalibration? {
        // Namespace awareness is needed because every lookup below matches elements and attributes
        // by namespace URI and local name.
        val document = try {
            DocumentBuilderFactory.newInstance()
                .apply { isNamespaceAware = true }
                .newDocumentBuilder()
                .parse(xmp)
        } catch (t: ParserConfigurationException) {
            Log.e("XmpMeta", "Failed to configure XML parser", t)
            return null
        } catch (t: IOException) {
            Log.e("XmpMeta", "Failed to read XML file: $xmp", t)
            return null
        } catch (t: SAXException) {
            // For malformed XML the raw text is logged to help diagnosis. If reading that text
            // also fails, the error is attached to the parse exception as suppressed, and N/A is
            // logged instead.
            val contents = runCatching {
                xmp.readText()
            }.also { result -> result.exceptionOrNull()?.let { t.addSuppressed(it) } }
                .getOrNull() ?: "N/A"
            Log.e("XmpMeta", "Failed to parse XML file: $xmp, contents: $contents", t)
            return null
        }
        // Only the first rdf:Description is used. A document without one gives null, not an empty
        // calibration.
        val rdf = document.documentElement
            .getElementsByTagNameNS(rdfUri, "Description")
            .item(0) ?: return null

        fun Node.attr(name: String) =
            attributes?.getNamedItemNS(xcrUri, name)?.nodeValue
        // Splits on single spaces and keeps the result only when there are exactly count tokens.
        // Tokens that don't parse are dropped, so the size checks further down reject those
        // arrays.
        fun String?.values(count: Int) = this
            ?.split(" ")
            ?.takeIf { it.size == count }
            ?.mapNotNull { s -> s.toFloatOrNull() }
            ?.toFloatArray()

        // The 35 mm equivalent focal length is divided by 36. For example, 72 becomes 2.0.
        val focalLength = rdf.attr("FocalLength35mm")?.toFloatOrNull()?.div(36)
        val principalPointU = rdf.attr("PrincipalPointU")?.toFloatOrNull()
        val principalPointV = rdf.attr("PrincipalPointV")?.toFloatOrNull()
        // This is null when no value parses or every parsed value is zero, so "0 0 0" gives null.
        // Unlike values(), it accepts any count.
        val distortion = rdf.attr("DistortionCoeficients")
            ?.split(" ")
            ?.mapNotNull { s -> s.toFloatOrNull() }
            ?.takeIf { it.any { v -> v != 0f } }
            ?.toFloatArray()
        val skew = rdf.attr("Skew")?.toFloatOrNull()
        var xyzFloats: FloatArray? = null
        var gravityFloats: FloatArray? = null
        var rotationFloats: FloatArray? = null
        val childNodes = rdf.childNodes
        // If an element appears more than once, the last one wins.
        for (i in 0 until childNodes.length) {
            val c = childNodes.item(i)
            when {
                c.namespaceURI == xcrUri && c.localName == "Rotation" -> {
                    rotationFloats = c.textContent.values(9)
                }
                c.namespaceURI == xcrUri && c.localName == "Position" -> {
                    xyzFloats = c.textContent.values(3)
                }
                c.namespaceURI == xcrUri && c.localName == "Gravity" -> {
                    gravityFloats = c.textContent.values(3)
                }
            }
        }
        // (x, y, z) is stored as (x, z, -y), so (1, 2, 3) becomes (1, 3, -2).
        val rsPosition = xyzFloats
            ?.takeIf { it.size == 3 }
            ?.let { r -> vector3(r[0], r[2], -r[1]) }

        // Extracting the rotation matrix
        val rotation44 = rotationFloats
            ?.takeIf { it.size == 9 }
            ?.let { r ->
                floatArrayOf(
                    r[0], r[2], -r[1], 0f,
                    -r[3], -r[5], r[4], 0f,
                    -r[6], -r[8], r[7], 0f,
                    0f, 0f, 0f, 1f
                )
            }
            ?.let { r0_2.a(FloatMatrix(it, 0)) }

        // Extracting the gravity direction
        val gravityRS = gravityFloats
            ?.takeIf { it.size == 3 }
            ?.let { r -> directionVector(r[0], -r[1], -r[2]) }

        return CameraCalibration(
            position = rsPosition,
            rotation = rotation44,
            gravity = gravityRS,
            focalLength = focalLength,
            principalPoint = run {
                // The principal point is set only when both U and V parsed. If only one is
                // present, the result is null.
                val pointU = principalPointU
                val pointV = principalPointV
                if (pointU != null && pointV != null) {
                    pointU to pointV
                } else null
            },
            skew = skew,
            distortion = distortion
        )
    }

    companion object {
        /** The namespace of the xcr attributes and elements (the writer uses it too). */
        const val XCR_URI = "http://www.capturingreality.com/ns/xcr/1.1#"
    }
}
