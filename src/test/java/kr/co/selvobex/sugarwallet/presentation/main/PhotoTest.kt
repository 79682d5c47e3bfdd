package kr.co.selvobex.sugarwallet.presentation.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.answerJson
import kr.co.selvobex.sugarwallet.openWeb
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/** A7: ACT1015 takes a photo with the camera or from the gallery and returns it halved and turned, as base64 JPEG. */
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

    @Test
    fun cameraPhotoComesBackHalvedUntilSmallEnoughAndTurned() {
        driver.openWeb()
        val screen = driver.activity
        driver.bridge("""{"action_code":"ACT1015","callBack":"photo","action_param":[{"page_gbn":"0"}]}""")
        driver.answerPermissions(true)

        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(3681, camera.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${driver.app.packageName}.fileprovider", output.authority)
        val photo = File(driver.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        ImageIO.write(BufferedImage(5200, 1000, BufferedImage.TYPE_INT_RGB), "jpg", photo)

        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        driver.settle()
        assertEquals(250 to 1300, pictureSize())
    }

    @Test
    fun galleryPhotoThatFitsAndStandsComesBackAsItIs() {
        driver.openWeb()
        val screen = driver.activity
        driver.bridge("""{"action_code":"ACT1015","callBack":"photo","action_param":[{"page_gbn":"1"}]}""")
        driver.answerPermissions(true)

        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(3682, gallery.requestCode)
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        assertEquals("image/*", gallery.intent.type)
        val file = File(driver.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg")
        ImageIO.write(BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", file)
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        driver.settle()
        assertEquals(1200 to 1600, pictureSize())
    }

    @Test
    fun deniedPermissionShowsTheAlertWithSettings() {
        driver.openWeb()
        val screen = driver.activity
        driver.bridge("""{"action_code":"ACT1015","callBack":"photo","action_param":[{"page_gbn":"0"}]}""")
        driver.answerPermissions(false)

        assertTrue(driver.screen(), driver.screen().contains("카메라, 저장공간 권한이 필요합니다 | 확인 | 설정"))
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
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
