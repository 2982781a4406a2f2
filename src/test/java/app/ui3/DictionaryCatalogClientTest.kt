/*
 * Both tests call DictionaryCatalogClient.updateDictionary with a fixed catalog address and a
 * predicate telling it whether an update is due, against one LocalBackend started for the whole
 * class. Outcomes are read back through DictionaryManager's installed full packs and the
 * application's cache directory.
 */
package app.ui3

import backend.LocalBackend
import com.jalvivel.basicinput.DictionaryException
import com.jalvivel.basicinput.DictionaryManager
import com.jalvivel.basicinput.DictionaryPackType
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The background dictionary update against the local backend's dictionary catalog. */
@RunWith(RobolectricTestRunner::class)
class DictionaryCatalogClientTest {
    companion object {
        lateinit var server: LocalBackend

        /**
         * Started once before all tests and stopped once after them, so both tests share one
         * server.
         */
        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()

        const val CATALOG = "https://downloads.example/dictionaries/catalog.json"
    }

    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication

    /**
     * Builds a new manager per call and keeps only FULL packs, so installed packs of other types
     * do not affect the checks.
     */
    private fun installedFullPacks() = DictionaryManager.create(application).listInstalled().filter { it.type == DictionaryPackType.FULL }

    @Test
    fun publishedFullPackIsDownloadedAndRefusedWithoutTheMakersSignature() {
        // runCatching keeps the thrown exception so that its type and message can be asserted.
        val error = runCatching { runBlocking { DictionaryCatalogClient(application, CATALOG).updateDictionary { true } } }.exceptionOrNull()
        // The archive matched the catalog's size and SHA-256; the pack's own signature check refuses it.
        assertTrue(error is DictionaryException)
        assertEquals("dictionary pack is unsigned", error!!.message)
        // After the refusal no full pack is installed and no zip archive is left behind in the
        // cache.
        assertTrue(installedFullPacks().isEmpty())
        assertTrue(application.cacheDir.listFiles().orEmpty().none { it.name.endsWith(".zip") })
    }

    @Test
    fun nothingIsDownloadedOnceTheUpdateIsNoLongerDue() {
        // With the predicate returning false the call must finish without throwing, since it is
        // not wrapped in runCatching.
        runBlocking { DictionaryCatalogClient(application, CATALOG).updateDictionary { false } }
        assertTrue(installedFullPacks().isEmpty())
    }
}
