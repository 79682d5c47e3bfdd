/*
 * Runs the permission screen. The confirm button asks the view model to request the phone-state
 * permission. Each denial message from the view model is shown in an alert, and its positive
 * button opens this app's system settings page.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import kr.co.selvobex.sugarwallet.R
import kr.co.selvobex.sugarwallet.databinding.ActivityPermissionBinding
import kr.co.selvobex.sugarwallet.extension.clickWithThrottle
import kr.co.selvobex.sugarwallet.presentation.common.AlertBuilder

import org.koin.androidx.viewmodel.ext.android.viewModel

class PermissionActivity : IntroActivity<ActivityPermissionBinding>(R.layout.activity_permission) {

    override val vm by viewModel<PermissionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribed in onCreate, before any click, because a PublishSubject drops items that
        // arrive while nothing is subscribed.
        vm.observeDenied().subscribe(::alertDenied).collect()

        binder.btnConfirm.clickWithThrottle().subscribe {
            vm.request()
        }.collect()
    }

    private fun alertDenied(message: String) {
        AlertBuilder(this, message)
                .setPositive("설정", ::openAppSettings)
                .setNegative("확인")
                .show()
    }

    private fun openAppSettings() {
        // Opens the system app-details page for this package, where the user can grant the
        // permission by hand.
        val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName")
        ).addCategory(Intent.CATEGORY_DEFAULT).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
        )

        startActivity(intent)
    }
}
