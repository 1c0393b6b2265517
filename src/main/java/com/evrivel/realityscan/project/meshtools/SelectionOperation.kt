package com.evrivel.realityscan.project.meshtools

/**
 * Mesh selection operation
 */
enum class SelectionOperation {
	SET,
	ADD,
	SUB,
}
