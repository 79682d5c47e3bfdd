package kr.co.selvobex.sugarwallet.presentation.securekey

import androidx.fragment.app.DialogFragment
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.presentation.main.SecureKeyInfo

class SecureKeyDialog(private val info: SecureKeyInfo) : DialogFragment() {
    private val complete = SingleSubject.create<SecureValue>()

    fun observeComplete(): Single<SecureValue> = complete.onToMain()
}
