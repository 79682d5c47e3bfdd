package kr.co.selvobex.sugarwallet

import kr.co.selvobex.sugarwallet.data.http.HttpService
import kr.co.selvobex.sugarwallet.data.scraping.ScrapingService
import kr.co.selvobex.sugarwallet.data.storage.LocalStorage
import kr.co.selvobex.sugarwallet.domain.HttpProvider
import kr.co.selvobex.sugarwallet.domain.NotificationProvider
import kr.co.selvobex.sugarwallet.domain.ScrapingProvider
import kr.co.selvobex.sugarwallet.domain.StorageProvider
import kr.co.selvobex.sugarwallet.presentation.intro.NewVersionInfoViewModel
import kr.co.selvobex.sugarwallet.presentation.intro.PermissionViewModel
import kr.co.selvobex.sugarwallet.presentation.intro.SplashViewModel
import kr.co.selvobex.sugarwallet.presentation.main.WebViewModel
import kr.co.selvobex.sugarwallet.presentation.pin.ChangePinViewModel
import kr.co.selvobex.sugarwallet.presentation.pin.RegisterPinViewModel
import kr.co.selvobex.sugarwallet.presentation.pin.UseBioPinViewModel
import kr.co.selvobex.sugarwallet.presentation.pin.VerifyPinViewModel
import kr.co.selvobex.sugarwallet.presentation.securekey.SecureKeyViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// The app's module: each definition carries its concrete type and is built through its inlined closure
object AppGetModulesClosure : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single { AppGetModulesSpecialInlinedSingleClosure1x1(this, it) as LocalStorage }
        module.single { AppGetModulesSpecialInlinedSingleClosure1x2(this, it) as ScrapingService }
        module.single { AppGetModulesSpecialInlinedSingleClosure1x3(this, it) as HttpService }
        module.single { AppGetModulesSpecialInlinedSingleClosure1x4(this, it) as NotificationProvider }
        module.factory { AppGetModulesSpecialInlinedFactoryClosure1x1(this, it) as StorageProvider }
        module.factory { AppGetModulesSpecialInlinedFactoryClosure1x2(this, it) as ScrapingProvider }
        module.factory { AppGetModulesSpecialInlinedFactoryClosure1x3(this, it) as HttpProvider }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x1(this, it) as SplashViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x2(this, it) as PermissionViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x3(this, it) as NewVersionInfoViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x4(this, it) as WebViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x5(this, it) as RegisterPinViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x6(this, it) as VerifyPinViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x7(this, it) as UseBioPinViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x8(this, it) as ChangePinViewModel }
        module.viewModel { AppGetModulesSpecialInlinedViewModelClosure1x9(this, it) as SecureKeyViewModel }
    }
}
