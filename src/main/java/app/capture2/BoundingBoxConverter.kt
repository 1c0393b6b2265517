/*
 * Converts a box-shaped reconstruction region between an XML file and a BoundingBox, swapping the
 * file's second and third axes and flipping some signs on the way. Reading pulls size, centre and
 * yaw-pitch-roll text from the DOM, splits each into three numbers and remaps them; writing fills
 * a fixed XML template using the inverse mapping for centre and size.
 */
package app.capture2

import android.util.Log
import com.evrivel.realityscan.model.BoundingBox
import geometry.EulerAngles
import app.collect.directionVector
import app.collect.vector3
import geometry.Vector
import java.io.File
import java.io.IOException
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.xml.sax.SAXException

object BoundingBoxConverter {
    /**
     * Returns null when the file cannot be read or parsed, has no root element, or lacks
     * three-part size, centre and rotation values; parser errors are logged, not thrown.
     */
    @JvmStatic
    fun readBoundingBox(file: File): BoundingBox? {
        var document: Document? = null
        try {
            val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            document = builder.parse(file)
        } catch (e: ParserConfigurationException) {
            Log.e(TAG, "Failed to configure XML parser", e)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to read XML file: $file", e)
        } catch (e: SAXException) {
            // Re-reads the raw text only to put it in the log; if that read also fails, its
            // exception is attached as suppressed to the parse error.
            val contents = file.runCatching {
                readText()
            }
            if (contents.isFailure) {
                e.addSuppressed(contents.exceptionOrNull())
            }
            val s = if (contents.isFailure) "N/A" else contents.getOrNull()
            Log.e(TAG, "Failed to parse XML file: $file, contents: $s", e)
        }

        if (document == null) {
            return null
        }
        val documentElem = document.documentElement ?: return null

        val shape: BoundingBox.Shape = BoundingBox.Shape.Box
        var center: Vector? = null
        var size: Vector? = null
        var rotation: EulerAngles? = null

        run {
            // Get bounding box size
            val widthHeightDepth = documentElem.getElementsByTagName("widthHeightDepth").item(0)?.textContent
                    ?: documentElem.getAttribute("widthHeightDepth")
            // Size comes from a widthHeightDepth child element, else a root attribute of that
            // name; splitting is on single spaces, so doubled spaces add empty tokens and fail the
            // three-part check below.
            val sideLenStrs = widthHeightDepth?.split(" ") ?: return null

            // Get center coordinates
            val centreElement = documentElem.getElementsByTagName("centre").item(0)?.textContent
                    ?: documentElem.getElementsByTagName("CentreEuclid").item(0)
                            ?.attributes?.getNamedItem("centre")?.nodeValue
            val centerStrs = centreElement?.split(" ") ?: return null

            // Get rotation angles
            val yawPitchRoll = documentElem.getAttribute("yawPitchRoll")
            val rotationAngles = yawPitchRoll?.split(" ") ?: return null

            val valid = rotationAngles.size == 3 && sideLenStrs.size == 3 && centerStrs.size == 3
            // Leaving the block early keeps all three values null, so the method returns null
            // below.
            if (!valid) return@run;

            // File axes (a, b, c) map to (a, c, -b) for the centre and (a, c, b) for the size:
            // centre text 1 2 3 gives (1, 3, -2), size 4 5 6 gives (4, 6, 5).
            center = vector3(centerStrs[0].toFloat(), centerStrs[2].toFloat(), -centerStrs[1].toFloat())
            size = directionVector(sideLenStrs[0].toFloat(), sideLenStrs[2].toFloat(), sideLenStrs[1].toFloat())
            rotation = EulerAngles(-rotationAngles[1].toFloat(), -rotationAngles[2].toFloat(), rotationAngles[0].toFloat())
        }

        if (center == null || size == null || rotation == null) return null
        // The vars are captured by the run lambda, which blocks smart casts, so !! is still
        // required after the null check.
        return BoundingBox(shape, center!!, size!!, rotation!!)
    }

    @JvmStatic
    fun toXmlBytes(boundingBox: BoundingBox): ByteArray {
        // Rotation is written as roll, negated pitch, negated yaw with three decimals; Locale.ROOT
        // keeps a dot as the decimal separator on any device locale.
        val yawPitchRollStr = String.format(Locale.ROOT, "%.3f %.3f %.3f",
                boundingBox.rotation.roll, -boundingBox.rotation.pitch, -boundingBox.rotation.yaw)

        val xmlStr = """
                 |<ReconstructionRegion globalCoordinateSystem="+proj=geocent +ellps=WGS84 +no_defs" globalCoordinateSystemWkt="" globalCoordinateSystemName="local:1 - Euclidean" isGeoreferenced="0" isLatLon="0" yawPitchRoll="$yawPitchRollStr">
                 |    <Header magic="5395016" version="2"/>
                 |    <widthHeightDepth>${boundingBox.size.x} ${boundingBox.size.z} ${boundingBox.size.y}</widthHeightDepth>
                 |    <CentreEuclid>
                 |        <centre>${boundingBox.center.x} ${-boundingBox.center.z} ${boundingBox.center.y}</centre>
                 |    </CentreEuclid>
                 |</ReconstructionRegion>""".trimMargin()
        // Centre and size lines undo the read mapping, so a centre of (1, 3, -2) is written back
        // as 1 2 3; toByteArray encodes as UTF-8.
        return xmlStr.toByteArray()
    }

    private const val TAG = "BoundingBoxConverter"
}
