/*
 * Marks the new version info as seen, then signals the WEB step.
 */
package kr.co.selvobex.sugarwallet.presentation.intro

import kr.co.selvobex.sugarwallet.domain.StorageProvider

class NewVersionInfoViewModel(
    private val storageProvider: StorageProvider
) : IntroViewModel() {

    fun confirm() {
        // Stored before emitting so whatever reacts to WEB sees the flag set.
        storageProvider.isCheckNewVersionInfo = true
        next.onSuccess(Next.WEB)
    }
}
