/*
 * Runs a three-step PIN change: check the current PIN, take a new one, then require it again
 * before storing it. The isVerify and isConfirm flags mark the current step, and each inputEnd
 * call moves it on.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.view.View

class ChangePinViewModel : UsedPinViewModel() {

    private var isVerify = false
    private var isConfirm = false
    private var savePin = ""

    override fun inputEnd() {
        val pin = pinBuffer.value ?: ""

        when {

            isVerify.not() -> {

                if (checkPass(pin)) setNewData()
                else alertMessage.onNext("비밀번호가 일치하지 않습니다")
            }
            isConfirm.not() -> {

                setConfirmData(pin)
            }
            // On a mismatch the user goes back to entering a new PIN, so the next input replaces
            // savePin.
            pin != savePin -> {

                setNewData()
                alertMessage.onNext("두 비밀번호가 일치하지 않습니다")
            }
            else -> {

                storageProvider.pinPass = pin
                alertMessage.onNext("비밀번호가 변경되었습니다")
                complete(true)
            }
        }

        // The buffer is cleared on every path.
        pinBuffer.value = ""
    }

    override val resetButtonVisibility = View.GONE

    override val closeButtonVisibility = View.VISIBLE

    private fun setNewData() {

        isVerify = true
        isConfirm = false
        desc.value = "새로운 비밀번호 6자리를 입력해주세요"
    }

    private fun setConfirmData(pin: String) {

        savePin = pin
        desc.value = "한번 더 입력해주세요"
        isConfirm = true
    }
}
