package com.evrivel.realityscan.api.functions

import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.ApiProjectState
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ucs.UcsStandIn

/** Cloud service REST calls of UcsApi against the local stand-in: upload, list, download, post-process. */
@RunWith(RobolectricTestRunner::class)
class UcsApiRoundTripTest {
    private lateinit var server: UcsStandIn
    private lateinit var api: UcsApi
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp

    @Before
    fun signIn() = runBlocking {
        server = UcsStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, server.serverSetting())
        // loadState reads the client's stored state from the application before any call is made.
        api = UcsApi(true).also { it.loadState(app) }
        val conn = URL(api.getEpicAuthorizeUrl()).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        // substringAfter keeps everything after "code=", so this relies on the code being the last
        // parameter of the redirect.
        api.login(UcsLoginInput(conn.getHeaderField("Location").substringAfter("code="), ""))
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    @Test
    fun uploadedAssetIsListedDownloadedAndPostProcessed() = runBlocking {
        val session = server.createSession(api.getAccountId()!!)
        // The byte at index i is (31 · i) truncated to a byte, so the content varies and a
        // download with missing or reordered bytes fails the array comparison.
        val bytes = ByteArray(70000) { (it * 31).toByte() }
        val file = File(app.filesDir, "model.zip").apply { writeBytes(bytes) }

        // The remote name is given with a backslash, and the listing shows it with a forward
        // slash.
        val uploaded = api.uploadAsset(session.id, file, "outputs\\postProcessModel.zip")
        assertEquals(bytes.size.toLong(), uploaded.length)

        val listed = api.listAssets(session.id).single()
        assertEquals("outputs/postProcessModel.zip", listed.name)
        assertEquals(uploaded.id, listed.id)
        val copy = File(app.filesDir, "copy.zip")
        val fractions = mutableListOf<Float>()
        // The callback receives progress fractions, and the last one must be 1.0 when the download
        // completes.
        api.downloadAsset(listed, copy) { fractions += it }
        assertArrayEquals(bytes, copy.readBytes())
        assertEquals(1.0f, fractions.last())

        val project = api.getProject(session.id)
        assertEquals(ApiProjectState.Active, project.state)
        // The unknown id is left out of the result without failing the call.
        assertEquals(listOf(session.id), api.listProjects(setOf(session.id, "unknown")).map { it.id })

        val jobId = api.initiatePostProcess(uploaded.id)
        assertEquals(uploaded.id, server.postProcessJobs[jobId]!!.id)
    }

    @Test
    fun serverFaultsReachTheCaller() = runBlocking {
        try {
            api.getProject("no-such-session")
            fail("An unknown session must fail")
        } catch (e: ApiException) {
            // HTTP failures arrive as ApiException with a code of the form "HTTP:" followed by the
            // status.
            assertEquals("HTTP:404", e.code)
        }

        // A download whose bytes don't match the asset's size and MD5 is refused.
        val session = server.createSession(api.getAccountId()!!)
        val file = File(app.filesDir, "a.bin").apply { writeBytes(ByteArray(1000) { it.toByte() }) }
        val uploaded = api.uploadAsset(session.id, file, "a.bin")
        // Exactly one blob exists at this point. Swapping its data for 999 zero bytes leaves the
        // stored size and MD5 of the 1000-byte upload wrong.
        server.blobs.values.single().data = ByteArray(999)
        try {
            // Passing null means no progress callback. The check of size and MD5 must still raise
            // an IOException.
            api.downloadAsset(uploaded, File(app.filesDir, "b.bin"), null)
            fail("A corrupt download must fail")
        } catch (e: IOException) {
        }
    }
}
