package app.onboarding

import android.content.Context
import app.capture2.Api
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi

/** The environment (production or development) the user chose last. */
object EnvironmentStore {
    /**
     * A client of the environment that Prefs.apiClass names (the client's toString()); production when none was
     * chosen. Its state is not loaded yet.
     */
    fun load(context: Context): Api {
        val dev = UcsApi(false)
        return if ((context.applicationContext as RealityScanApp).prefs.apiClass == dev.toString()) dev else UcsApi(true)
    }
}
