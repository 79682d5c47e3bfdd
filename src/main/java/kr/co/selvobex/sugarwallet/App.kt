/*
 * Boots the application: it starts the Koin container from AppModuleDeclaration, initialises
 * Firebase, fetches the advertising id in the background and, in debuggable builds, enables
 * WebView remote debugging. Koin is started first so that anything resolved later finds its
 * definitions.
 */
package kr.co.selvobex.sugarwallet

import android.app.Application
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {
    companion object {
        private const val DOMAIN = "https://www.app-service.example:7000"
        /**
         * Derived from DOMAIN, so changing DOMAIN moves both the versioned API root and WEB_ROOT
         * together.
         */
        const val API_ROOT = "$DOMAIN/v2/api"
        const val WEB_ROOT = DOMAIN

        /**
         * Empty until something assigns it, so readers must treat an empty string as having no id.
         */
        var adId = ""
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidLogger()
            androidContext(this@App)
            androidFileProperties()
            modules(getModules())
        }

        FirebaseApp.initializeApp(this)

        initServiceData()

        // The bitwise and isolates the debuggable bit before the comparison, so only debuggable
        // builds pass.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) WebView.setWebContentsDebuggingEnabled(true)
    }

    /**
     * The two flags keep every definition lazy and disallow overriding an earlier definition of
     * the same type.
     */
    private fun getModules() = module(false, false, AppModuleDeclaration)

    private fun initServiceData() {
        // Empty id when ad tracking is limited or no id is available
        Single.fromCallable {
            // This call blocks, so it runs on the io scheduler; anything it throws becomes an
            // empty string through onErrorReturnItem.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
            (if (adInfo.isLimitAdTrackingEnabled)
                null
            else
                adInfo.id) ?: ""
        }.onErrorReturnItem("").subscribeOn(Schedulers.io()).doOnSuccess(AdIdKeeper).subscribe()
    }
}
