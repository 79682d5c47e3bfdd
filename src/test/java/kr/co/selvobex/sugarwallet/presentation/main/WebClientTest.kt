package kr.co.selvobex.sugarwallet.presentation.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.openWeb
import kr.co.selvobex.sugarwallet.web
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A12: the links WebClient hands to other apps, and its SSL error alert. */
@RunWith(RobolectricTestRunner::class)
class WebClientTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    private fun follow(url: String): Boolean {
        val web = driver.web
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url)).also { driver.settle() }
    }

    @Test
    fun phoneMessageMailAndStoreLinksGoToTheirAppsAndWebLinksStay() {
        driver.openWeb()
        assertTrue(follow("tel:0215880000"))
        assertTrue(follow("sms:01012345678?body=%EC%95%88%EB%85%95%20hello"))
        assertTrue(follow("mailto:help@example.com"))
        assertTrue(follow("market://details?id=com.example.bank"))
        assertFalse(follow("https://www.example.com/page"))

        val (dial, message, mail, market) = driver.intents
        assertEquals(Intent.ACTION_DIAL to "tel:0215880000", dial.action to dial.dataString)
        assertEquals(Intent.ACTION_SENDTO to "smsto:01012345678", message.action to message.dataString)
        assertEquals("안녕 hello", message.getStringExtra("sms_body"))
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@example.com", mail.action to mail.dataString)
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.example.bank", market.action to market.dataString)
        assertEquals(4, driver.intents.size)
    }

    @Test
    fun intentLinkOpensItsAppOrElseItsStorePage() {
        driver.openWeb()
        shadowOf(driver.app).checkActivities(true)
        val installed = "intent://pay/#Intent;scheme=bankpay;package=com.example.pay;end"
        resolvable(Intent.parseUri(installed, Intent.URI_INTENT_SCHEME))
        resolvable(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.missing")))

        assertTrue(follow(installed))
        assertTrue(follow("intent://pay/#Intent;scheme=missingpay;package=com.example.missing;end"))

        val (app, store) = driver.intents
        assertEquals("bankpay://pay/" to "com.example.pay", app.dataString to app.`package`)
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.example.missing", store.action to store.dataString)
        assertEquals(2, driver.intents.size)
    }

    private fun resolvable(intent: Intent) = shadowOf(driver.app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example"; name = "com.example.Target" } })

    @Test
    fun sslErrorAsksToProceedOrCancel() {
        driver.openWeb()
        val expired = Handler()
        shadowOf(driver.web).webViewClient.onReceivedSslError(driver.web, expired, error(SslError.SSL_EXPIRED))
        driver.settle()
        assertTrue(driver.screen(), driver.screen().contains("이 사이트의 보안 인증서는 신뢰할 수 없습니다"))
        driver.press("확인")
        assertEquals("proceed", expired.answer)

        val invalid = Handler()
        shadowOf(driver.web).webViewClient.onReceivedSslError(driver.web, invalid, error(SslError.SSL_INVALID))
        driver.settle()
        assertTrue(driver.screen(), driver.screen().contains("보안 인증서에 오류가 있습니다"))
        driver.press("취소")
        assertEquals("cancel", invalid.answer)
    }

    private fun error(code: Int) = @Suppress("DEPRECATION") SslError(code, SslCertificate("www.example.com", "Example CA", "2020-01-01", "2021-01-01"), "https://www.example.com/")

    private class Handler : SslErrorHandler() {
        var answer = ""
        override fun proceed() { answer = "proceed" }
        override fun cancel() { answer = "cancel" }
    }
}
