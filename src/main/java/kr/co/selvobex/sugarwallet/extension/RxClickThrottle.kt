/*
 * Throttles view clicks with one top-level timestamp shared by every view, so an accepted click on
 * any view blocks clicks on all views for 300 ms.
 */
package kr.co.selvobex.sugarwallet.extension

import android.view.View

import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable

private var lastClickTime: Long = 0
private const val CLICK_DELAY = 300L

/**
 * The comparison is strict, so a click exactly 300 ms later is dropped.
 */
private fun checkDelay(): Boolean = CLICK_DELAY < System.currentTimeMillis() - lastClickTime

private fun delaySync() {
    lastClickTime = System.currentTimeMillis()
}

fun View.clickWithThrottle(): Observable<Unit> {
    return clicks()
        .filter { checkDelay() }
        .doOnNext{ delaySync() }
}
