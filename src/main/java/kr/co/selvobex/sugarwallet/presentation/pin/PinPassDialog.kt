/*
 * A non-cancelable PIN dialog that picks one of four view models from the mode stored in its
 * arguments and binds it to the layout. The view model drives the screen: its indicator index
 * fills the dots, and its streams trigger the biometric prompt, alerts and dismissal. Only a
 * success from the view model's completion stream completes the dialog's own subject, which
 * callers watch through observeComplete. A plain completion only dismisses.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.children

import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.CompletableSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel

import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.DialogPinPasswordBinding
import kr.co.selvobex.sugarwallet.extension.clickWithThrottle
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.extension.startActivity
import kr.co.selvobex.sugarwallet.presentation.base.BaseDialog
import kr.co.selvobex.sugarwallet.presentation.common.AlertBuilder
import kr.co.selvobex.sugarwallet.presentation.intro.SplashActivity
import kr.co.selvobex.sugarwallet.presentation.main.PinConfig

class PinPassDialog() :
  BaseDialog<DialogPinPasswordBinding>(R.layout.dialog_pin_password) {
  // the mode goes in the arguments, which the fragment manager keeps when it makes the dialog anew
  constructor(config: PinConfig) : this() {
    arguments = Bundle().apply { putSerializable("config", config) }
  }

  /**
   * Resolved lazily on first use in onCreateView, so the arguments must already hold a config by
   * then, or requireArguments throws.
   */
  internal val vm by lazy {
    when (requireArguments().getSerializable("config") as PinConfig) {
      PinConfig.REGISTER -> getViewModel<RegisterPinViewModel>()
      PinConfig.VERIFY -> getViewModel<VerifyPinViewModel>()
      PinConfig.USE_BIO -> getViewModel<UseBioPinViewModel>()
      PinConfig.CHANGE -> getViewModel<ChangePinViewModel>()
    }
  }
  /**
   * Completes only on view model success, so closing by the close button leaves callers of
   * observeComplete waiting.
   */
  private val complete = CompletableSubject.create()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Back press and outside touches are ignored, so only the close button, the view model streams
    // or a reset end the dialog.
    isCancelable = false
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    vm.indicatorIndex.observe(this) { setIndicator(it) }
    vm.observeComplete()
      .subscribeBy(
        onSuccess = {
          complete.onComplete()
          dismiss()
        },
        onComplete = { dismiss() }
      ).let { collect(it) }
    vm.observeTryBioAuth().subscribe { tryBioAuth() }.let { collect(it) }
    vm.observeAlertMessage().subscribe { showAlert(it) }.let { collect(it) }

    return super.onCreateView(inflater, container, savedInstanceState)
      .also {
        // binding variable id of the view model
        binder.setVariable(1, vm)
      }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binder.btnClose.clickWithThrottle().subscribe { dismiss() }.let { collect(it) }
    binder.btnReset.clickWithThrottle().subscribe { showResetQuestion() }.let { collect(it) }
  }

  fun observeComplete(): Completable = complete.onToMain()

  private fun setIndicator(index: Int) {
    // 인디케이터의 부모 뷰로부터 인디케이터들을 선택
    (binder.indicator.parent as ViewGroup).children.forEachIndexed { idx, view -> view.isSelected = idx < index }
  }

  private fun tryBioAuth() {
    val callback = object : BiometricPrompt.AuthenticationCallback() {
      // Any error, including a tap on the negative button, turns biometric use off.
      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        vm.unUseBioAuth()
      }

      override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        vm.useBioAuth()
      }
    }

    val promptInfo = BiometricPrompt.PromptInfo.Builder()
      .setTitle("레몬클립")
      .setNegativeButtonText("취소")
      .build()

    // Throws if the dialog is no longer attached to a context.
    BiometricPrompt(this, ContextCompat.getMainExecutor(context!!), callback)
      .authenticate(promptInfo)
  }

  private fun showResetQuestion() {
    // The splash screen opens only after the reset completes, and the subscription goes to collect
    // like the others.
    val positive: () -> Unit = { collect(vm.reset().subscribe { startActivity(SplashActivity::class) }) }
    // With no context, neither the question nor the reset happens.
    context?.let {
      AlertBuilder(it, "재설정 시 본인인증 단계로 돌아갑니다")
        .setPositive("재설정", positive)
        .setNegative()
        .show()
    }
  }

  private fun showAlert(message: String) {
    context?.let { AlertBuilder(it, message).show() }
  }
}
