/*
 * Texture sizes; with Gson, FourK and EightK are written as "4K" and "8K".
 */
package com.evrivel.realityscan.util.analytics

import com.google.gson.annotations.SerializedName

enum class TextureResolution {
    @SerializedName("4K")
    FourK,
    @SerializedName("8K")
    EightK,
}
