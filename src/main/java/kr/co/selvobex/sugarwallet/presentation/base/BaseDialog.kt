/*
 * Base full-screen dialog fragment that inflates a data-binding layout in onCreateView and
 * disposes collected Rx subscriptions in onDestroy. Subclasses may use binder only from
 * onCreateView on.
 */
package kr.co.selvobex.sugarwallet.presentation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kr.co.selvobex.sugarwallet.R

abstract class BaseDialog<VB : ViewDataBinding>(
    private val res: Int
) : DialogFragment() {
    protected lateinit var binder: VB
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No title bar, and the app theme instead of a default dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // There is no res > 0 check here as in BaseActivity, so res must be a layout id.
        // attachToRoot is false because the fragment attaches the returned view itself.
        binder = DataBindingUtil.inflate<VB>(inflater, res, container, false).apply {
            lifecycleOwner = this@BaseDialog
        }

        return binder.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Subscriptions live until the fragment is destroyed, not just until its view is.
        compositeDisposable.clear()
    }

    fun collect(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
