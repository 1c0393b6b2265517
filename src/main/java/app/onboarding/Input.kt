/*
 * Serializable screen data: title, translucency flag, options, selected option id.
 */
package app.onboarding

import java.io.Serializable

data class Input(
    val translucent: Boolean,
    val title: String,
    val options: Array<Option>,
    val selectedOptionId: Int,
) : Serializable
