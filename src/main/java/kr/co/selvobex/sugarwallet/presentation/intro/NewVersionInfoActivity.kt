/*
 * Screen that shows new version info and, on a throttled confirm click, tells its view model to
 * record it and move on.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.os.Bundle
import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.ActivityNewVersionInfoBinding
import kr.co.selvobex.sugarwallet.extension.clickWithThrottle
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewVersionInfoActivity : IntroActivity<ActivityNewVersionInfoBinding>(R.layout.activity_new_version_info) {
    override val vm: NewVersionInfoViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The subscription is collected so it is disposed in onDestroy.
        binder.btnConfirm.clickWithThrottle()
            .subscribe { vm.confirm() }
            .let { collect(it) }
    }
}
