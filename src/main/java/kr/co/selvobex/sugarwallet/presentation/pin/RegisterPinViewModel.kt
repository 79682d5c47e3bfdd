/*
 * Registers a new PIN by asking for it twice and stores it only when both entries match. It then
 * either requests biometric setup or finishes with a fixed biometric state.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.view.View
import kr.co.selvobex.sugarwallet.extension.canBioAuthenticate

class RegisterPinViewModel : PinPassViewModel() {
    private var isConfirm = false
    private var savePin = ""

    init {
        setNewData()
    }

    override val closeButtonVisibility = View.GONE
    override val resetButtonVisibility = View.GONE

    override fun inputEnd() {
        val buffer = pinBuffer.value ?: ""

        // The second entry is compared with the first. A mismatch starts over from the first entry
        // and shows an alert.
        if (isConfirm) {
            if (buffer == savePin) {
                storageProvider.pinPass = buffer
                // In this branch, completion waits for useBioAuth or unUseBioAuth to record the
                // choice.
                if (app.canBioAuthenticate()) {
                    tryBioAuth.onComplete()
                } else {
                    storageProvider.bioAuthState = 2
                    complete(true)
                }
            } else {
                setNewData()
                alertMessage.onNext("두 비밀번호가 일치하지 않습니다")
            }
        } else {
            setConfirmData(buffer)
        }
        // The buffer is cleared on every path, including after completion, so the indicator
        // returns to zero.
        pinBuffer.value = ""
    }

    private fun setNewData() {
        savePin = ""
        desc.value = "사용하실 비밀번호 6자리를 입력해주세요"
        isConfirm = false
    }

    private fun setConfirmData(savePin: String) {
        this.savePin = savePin
        desc.value = "한번 더 입력해주세요"
        isConfirm = true
    }

    override fun useBioAuth() {
        storageProvider.bioAuthState = 1
        complete(true)
    }

    override fun unUseBioAuth() {
        storageProvider.bioAuthState = 0
        complete(true)
    }
}
