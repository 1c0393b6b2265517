/*
 * Implements three suppliers behind one Function0, chosen by `tag`. Tag 0 returns API headers with
 * an access token added, tag 1 opens a new stream over a file on every call, and any other tag
 * wraps a byte array.
 */
package com.evrivel.realityscan.api.functions

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

import kotlin.jvm.functions.Function0

class TokenStreamSupplier(
	val tag: Int,
	val extra: Any?,
) : Function0<Any?> {

	override fun invoke(): Any = when (tag) {
		0 -> {
			val api = extra as UcsApi
			val map = api.buildHeaders(true, false, true)
			val accessToken = api.tokens.accessToken
			// The `eosToken` header is added only when an access token exists.
			if (accessToken != null) {
				map.put("eosToken", accessToken)
			}
			map
		}

		1 -> {
			val file = extra as File
			FileInputStream(file)
		}

		else -> {
			val bytes = extra as ByteArray
			ByteArrayInputStream(bytes)
		}
	}
}
