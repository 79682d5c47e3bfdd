/*
 * Sends an intro screen on to the permission, new-version-info or web screen, whichever of three
 * view-model streams emits; the subscriptions start after the base onCreate.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import kr.co.selvobex.sugarwallet.extension.startActivity
import kr.co.selvobex.sugarwallet.presentation.base.BaseActivity
import kr.co.selvobex.sugarwallet.presentation.main.WebActivity

abstract class IntroActivity<VB : ViewDataBinding>(res: Int) : BaseActivity<VB>(res) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each subscription goes to collect. An emission opens a new screen but does not finish
        // this one.
        vm.observeNextToPermission().subscribe {
            startActivity(PermissionActivity::class)
        }.let { collect(it) }

        vm.observeNextToNewVersionInfo().subscribe {
            startActivity(NewVersionInfoActivity::class)
        }.let { collect(it) }

        vm.observeNextToWeb().subscribe {
            startActivity(WebActivity::class)
        }.let { collect(it) }
    }

    /**
     * Read in onCreate, so subclasses must have it ready by then.
     */
    protected abstract val vm: IntroViewModel
}
