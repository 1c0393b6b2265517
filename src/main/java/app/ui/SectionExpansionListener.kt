/*
 * Reports a user's collapse or expand of one panel section as an analytics event tagged with the
 * screen name, and ignores programmatic changes. The analytics instance comes from that panel's
 * context.
 */
package app.ui

import app.onboarding.getAnalytics
import app.ui2.PanelSwitcher
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam

class SectionExpansionListener(
    private val panel: PanelSwitcher,
    private val sectionIndex: Int,
    private val screenName: AParam.ScreenName,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(isCollapsed: Boolean, fromUser: Boolean) {
        if (fromUser) {
            val state = if (isCollapsed) AParam.ExpansionSetting.Hidden else AParam.ExpansionSetting.Expanded
            panel.panels[sectionIndex].context.getAnalytics().submitEvent(
                AEvent.ToggleExpansion(state, screenName))
        }
    }
}
