/*
 * Requests READ_PHONE_STATE through Dexter and turns the result into either a navigation choice or
 * a denial message. A grant picks the next screen from the stored version-info flag and hands it
 * to next. A denial is pushed into a PublishSubject that the activity reads through observeDenied.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.Manifest

import com.karumi.dexter.Dexter

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kr.co.selvobex.sugarwallet.domain.StorageProvider
import kr.co.selvobex.sugarwallet.extension.withListener
import kr.co.selvobex.sugarwallet.extension.onToMain

class PermissionViewModel(private val storageProvider: StorageProvider) : IntroViewModel() {

    private val deniedMessage = PublishSubject.create<String>()

    fun observeDenied(): Observable<String> = deniedMessage.onToMain()

    fun request() {
        Dexter.withContext(app)
                .withPermission(Manifest.permission.READ_PHONE_STATE)
                .withListener {
                    if (it) doNext() else deniedMessage.onNext("필수 권한 동의가 필요합니다")
                }.check()
    }

    private fun doNext() {
        val nextScreen = if (!storageProvider.isCheckNewVersionInfo)
            Next.NEW_VERSION_INFO else Next.WEB

        next.onSuccess(nextScreen)
    }
}
