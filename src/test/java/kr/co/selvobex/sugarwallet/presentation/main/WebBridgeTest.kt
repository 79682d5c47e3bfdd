package kr.co.selvobex.sugarwallet.presentation.main

import android.content.Intent
import android.provider.Settings
import kr.co.selvobex.sugarwallet.App
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.answer
import kr.co.selvobex.sugarwallet.answerJson
import kr.co.selvobex.sugarwallet.openWeb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.security.Permission

/** Storage, app info, dummy, browser and exit, sent through the `android` bridge as the page does. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun pagePutsReadsListsAndWipesItsData() {
        driver.openWeb()
        driver.bridge("""{"action_code":"ACT1003","callBack":"saved","action_param":[{"key_name":"hashCi","key_value":"ci-77"},{"key_name":" ","key_value":"lost"},{"key_name":"pbkdf2Key","key_value":"k-2"}]}""")
        assertEquals("saved()", driver.scripts.last())

        driver.bridge("""{"action_code":"ACT1004","callBack":"read","action_param":[{"key_name":"hashCi"}]}""")
        assertEquals("""{"readdata":"ci-77"}""", driver.answer("read"))

        driver.bridge("""{"action_code":"ACT1004-1","callBack":"list","action_param":[{"key_name":"pbkdf2Key"},{"key_name":""},{"key_name":"hashCi"},{"key_name":"none"}]}""")
        assertEquals("""[{"keydata":"pbkdf2Key","readdata":"k-2"},{"keydata":"hashCi","readdata":"ci-77"},{"keydata":"none","readdata":""}]""", driver.answer("list"))

        driver.bridge("""{"action_code":"ACT1012","callBack":"wiped"}""")
        assertEquals("wiped()", driver.scripts.last())
        driver.bridge("""{"action_code":"ACT1004-1","callBack":"list","action_param":[{"key_name":"pbkdf2Key"},{"key_name":"hashCi"}]}""")
        assertEquals("""[{"keydata":"pbkdf2Key","readdata":""},{"keydata":"hashCi","readdata":""}]""", driver.answer("list"))
    }

    @Test
    fun unknownActionOrBlankCallbackSendsNothing() {
        driver.openWeb()
        driver.bridge("""{"action_code":"ACT9999","callBack":"cb","action_param":[]}""")
        driver.bridge("""{"action_code":"ACT1014","callBack":" "}""")
        driver.bridge("""{"action_code":"ACT1003","callBack":"","action_param":[{"key_name":"hashCi","key_value":"ci-1"}]}""")
        assertTrue(driver.scripts.toString(), driver.scripts.isEmpty())
        driver.bridge("""{"action_code":"ACT1004","callBack":"read","action_param":[{"key_name":"hashCi"}]}""")
        assertEquals("""{"readdata":"ci-1"}""", driver.answer("read"))
    }

    @Test
    fun pageGetsAppInfoDummyAndOpensTheBrowser() {
        Settings.Secure.putString(driver.app.contentResolver, Settings.Secure.ANDROID_ID, "8af3c2e1d94b7065")
        driver.openWeb()
        driver.bridge("""{"action_code":"ACT1006","callBack":"info"}""")
        val info = driver.answerJson("info")
        assertEquals("a", info.getString("devicegbn"))
        assertEquals("3.1.1", info.getString("version"))
        assertEquals("8af3c2e1d94b7065", info.getString("deviceid"))
        assertEquals("false", info.getString("isPlanner"))
        assertEquals("REAL", info.getString("release"))
        assertTrue(App.adId.isNotBlank())
        assertEquals(App.adId, info.getString("adid"))
        assertEquals("", info.getString("pushtoken"))

        driver.bridge("""{"action_code":"ACT1014","callBack":"dummy"}""")
        assertEquals("dummy()", driver.scripts.last())

        driver.bridge("""{"action_code":"ACT1013","action_param":[{"url":"https://www.example.com/event?id=3"}]}""")
        val browser = driver.intents.single()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.example.com/event?id=3", browser.dataString)
        assertTrue(browser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(setOf("select_item", "item_id=id-https://www.example.com/event?id=3", "item_name=CALL-OUTLINK", "content_type=url"),
            ShadowLog.getLogsForTag("FA").single().msg.split(' ').toSet())

        driver.bridge("""{"action_code":"ACT1013","action_param":[{"url":" "}]}""")
        assertEquals(1, driver.intents.size)
        assertEquals(1, ShadowLog.getLogsForTag("FA").size)
    }

    @Test
    fun exitEndsTheProcess() {
        driver.openWeb()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            driver.bridge("""{"action_code":"ACT1009","callBack":"cb"}""")
            fail("the app went on")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            System.setSecurityManager(null)
        }
    }
}
