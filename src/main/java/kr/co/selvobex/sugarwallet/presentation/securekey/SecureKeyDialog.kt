package kr.co.selvobex.sugarwallet.presentation.securekey

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quarira.transkey.ITransKeyActionListener
import com.quarira.transkey.TransKeyView
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.DialogSecureKeyBinding
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.presentation.base.BaseDialog
import kr.co.selvobex.sugarwallet.presentation.main.SecureKeyInfo

class SecureKeyDialog() :
    BaseDialog<DialogSecureKeyBinding>(R.layout.dialog_secure_key), ITransKeyActionListener {
    // the keypad options go in the arguments, which the fragment manager keeps when it makes the dialog anew
    constructor(info: SecureKeyInfo) : this() {
        arguments = Bundle().apply { putSerializable("info", info) }
    }

    private val info get() = requireArguments().getSerializable("info") as SecureKeyInfo
    internal val vm: SecureKeyViewModel by viewModel()
    private val complete = SingleSubject.create<SecureValue>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val keypad = TransKeyView.copyFromData(requireContext(), vm.cipher, vm.options(info))
        keypad.setTransKeyListener(this)
        keypad.setWindow(dialog?.window)
        binder.keypad.addView(keypad)
    }

    // 완료: 입력값을 돌려주고 닫는다
    override fun done(data: Intent) {
        complete.onSuccess(vm.toSecureValue(data))
        dismiss()
    }

    // 취소: 응답 없이 닫는다
    override fun cancel(data: Intent?) {
        dismiss()
    }

    fun observeComplete(): Single<SecureValue> = complete.onToMain()
}
