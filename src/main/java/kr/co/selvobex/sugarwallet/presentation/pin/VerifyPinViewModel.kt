/*
 * Unlocks with the stored PIN, or with biometrics when they are available and the stored state is
 * 1. Success completes with a value.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.view.View
import io.reactivex.Completable
import kr.co.selvobex.sugarwallet.extension.canBioAuthenticate

open class VerifyPinViewModel : UsedPinViewModel() {
    override val closeButtonVisibility = View.GONE
    override val resetButtonVisibility = View.VISIBLE

    override fun observeTryBioAuth(): Completable {
        // The request fires as the view subscribes, so it can reach the view before any PIN is
        // typed.
        return super.observeTryBioAuth().doOnSubscribe {
            if (app.canBioAuthenticate() && storageProvider.bioAuthState == 1) {
                tryBioAuth.onComplete()
            }
        }
    }

    override fun inputEnd() {
        val buffer = pinBuffer.value ?: ""

        if (checkPass(buffer)) {
            complete(true)
        } else {
            pinBuffer.value = ""
            alertMessage.onNext("비밀번호가 일치하지 않습니다")
        }
    }

    override fun useBioAuth() {
        complete(true)
    }
}
