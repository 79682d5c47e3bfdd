/*
 * Base view model that collects Rx subscriptions and disposes them in onCleared, and exposes the
 * Application and a device id lookup to subclasses.
 */
package kr.co.selvobex.sugarwallet.presentation.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.heenam.espider.Engine
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.core.Koin
import org.koin.core.KoinComponent

abstract class BaseViewModel : ViewModel(), KoinComponent {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Resolved from Koin when the view model is built, so the Application must already be
     * registered in the root scope.
     */
    protected val app: Application = getKoin().rootScope.get<Application>()

    override fun onCleared() {
        compositeDisposable.clear()
    }

    protected fun collect(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Same JVM signature clash as the plain collect, hence the separate name.
     */
    @JvmName("collectSelf")
    protected fun Disposable.collect() = collect(this)

    // not an extension: Context.getDeviceId() (API 34, the virtual device id) would shadow it
    fun getDeviceId(context: Context) = Engine.getInstatnce(context).getDeviceInfo("deviceUUID") ?: ""
}
