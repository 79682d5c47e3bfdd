package kr.co.selvobex.sugarwallet.presentation.main

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebSettings
import android.webkit.WebView
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.linkRequest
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

/** The web screen sets up its WebView, loads the web root and hands the back key to the page. */
@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun webScreenLoadsTheRootWithTheBridgeAndPassesBackToThePage() {
        driver.openWeb()
        assertTrue(driver.activity is WebActivity)
        val web = shadowOf(driver.web)
        assertEquals("https://www.sample-host.example:7000", web.lastLoadedUrl)
        assertTrue(web.webViewClient is WebClient)
        assertTrue(web.webChromeClient is ChromeClient)
        assertTrue(web.getJavascriptInterface("android") is WebInterface)
        driver.web.settings.run {
            assertTrue(javaScriptEnabled && domStorageEnabled && databaseEnabled && allowFileAccess && allowContentAccess)
            assertEquals(WebSettings.LOAD_NO_CACHE, cacheMode)
            assertEquals(100, textZoom)
            assertTrue(supportMultipleWindows())
        }

        driver.back()
        assertEquals("onBackPressed()", driver.scripts.last())
        assertFalse(driver.activity.isFinishing)
    }

    @Test
    fun aPageOpenedInANewWindowLoadsInTheScreensView() {
        driver.openWeb()
        val transport = driver.web.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        assertTrue(shadowOf(driver.web).webChromeClient.onCreateWindow(driver.web, false, true, message))
        driver.settle()

        val window: WebView = transport.webView!!
        assertTrue(shadowOf(window).webViewClient.shouldOverrideUrlLoading(window, linkRequest("https://www.sample-host.example:7000/event")))
        assertEquals("https://www.sample-host.example:7000/event", shadowOf(driver.web).lastLoadedUrl)
    }
}
