/*
 * Models one remote control command as an enum name, a string argument array that defaults to
 * empty, and a float weight that defaults to zero.
 */
package com.evrivel.realityscan.api

/**
 * Represents a RealityScan remote control API specific command.
 */
class RcCommand(val name: Cmd, val args: Array<String> = emptyArray(), val weight : Float = 0f) {

    /**
     * Entries use lowercase camel case, so the enum naming-style inspection is suppressed.
     */
    @Suppress("EnumEntryName")
    enum class Cmd {
        add,
        align,
        calculateHighModel,
        calculateNormalModel,
        calculateTexture,
        deleteAllComponents,
        editInputSelection,
        ensureReconstructionRegion,
        exportModelToZip,
        exportReconstructionRegion,
        exportReport,
        exportSelectedComponentFile,
        importComponent,
        newScene,
        rcSidecarUpload,
        realityScanRescaleScene,
        realityScanCropBox,
        realityScanFilterClutter,
        renameSelectedModel,
        reprojectTexture,
        selectImage,
        selectMaximalComponent,
        selectModel,
        set,
        setCamerasGravityDirection,
        setGroundPlaneFromReconstructionRegion,
        setReconstructionRegion,
        setReconstructionRegionAuto,
        simplifyEx,
        smooth,
        /**
         * The semicolon ends the entry list, leaving room for members after it.
         */
        ;
    }
}
