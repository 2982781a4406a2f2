package app.start

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.ggdfwl.imezmsrf.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appResourcesLoadFromTheManifest() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("com.ggdfwl.imezmsrf", context.packageName)
        assertEquals(context.getString(R.string.app_name), context.applicationInfo.loadLabel(context.packageManager).toString())
    }
}
