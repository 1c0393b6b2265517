/*
 * Serializable choice with an id, a title and an optional hint.
 */
package app.onboarding

import java.io.Serializable

data class Option(val id: Int, val title: String, val hint: String?) : Serializable
