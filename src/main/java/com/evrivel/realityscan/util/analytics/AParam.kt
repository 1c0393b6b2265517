package com.evrivel.realityscan.util.analytics

/** The analytics parameter types, as callers name them. */
object AParam {
    typealias CameraControlMode = com.evrivel.realityscan.util.analytics.CameraControlMode
    typealias CameraControlModeNoManual = com.evrivel.realityscan.util.analytics.CameraControlModeNoManual
    typealias CaptureMode = com.evrivel.realityscan.util.analytics.CaptureMode
    typealias CropShape = com.evrivel.realityscan.util.analytics.CropShape
    typealias DataUsage = com.evrivel.realityscan.util.analytics.DataUsage
    typealias DataUsagePromptAction = com.evrivel.realityscan.util.analytics.DataUsagePromptAction
    typealias ExitTutorialAction = com.evrivel.realityscan.util.analytics.ExitTutorialAction
    typealias ExpansionSetting = com.evrivel.realityscan.util.analytics.ExpansionSetting
    typealias ImageExportResult = com.evrivel.realityscan.util.analytics.ImageExportResult
    typealias MeshFiltering = com.evrivel.realityscan.util.analytics.MeshFiltering
    typealias MeshResolution = com.evrivel.realityscan.util.analytics.MeshResolution
    typealias OnOff = com.evrivel.realityscan.util.analytics.OnOff
    typealias RenderType = com.evrivel.realityscan.util.analytics.RenderType
    typealias ScanningMode = com.evrivel.realityscan.util.analytics.ScanningMode
    typealias ScreenName = com.evrivel.realityscan.util.analytics.ScreenName
    typealias Setting<T> = com.evrivel.realityscan.util.analytics.Setting<T>
    typealias TextureResolution = com.evrivel.realityscan.util.analytics.TextureResolution
    typealias ViewAction = com.evrivel.realityscan.util.analytics.ViewAction
}
