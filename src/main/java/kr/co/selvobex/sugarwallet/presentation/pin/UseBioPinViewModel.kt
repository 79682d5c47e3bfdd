/*
 * Checks the stored PIN before enrolling biometrics. A correct PIN requests a biometric attempt,
 * and that attempt's outcome decides whether completion carries a value.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.view.View

class UseBioPinViewModel : UsedPinViewModel() {
    override val closeButtonVisibility = View.VISIBLE
    override val resetButtonVisibility = View.GONE

    override fun inputEnd() {
        val buffer = pinBuffer.value ?: ""

        if (checkPass(buffer)) {
            tryBioAuth.onComplete()
        } else {
            pinBuffer.value = ""
            alertMessage.onNext("비밀번호가 일치하지 않습니다")
        }
    }

    override fun useBioAuth() {
        storageProvider.bioAuthState = 1
        alertMessage.onNext("생체 인증이 등록되었습니다")
        complete(true)
    }

    override fun unUseBioAuth() {
        alertMessage.onNext("인증에 실패하였습니다")
        // Failure completes without a value and leaves the stored biometric state unchanged.
        complete(false)
    }
}
