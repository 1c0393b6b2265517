/*
 * Declares no properties; as a plain class, its instances compare by identity, not content.
 */
package com.evrivel.realityscan.api.functions

internal class UcsPostProcessAssetMetaData()
