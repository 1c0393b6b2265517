package com.evrivel.realityscan.api.functions

import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.ValidateLoginResult
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ucs.UcsStandIn

/** Sign-in, token refresh and EULA through the app's login client against the local account stand-in. */
@RunWith(RobolectricTestRunner::class)
class UcsApiSignInTest {
    private lateinit var server: UcsStandIn
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp

    @Before
    fun start() {
        server = UcsStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, server.serverSetting())
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /**
     * The instance shares its stored state through the application, which is what lets a second
     * instance see the first one's sign-in.
     */
    private fun newApi() = UcsApi(false).also { it.loadState(app) }

    /** Opens the client's authorize URL as the browser would and returns the code of the redirect. */
    private fun browserSignIn(api: UcsApi): String {
        val conn = URL(api.getEpicAuthorizeUrl()).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        val location = conn.getHeaderField("Location")
        // If the check fails, the actual redirect is shown as the failure message.
        assertTrue(location, location.startsWith("eos.DEV_CLIENT_ID://login/auth?code="))
        return location.substringAfter("code=")
    }

    @Test
    fun signInExchangesTheCodeAndTheNextStartIsSignedIn() = runBlocking {
        val api = newApi()
        // Before any sign-in there are no stored tokens.
        assertEquals(ValidateLoginResult.LoggedOut, api.validateLogin(false))
        api.login(UcsLoginInput(browserSignIn(api), ""))
        assertEquals("localuser", api.getAccountId())
        assertEquals("Localuser", api.getAccountName())
        assertEquals(200, api.getMaxPhotoCount()) // the server's config replaced the built-in one
        assertEquals(ValidateLoginResult.LoggedIn, api.validateLogin(false))

        // A second start reads the stored tokens.
        val again = newApi()
        assertEquals(ValidateLoginResult.LoggedIn, again.validateLogin(false))
        assertEquals("localuser", again.getAccountId())
        // Logging out clears the stored state, so a third instance started afterwards finds no
        // login.
        again.logout()
        assertEquals(ValidateLoginResult.LoggedOut, newApi().validateLogin(false))
    }

    @Test
    fun refusedSignInLeavesTheUserSignedOut() = runBlocking {
        val api = newApi()
        val code = browserSignIn(api)
        api.login(UcsLoginInput(code, ""))
        // Logging out keeps the used code, so it can be tried once more.
        api.logout()
        try {
            api.login(UcsLoginInput(code, "")) // a code is good for one sign-in only
            fail("A used code must be refused")
        } catch (e: ApiException) {
            // A reused code is refused with status 400, and nothing is stored as a result.
            assertEquals("HTTP:400", e.code)
        }
        assertEquals(ValidateLoginResult.LoggedOut, api.validateLogin(false))
    }

    @Test
    fun expiredTokenIsRefreshedAndRefreshFaultsAreTold() = runBlocking {
        // Every access token is issued with a lifetime of 0 s, so each validateLogin call must
        // refresh first.
        server.accessTtlSeconds = 0
        val api = newApi()
        api.login(UcsLoginInput(browserSignIn(api), ""))
        val first = api.getAccessToken()
        assertEquals(ValidateLoginResult.LoggedInAfterTokenRefresh, api.validateLogin(false))
        // The refresh replaced the stored access token.
        assertNotEquals(first, api.getAccessToken())

        server.minAppBuild = 1000
        assertEquals(ValidateLoginResult.UpdateRequired, api.validateLogin(false))
        // Reset so the following checks are about the network and the refresh token, not the app
        // version.
        server.minAppBuild = 0

        server.stop()
        // The refresh cannot connect at all. This is reported separately from a sign-out, so the
        // stored login is not lost.
        assertEquals(ValidateLoginResult.RefreshNetworkError, api.validateLogin(false))

        // A server that does not know the refresh token (e.g. revoked) signs the user out.
        server = UcsStandIn(server.listeningPort).apply { start(5000, false) }
        assertEquals(ValidateLoginResult.LoggedOut, api.validateLogin(false))
    }

    @Test
    fun eulaIsFetchedAndAccepted() = runBlocking {
        val api = newApi()
        api.login(UcsLoginInput(browserSignIn(api), ""))
        // The !! fails the test if no EULA is returned for the signed-in user.
        val eula = api.getEula()!!
        assertEquals(1, eula.version)
        assertFalse(api.isEulaAccepted())
        api.acceptEula(eula)
        assertTrue(server.isEulaAccepted("localuser"))
        assertTrue(api.isEulaAccepted())
    }
}
