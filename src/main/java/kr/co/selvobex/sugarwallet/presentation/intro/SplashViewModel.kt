/*
 * Waits two seconds, then picks the first intro screen from the permission state and the stored
 * flag.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.Manifest

import io.reactivex.Completable

import java.util.concurrent.TimeUnit

import kr.co.selvobex.sugarwallet.domain.StorageProvider
import kr.co.selvobex.sugarwallet.extension.checkPermission

class SplashViewModel(private val storageProvider: StorageProvider) : IntroViewModel() {

    fun startSplash() {
        // Completable.timer runs on RxJava's computation scheduler by default, so doNext is called
        // off the main thread.
        Completable.timer(2, TimeUnit.SECONDS)
            .subscribe { doNext() }
            .collect()
    }

    private fun doNext() {
        // Checks run in order, so a missing grant always leads to PERMISSION. Otherwise an unset
        // flag gives NEW_VERSION_INFO, and a set flag gives WEB.
        val nextScreen = when {
            !app.checkPermission(Manifest.permission.READ_PHONE_STATE) -> Next.PERMISSION
            !storageProvider.isCheckNewVersionInfo -> Next.NEW_VERSION_INFO
            else -> Next.WEB
        }

        next.onSuccess(nextScreen)
    }
}
