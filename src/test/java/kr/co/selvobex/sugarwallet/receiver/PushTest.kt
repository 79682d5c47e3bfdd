package kr.co.selvobex.sugarwallet.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.answerJson
import kr.co.selvobex.sugarwallet.openWeb
import kr.co.selvobex.sugarwallet.presentation.intro.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The FCM token is kept and reported; a message posts a notification whose tap opens its link or brings the app forward. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun newTokenIsStoredAndReportedToThePage() {
        driver.newToken("fcm-token-9f2")
        driver.openWeb().bridge("""{"action_code":"ACT1006","callBack":"info"}""")
        val info = driver.answerJson("info")
        assertEquals("fcm-token-9f2", info.getString("pushtoken"))
        assertEquals("fcm-token-9f2", info.getString("fcmToken"))
    }

    @Test
    fun linkMessagePostsANotificationThatOpensTheLink() {
        driver.push(mapOf("body" to "새 혜택이 도착했습니다", "type" to "outWebLink", "link" to "https://www.example.com/event/12"))

        val notification = driver.notifications().single()
        val channel = driver.app.getString(R.string.notification_channel_id)
        assertEquals(channel, notification.channelId)
        assertEquals("새 혜택이 도착했습니다", notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.noti_small_icon, notification.smallIcon.resId)
        val manager = driver.app.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_HIGH to driver.app.getString(R.string.app_name),
            manager.getNotificationChannel(channel).let { it.importance to it.name })
        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isBroadcast)
        assertEquals(NotificationReceiver::class.java.name, tap.savedIntent.component!!.className)
        assertEquals("outWebLink" to "https://www.example.com/event/12", tap.savedIntent.getStringExtra("TAG_TYPE") to tap.savedIntent.getStringExtra("TAG_LINK"))

        driver.tapNotification()
        val browser = driver.intents.single()
        assertEquals(Intent.ACTION_VIEW to "https://www.example.com/event/12", browser.action to browser.dataString)
    }

    @Test
    fun notificationBodyComesFirstAndOtherTypesBringTheAppForward() {
        driver.openWeb()
        driver.push(mapOf("type" to "outWebLink"))
        assertTrue(driver.notifications().isEmpty())

        driver.push(mapOf("gcm.n.e" to "1", "gcm.n.body" to "점검 안내", "body" to "data body", "type" to "notice", "link" to "https://www.example.com/"))
        assertEquals("점검 안내", driver.notifications().single().extras.getCharSequence(Notification.EXTRA_TEXT))

        driver.tapNotification()
        assertTrue(driver.intents.isEmpty())
        assertTrue(driver.activity is SplashActivity)
        assertTrue(driver.activity.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
