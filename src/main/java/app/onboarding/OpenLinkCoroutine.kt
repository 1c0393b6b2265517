/*
 * Checks off the main thread, on the IO dispatcher, whether a video host URL is reachable, and
 * returns the value from isReachable.
 */
package app.onboarding

import app.net.ServerSettings
import com.evrivel.realityscan.TutorialActivity
import com.evrivel.realityscan.api.functions.UrlReachabilityCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TutorialActivity.openLink(type: Int) =
    withContext(Dispatchers.IO) {
        // Only 0 selects the first host; every other value, including negatives, takes the else
        // branch.
        when (type) {
            0 -> {
                UrlReachabilityCheck().isReachable(ServerSettings.url("https://www.bilibili.com"))
            }

            else -> {
                UrlReachabilityCheck().isReachable(ServerSettings.url("https://www.youtube.com"))
            }
        }
    }
