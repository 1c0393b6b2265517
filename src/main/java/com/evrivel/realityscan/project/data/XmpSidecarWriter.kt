package com.evrivel.realityscan.project.data

import app.camera4.CameraCalibration
import geometry.FloatMatrix
import java.io.File

/**
 * Writes the XMP sidecar `<captureId>.xmp` of a capture in [directory]: its pose and intrinsics, in the axes and
 * namespace that [XmpSidecarParser] reads back. (Moved here from UcsTaskCoroutine case 1.)
 */
fun writeXmpSidecar(directory: File, captureId: String, params: CameraCalibration) {
    val xmpFile = File(directory, "$captureId.xmp")
    val intrinsic = params.principalPoint
    val lensDistortions = params.distortion

    // Swaps axes and negates the old z; position (1, 2, 3) is written as 1 -3 2.
    val translation = params.position?.let {
        floatArrayOf(it.x, -it.z, it.y)
    }
    // Remaps the rotation into the same axis convention as the position; the order and
    // signs here must stay in step with the translation.
    val rotationMatrix = params.rotation?.let {
        val contentMatrix = FloatMatrix()
        it.toMatrix(contentMatrix)
        val cm = contentMatrix.data
        floatArrayOf(
            cm[0], -cm[2], cm[1],
            -cm[4], cm[6], -cm[5],
            -cm[8], cm[10], -cm[9],
        )
    }
    // Keeps x and negates y and z; gravity (1, 2, 3) is written as 1 -2 -3.
    val accelerator = params.gravity?.let {
        floatArrayOf(it.x, -it.y, -it.z)
    }

    // Brown distortion is used only for exactly six coefficients with at least one
    // nonzero. Anything else, including null or all zeros, falls back to perspective with
    // six zeros.
    val hasNonTrivialDistortion = lensDistortions?.size == 6 &&
        lensDistortions.any { it != 0.0f }

    // FocalLength35mm is focalLength times 36, so 1.2 becomes 43.2. Attributes with null
    // inputs leave blank lines, which are dropped below.
    val content = """<x:xmpmeta xmlns:x="adobe:ns:meta/">
         |  <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
         |    <rdf:Description xmlns:xcr="${XmpSidecarParser.XCR_URI}"
         |      xcr:Version="3"
         |      xcr:Skew="${params.skew ?: 0.0f}"
         |      xcr:AspectRatio="1"
         |      ${params.focalLength?.let { "xcr:FocalLength35mm=\"${it * 36}\"" } ?: ""}
         |      ${intrinsic?.let { "xcr:PrincipalPointU=\"${it.first}\"" } ?: ""}
         |      ${intrinsic?.let { "xcr:PrincipalPointV=\"${it.second}\"" } ?: ""}
         |      xcr:DistortionModel="${
        if (hasNonTrivialDistortion) "brown3" else "perspective"
    }"
         |      xcr:DistortionCoeficients="${
        if (hasNonTrivialDistortion) lensDistortions!!.joinToString(" ")
        else "0 0 0 0 0 0"
    }"
         |      xcr:PosePrior="initial"
         |      xcr:DistortionPrior="initial"
         |      xcr:CalibrationPrior="initial"
         |      xcr:Coordinates="absolute"
         |    >
         |      ${rotationMatrix?.let { "<xcr:Rotation>${it.joinToString(" ")}</xcr:Rotation>" } ?: ""}
         |      ${translation?.let { "<xcr:Position>${it.joinToString(" ")}</xcr:Position>" } ?: ""}
         |      ${accelerator?.let { "<xcr:Gravity>${it.joinToString(" ")}</xcr:Gravity>" } ?: ""}
         |    </rdf:Description>
         |  </rdf:RDF>
         |</x:xmpmeta>""".trimMargin()
    // Drop the lines left empty by absent optional attributes
    xmpFile.writeText(content.lineSequence().filter { it.isNotBlank() }.joinToString("\n"))
}
