/*
 * Alert dialog builder that is not cancelable and always starts with a default positive button
 * whose click does nothing beyond closing the dialog.
 */
package kr.co.selvobex.sugarwallet.presentation.common

import android.content.Context
import androidx.appcompat.app.AlertDialog

class AlertBuilder : AlertDialog.Builder {
    /**
     * Construction sets the default button; callers call setPositive again to relabel it or give
     * it an action.
     */
    constructor(context: Context, message: String) : super(context) {
        setCancelable(false)
        setPositive()

        setMessage(message)
    }

    constructor(context: Context, res: Int) : super(context) {
        setCancelable(false)
        setPositive()

        setMessage(res)
    }

    /**
     * Returns AlertBuilder rather than the base builder so chained calls keep these helpers.
     */
    fun setPositive(
        s: String = "확인",
        delegate: (() -> Unit)? = null
    ): AlertBuilder {
        setPositiveButton(s) { _, _ -> delegate?.invoke() }

        return this
    }

    fun setNegative(
        s: String = "취소",
        delegate: (() -> Unit)? = null
    ): AlertBuilder {
        setNegativeButton(s) { _, _ -> delegate?.invoke() }

        return this
    }
}
