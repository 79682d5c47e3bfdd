/*
 * Gathers a six-character PIN into a LiveData buffer and passes the full PIN to a subclass through
 * inputEnd. Subclasses report results through a one-shot completion stream, a one-shot
 * biometric-request stream and a stream of alert texts.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.PublishSubject
import kr.co.selvobex.sugarwallet.domain.StorageProvider
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.presentation.base.BaseViewModel

abstract class PinPassViewModel : BaseViewModel() {
    protected val storageProvider: StorageProvider = getKoin().rootScope.get()
    private val maxLength = 6
    protected val pinBuffer = MutableLiveData<String>()
    /**
     * A MaybeSubject terminates only once, so only the first complete call has any effect.
     */
    private val complete = MaybeSubject.create<Unit>()
    protected val tryBioAuth = CompletableSubject.create()
    protected val alertMessage = PublishSubject.create<String>()

    val desc = MutableLiveData<String>()
    abstract val closeButtonVisibility: Int
    abstract val resetButtonVisibility: Int
    /**
     * Runs from 0 to 6 and counts the characters entered so far.
     */
    val indicatorIndex: LiveData<Int> = Transformations.map(pinBuffer) { it.length }

    open fun observeComplete(): Maybe<Unit> = complete.onToMain()
    open fun observeTryBioAuth(): Completable = tryBioAuth.onToMain()
    open fun observeAlertMessage(): Observable<String> = alertMessage.onToMain()

    fun inputPin(pin: Char) {
        var buffer = pinBuffer.value ?: ""
        // Once the buffer is full, further input is ignored until a subclass clears it.
        if (buffer.length < maxLength) {
            pinBuffer.value = buffer + pin
            // This checks the old length. With "12345" buffered, 5 + 1 equals 6, so the sixth
            // character triggers inputEnd.
            if (buffer.length + 1 == maxLength) {
                inputEnd()
            }
        }
    }

    abstract fun inputEnd()

    fun deletePin() {
        var buffer = pinBuffer.value ?: ""
        if (buffer.isNotBlank()) {
            pinBuffer.value = buffer.substring(0, buffer.lastIndex)
        }
    }

    open fun useBioAuth() {}

    open fun unUseBioAuth() {}

    /**
     * On success the stream emits Unit. On failure it completes without a value, so observers can
     * tell the two outcomes apart.
     */
    fun complete(success: Boolean) {
        if (success) {
            complete.onSuccess(Unit)
        }
        complete.onComplete()
    }

    fun reset() = Completable.fromCallable {
        storageProvider.deleteAll()
    }
}
