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
                else alertMessage.onNext("\ube44\ubc00\ubc88\ud638\uac00 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4")
            }
            isConfirm.not() -> {

                setConfirmData(pin)
            }
            pin != savePin -> {

                setNewData()
                alertMessage.onNext("\ub450 \ube44\ubc00\ubc88\ud638\uac00 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4")
            }
            else -> {

                storageProvider.pinPass = pin
                alertMessage.onNext("\ube44\ubc00\ubc88\ud638\uac00 \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4")
                complete(true)
            }
        }

        pinBuffer.value = ""
    }

    override val resetButtonVisibility = View.GONE

    override val closeButtonVisibility = View.VISIBLE

    private fun setNewData() {

        isVerify = true
        isConfirm = false
        desc.value = "\uc0c8\ub85c\uc6b4 \ube44\ubc00\ubc88\ud638 6\uc790\ub9ac\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694"
    }

    private fun setConfirmData(pin: String) {

        savePin = pin
        desc.value = "\ud55c\ubc88 \ub354 \uc785\ub825\ud574\uc8fc\uc138\uc694"
        isConfirm = true
    }
}
