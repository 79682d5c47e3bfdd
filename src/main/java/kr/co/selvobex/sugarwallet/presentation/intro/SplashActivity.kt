/*
 * Hosts the splash screen. onCreate starts the view model's two-second timer, and back presses are
 * ignored so the user stays here until the timer has chosen the next screen.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.os.Bundle

import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.ActivitySplashBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : IntroActivity<ActivitySplashBinding>(R.layout.activity_splash) {

    override val vm by viewModel<SplashViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm.startSplash()
    }

    override fun onBackPressed() {
        //NoOp
    }
}
