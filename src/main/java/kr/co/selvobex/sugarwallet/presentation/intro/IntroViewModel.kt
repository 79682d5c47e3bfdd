/*
 * Base view model for intro screens: a subclass emits one Next value, and each screen observes it
 * through the method for the destination it handles.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import io.reactivex.Maybe
import io.reactivex.subjects.SingleSubject
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.presentation.base.BaseViewModel

abstract class IntroViewModel : BaseViewModel() {

    /**
     * A SingleSubject holds at most one value, and subscribers that arrive after it is set still
     * receive it.
     */
    protected val next: SingleSubject<Next> = SingleSubject.create()

    /**
     * filter turns the Single into a Maybe that completes empty unless the value is PERMISSION.
     */
    fun observeNextToPermission(): Maybe<Unit> = next
        .onToMain()
        .filter { it == Next.PERMISSION }
        .map {  }

    fun observeNextToNewVersionInfo(): Maybe<Unit> = next
        .onToMain()
        .filter { it == Next.NEW_VERSION_INFO }
        .map {  }

    fun observeNextToWeb(): Maybe<Unit> = next
        .onToMain()
        .filter { it == Next.WEB }
        .map {  }

    protected enum class Next {
        PERMISSION, NEW_VERSION_INFO, WEB
    }
}
