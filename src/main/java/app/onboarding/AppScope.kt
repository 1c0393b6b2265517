/*
 * A top-level coroutine scope on the main dispatcher with a supervisor job, named AppScope.
 */
package app.onboarding

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

val appScope = MainScope() + CoroutineName("AppScope")
