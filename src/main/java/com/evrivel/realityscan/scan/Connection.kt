/*
 * Lists the connection states: not initialized, online, and two offline cases.
 */
package com.evrivel.realityscan.scan

enum class Connection {
	NotInitialized,
	Online,
	MobileDataOffline,
	NoConnectionOffline,
}
