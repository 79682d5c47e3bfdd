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

// The app's module: each definition carries its concrete type and is built by its Definition object
object AppModuleDeclaration : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single { LocalStorageDefinition(this, it) as LocalStorage }
        module.single { ScrapingServiceDefinition(this, it) as ScrapingService }
        module.single { HttpServiceDefinition(this, it) as HttpService }
        module.single { NotificationProviderDefinition(this, it) as NotificationProvider }
        module.factory { StorageProviderDefinition(this, it) as StorageProvider }
        module.factory { ScrapingProviderDefinition(this, it) as ScrapingProvider }
        module.factory { HttpProviderDefinition(this, it) as HttpProvider }
        module.viewModel { SplashViewModelDefinition(this, it) as SplashViewModel }
        module.viewModel { PermissionViewModelDefinition(this, it) as PermissionViewModel }
        module.viewModel { NewVersionInfoViewModelDefinition(this, it) as NewVersionInfoViewModel }
        module.viewModel { WebViewModelDefinition(this, it) as WebViewModel }
        module.viewModel { RegisterPinViewModelDefinition(this, it) as RegisterPinViewModel }
        module.viewModel { VerifyPinViewModelDefinition(this, it) as VerifyPinViewModel }
        module.viewModel { UseBioPinViewModelDefinition(this, it) as UseBioPinViewModel }
        module.viewModel { ChangePinViewModelDefinition(this, it) as ChangePinViewModel }
        module.viewModel { SecureKeyViewModelDefinition(this, it) as SecureKeyViewModel }
    }
}
