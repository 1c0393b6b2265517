package app.capture2

import com.evrivel.realityscan.api.Eula
import com.evrivel.realityscan.api.ValidateLoginResult
import com.evrivel.realityscan.api.functions.ProjectApiClient
import com.evrivel.realityscan.api.functions.UcsLoginInput
import com.evrivel.realityscan.sketchfab.SketchfabApi
import java.io.File

/**
 * The account and cloud service client of the app (the one in use is held by the Application and
 * chosen by environment).
 */
interface Api {
    suspend fun validateLogin(forceRefresh: Boolean): ValidateLoginResult
    suspend fun login(input: UcsLoginInput)
    fun logout()

    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun getAccountId(): String?
    fun getAccountName(): String?
    fun getMaxPhotoCount(): Int
    fun isAdvancedSettingsAllowed(): Boolean
    fun getEpicAuthorizeUrl(): String
    fun getSketchfabAuthorizeUrl(): String

    suspend fun linkSketchfab(code: String)
    suspend fun refreshSketchfabToken(): SketchfabApi
    suspend fun testSketchfabLink(): Boolean

    suspend fun getProject(sessionId: String): ProjectSummary
    suspend fun listProjects(ids: Set<String>): List<ProjectSummary>
    suspend fun listAssets(sessionId: String): List<ApiFile>
    suspend fun downloadAsset(asset: ApiFile, file: File, progress: ((Float) -> Unit)?)
    suspend fun uploadAsset(sessionId: String, file: File, remotePath: String): ApiFile

    /** The live processing session of a project: the given one, or a new one when null. */
    fun createAssetCache(sessionId: String?): ProjectApiClient

    suspend fun acceptEula(eula: Eula)
    suspend fun isEulaAccepted(): Boolean
    suspend fun getEula(): Eula?
}
