/*
 * Fetches the tutorial from a local backend through the app's retrying client after a session is
 * ensured, maps it to the domain model and feeds the result to the pure UI-state functions. It
 * checks three things: the list state built from a loaded result, the lookup of a video by id for
 * the found, missing and loading cases, and that an error result carries its message.
 */
package app.tutorial

import android.app.Application
import app.config2.TutorialVideo
import app.environment.Environment
import app.network.ValmetiaNetwork
import app.io.closeable.requireData
import app.remote.ApiService
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.RemoteState
import app.remote.TutorialResponseDto
import app.remote.TutorialResponseMapper
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TutorialStateTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun serversTutorialBecomesTheListAndEachVideoItsDetail() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)).ensureSession()
        val dto: TutorialResponseDto = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchTutorial()
        }.requireData()
        val loaded = RemoteState.Success(TutorialResponseMapper.toDomain(dto))

        // The same false and null trailing arguments are used for the loaded and the error state.
        val list = tutorialRemoteUiState(loaded, false, null)
        assertFalse(list.isLoading)
        assertEquals("新手教程", list.config.banner.title)
        assertEquals(listOf("基础设置"), list.videoGroups.map { it.name })
        assertEquals(listOf("启用输入法", "切换键盘"), list.videoGroups[0].videos.map { (it as TutorialVideo).title })

        // Id 112 is the second video of the only group. Id 999 matches no video and gives
        // NotFound, while a Loading state gives Loading for any id.
        assertEquals("切换键盘", (findVideoContent(loaded, "112") as Content).video.title)
        assertEquals(NotFound, findVideoContent(loaded, "999"))
        assertEquals(Loading, findVideoContent(RemoteState.Loading, "112"))
        assertEquals("教程加载失败", tutorialRemoteUiState(RemoteState.Error("教程加载失败"), false, null).errorMessage)
    }
}
