package kr.co.selvobex.sugarwallet.presentation.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.http.SslError
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.openWeb
import kr.co.selvobex.sugarwallet.web
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The links WebClient hands to other apps, and its SSL error alert, which cancels the load. */
@RunWith(RobolectricTestRunner::class)
class WebClientTest {
    private val events = mutableListOf<String>()
    private val driver = AppDriver { events += it }

    @After
    fun close() = driver.close()

    @Test
    fun phoneMessageMailAndStoreLinksGoToTheirAppsAndWebLinksStay() {
        driver.openWeb()
            .follow("tel:0215880000")
            .follow("sms:01012345678?body=%EC%95%88%EB%85%95%20hello")
            .follow("mailto:help@example.com")
            .follow("market://details?id=com.example.bank")
            .follow("https://www.example.com/page")

        val (dial, message, mail, market) = driver.intents
        assertEquals(Intent.ACTION_DIAL to "tel:0215880000", dial.action to dial.dataString)
        assertEquals(Intent.ACTION_SENDTO to "smsto:01012345678", message.action to message.dataString)
        assertEquals("안녕 hello", message.getStringExtra("sms_body"))
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@example.com", mail.action to mail.dataString)
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.example.bank", market.action to market.dataString)
        assertEquals(4, driver.intents.size)
        assertEquals("https://www.example.com/page", shadowOf(driver.web).lastLoadedUrl)
    }

    @Test
    fun intentLinkOpensItsAppOrElseItsStorePage() {
        driver.openWeb()
        shadowOf(driver.app).checkActivities(true)
        val installed = "intent://pay/#Intent;scheme=bankpay;package=com.example.pay;end"
        resolvable(Intent.parseUri(installed, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE))
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.missing")))

        driver.follow(installed).follow("intent://pay/#Intent;scheme=missingpay;package=com.example.missing;end")

        val (app, store) = driver.intents
        assertEquals("bankpay://pay/" to "com.example.pay", app.dataString to app.`package`)
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.example.missing", store.action to store.dataString)
        assertEquals(2, driver.intents.size)
        assertEquals("https://www.sample-host.example:7000", shadowOf(driver.web).lastLoadedUrl)
    }

    @Test
    fun intentLinksOpenOnlyWhatABrowserMayOpen() {
        driver.openWeb()
            .follow("intent://pay/#Intent;scheme=bankpay;package=com.example.pay;component=com.example.pay/.PayActivity;end")

        val app = driver.intents.single()
        assertEquals("bankpay://pay/" to "com.example.pay", app.dataString to app.`package`)
        assertEquals(null, app.component)
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun aMailLinkWithNoMailAppLeavesThePageAsItIs() {
        driver.openWeb()
        shadowOf(driver.app).checkActivities(true)
        driver.follow("mailto:help@example.com")

        assertEquals(0, driver.intents.size)
        assertEquals("https://www.sample-host.example:7000", shadowOf(driver.web).lastLoadedUrl)
    }

    private fun resolvable(intent: Intent) = shadowOf(driver.app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example"; name = "com.example.Target" } })

    @Test
    fun sslErrorShowsTheAlertAndCancelsTheLoad() {
        driver.openWeb().sslError(SslError.SSL_EXPIRED)
        assertTrue(driver.screen(), driver.screen().contains("이 사이트의 보안 인증서는 신뢰할 수 없습니다"))
        driver.press("확인")
        assertEquals("ssl cancel", events.last())

        driver.sslError(SslError.SSL_INVALID)
        assertTrue(driver.screen(), driver.screen().contains("보안 인증서에 오류가 있습니다"))
        driver.press("취소")
        assertEquals("ssl cancel", events.last())
    }
}
