/*
 * Base activity that inflates a data-binding layout and ties Rx subscriptions to its own lifetime;
 * subclasses call super.onCreate before touching binder and register subscriptions through collect
 * so that onDestroy disposes them all.
 */
package kr.co.selvobex.sugarwallet.presentation.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity<VB : ViewDataBinding>(
    private val res: Int
) : AppCompatActivity() {
    protected lateinit var binder: VB
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With res of 0 or less no layout is set and binder stays uninitialized, so reading it
        // throws.
        if (res > 0) binder = DataBindingUtil.setContentView<VB>(this, res).apply {
            lifecycleOwner = this@BaseActivity
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear disposes every collected subscription.
        compositeDisposable.clear()
    }

    fun collect(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Both collect forms compile to collect(Disposable) on the JVM, so this one needs a distinct
     * JVM name.
     */
    @JvmName("collectSelf")
    fun Disposable.collect() = collect(this)
}
