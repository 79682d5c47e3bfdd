package kr.co.selvobex.sugarwallet

import android.Manifest
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.plugins.RxJavaPlugins
import kr.co.selvobex.sugarwallet.presentation.intro.NewVersionInfoActivity
import kr.co.selvobex.sugarwallet.presentation.intro.PermissionActivity
import kr.co.selvobex.sugarwallet.presentation.intro.SplashActivity
import kr.co.selvobex.sugarwallet.presentation.main.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    private var driver = AppDriver()

    @After
    fun close() = driver.close()

    private fun grantPhoneState() = shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)

    @Test
    fun splashWaitsTwoSecondsThenAsksForThePermission() {
        driver.launch().wait(1999)
        assertTrue(driver.activity is SplashActivity)
        driver.wait(1)
        assertTrue(driver.activity is PermissionActivity)
    }

    @Test
    fun splashGoesToNewVersionInfoOnceThePermissionIsGranted() {
        grantPhoneState()
        driver.launch().wait(2000)
        assertTrue(driver.activity is NewVersionInfoActivity)
    }

    @Test
    fun grantedPermissionGoesOnAndConfirmedNewVersionInfoSurvivesANewStart() {
        driver.launch().wait(2000).tap("btnConfirm").answerPermissions(true)
        assertTrue(driver.activity is NewVersionInfoActivity)
        driver.tap("btnConfirm")
        assertTrue(driver.activity is WebActivity)

        driver.close()
        (driver.app as App).onCreate()
        driver = AppDriver()
        driver.launch().wait(2000)
        assertTrue(driver.activity is WebActivity)
    }

    @Test
    fun deniedPermissionShowsTheAlertWhoseSettingsButtonOpensTheAppSettings() {
        driver.launch().wait(2000).tap("btnConfirm").answerPermissions(false)
        assertEquals("PermissionActivity: 필수 권한 동의가 필요합니다 | 확인 | 설정", driver.screen())
        driver.press("설정")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, driver.intents.last().action)
        assertEquals("package:${driver.app.packageName}", driver.intents.last().dataString)
    }

    @Test
    @Config(shadows = [DebugWebView::class])
    fun aReleaseInstallKeepsItsWebViewsClosedToDebuggers() {
        assertEquals(null, DebugWebView.enabled)
        driver.openWeb()
        assertTrue(driver.activity is WebActivity)
        assertEquals(null, DebugWebView.enabled)
    }

    @Test
    @Config(shadows = [NoAdIdService::class])
    fun startGoesOnWithAnEmptyAdIdWithoutTheAdIdService() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        App.adId = "from before"
        org.koin.core.context.stopKoin()
        (driver.app as App).onCreate()
        assertEquals(emptyList<Throwable>(), errors)
        assertEquals("", App.adId)
        driver.openWeb()
        assertTrue(driver.activity is WebActivity)
    }
}

/** A phone without Google Play services: the ad-id lookup fails as the real client does. */
@Implements(AdvertisingIdClient::class, isInAndroidSdk = false)
class NoAdIdService {
    companion object {
        @JvmStatic
        @Implementation
        fun getAdvertisingIdInfo(context: Context): AdvertisingIdClient.Info = throw IOException("Google Play services are not available")
    }
}
