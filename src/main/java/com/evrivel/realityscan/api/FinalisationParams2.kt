/*
 * Holds the settings for model finalisation: a model command with its argument array, a simplify
 * template name and its bytes, and a texture resolution cap. Two fields are arrays, so equals,
 * hashCode and toString are written by hand to compare, hash and print array contents instead of
 * references.
 */
package com.evrivel.realityscan.api

/**
 * [calculateModelParameters] - Parameters for [calculateModelCommand].
 *
 * [simplifyTemplateFilename] - Filename of the template to use when simplifying a reconstruction.
 *
 * [maxTextureResolution] - Maximum texture resolution.
 */
class FinalisationParams2(
    val calculateModelParameters: Array<String>,
    val calculateModelCommand: RcCommand.Cmd,
    val simplifyTemplateFilename: String,
    val simplifyTemplate: ByteArray,
    val maxTextureResolution: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FinalisationParams2) return false

        // contentEquals compares elements, so instances built from separate arrays with equal
        // contents are equal.
        if (!calculateModelParameters.contentEquals(other.calculateModelParameters)) return false
        if (calculateModelCommand != other.calculateModelCommand) return false
        if (simplifyTemplateFilename != other.simplifyTemplateFilename) return false
        if (!simplifyTemplate.contentEquals(other.simplifyTemplate)) return false
        if (maxTextureResolution != other.maxTextureResolution) return false

        return true
    }

    /**
     * Combines the field hashes in the same order as equals with the multiplier 31, using content
     * hashes for arrays so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = calculateModelParameters.contentHashCode()
        result = 31 * result + calculateModelCommand.hashCode()
        result = 31 * result + simplifyTemplateFilename.hashCode()
        result = 31 * result + simplifyTemplate.contentHashCode()
        result = 31 * result + maxTextureResolution.hashCode()
        return result
    }

    override fun toString(): String {
        // simplifyTemplate is printed byte by byte, so this string grows with the template size.
        return "FinalisationParams(calculateModelParameters=${calculateModelParameters.contentToString()}, calculateModelCommand=$calculateModelCommand, simplifyTemplateFilename=$simplifyTemplateFilename, simplifyTemplate=${simplifyTemplate.contentToString()}, maxTextureResolution=$maxTextureResolution)"
    }
}
