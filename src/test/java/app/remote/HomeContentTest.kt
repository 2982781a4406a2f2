package app.remote

import android.app.Application
import app.config2.HomeTab
import app.config2.HomeTab2
import app.config2.PhraseGroupConfig
import app.environment.Environment
import app.network.ValmetiaNetwork
import app.io.closeable.requireData
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeContentTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var auth: AuthRepository

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
    }

    @Test
    fun homeContentIsFetchedWithASessionAndMappedForTheHomePage() = runBlocking {
        val content = HomeResponseMapper.toDomain(HomeContentFetcher(auth).fetch())
        assertEquals(listOf(HomeTab2.Theme, HomeTab2.Phrases, HomeTab2.VoiceReading), content.tabs.map { (it as HomeTab).type })
        assertEquals(listOf("skin-101" to 0, "skin-102" to 0, "skin-103" to 1), content.themeSkins.themes.map { it.id to it.vipLevel })
        assertEquals(listOf("你好，最近怎么样？", "早上好！"), (content.phraseGroups[0] as PhraseGroupConfig).phrases)
        assertEquals(2, content.voiceReadings.size)
    }

    @Test
    fun messagesComeFromTheServerAsNotifications() = runBlocking {
        val messages = ItemListLambda(auth).invoke("")
        assertEquals(listOf("1" to "欢迎使用"), messages.map { it.id to it.title })
        assertEquals(false, messages[0].read)
    }

    @Test
    fun tutorialKeepsEnabledGroupsAndVideosInOrder() = runBlocking {
        auth.ensureSession()
        val dto: TutorialResponseDto = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchTutorial()
        }.requireData()
        val tutorial = TutorialResponseMapper.toDomain(dto)
        assertEquals("新手教程", tutorial.tutorialConfig.banner.title)
        assertEquals(listOf("启用输入法", "切换键盘"), tutorial.tutorialConfig.videos.map { it.title })
    }
}
