package kr.co.selvobex.sugarwallet.presentation.main

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.answerJson
import kr.co.selvobex.sugarwallet.openWeb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import javax.imageio.ImageIO

/** ACT1015 takes a photo with the camera or from the gallery and returns it halved and turned, as base64 JPEG. */
@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private val driver = AppDriver()

    @Before
    fun freshFileProviderRoots() {
        // FileProvider (androidx core 1.3) caches each authority's roots in a static map that outlives Robolectric's
        // reset, so a later test in this JVM would be refused its own temporary directory
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun close() = driver.close()

    private fun ask(page: String, granted: Boolean) = driver.openWeb()
        .bridge("""{"action_code":"ACT1015","callBack":"photo","action_param":[{"page_gbn":"$page"}]}""")
        .answerPermissions(granted)

    @Test
    fun cameraPhotoComesBackHalvedUntilSmallEnoughAndTurned() {
        ask("0", true)
        val camera = driver.intents.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("${driver.app.packageName}.fileprovider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)

        driver.photo(5200, 1000)
        assertEquals(250 to 1300, pictureSize())
    }

    @Test
    fun galleryPhotoThatFitsAndStandsComesBackAsItIs() {
        ask("1", true)
        assertEquals(Intent.ACTION_PICK to "image/*", driver.intents.last().let { it.action to it.type })

        driver.photo(1200, 1600)
        assertEquals(1200 to 1600, pictureSize())
    }

    @Test
    fun deniedPermissionShowsTheAlertWithSettings() {
        ask("0", false)
        assertTrue(driver.screen(), driver.screen().contains("카메라, 저장공간 권한이 필요합니다"))
        assertTrue(driver.intents.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })

        driver.press("설정")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, driver.intents.last().action)
        assertEquals("package:${driver.app.packageName}", driver.intents.last().dataString)
        assertTrue(driver.scripts.isEmpty())
    }

    private fun pictureSize(): Pair<Int, Int> {
        val answer = driver.answerJson("photo")
        assertEquals("0", answer.getString("resultcd"))
        val data = answer.getString("pictureData")
        assertTrue(data.startsWith("data:image/jpg;base64, "))
        val image = ImageIO.read(Base64.getMimeDecoder().decode(data.substringAfter("base64, ")).inputStream())
        return image.width to image.height
    }
}
