/*
 * Adapts Dexter's single and multiple permission listeners to one Boolean callback, so callers
 * learn only whether the request succeeded.
 */
package kr.co.selvobex.sugarwallet.extension

import com.karumi.dexter.DexterBuilder
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener

/**
 * Reports true on grant and false on denial, and the response details are discarded.
 */
fun DexterBuilder.SinglePermissionListener.withListener(delegate: (Boolean) -> Unit) : DexterBuilder
        = withListener(object : PermissionListener {
    override fun onPermissionGranted(res: PermissionGrantedResponse?) {
        delegate(true)
    }
    override fun onPermissionDenied(res: PermissionDeniedResponse?) {
        delegate(false)
    }
    override fun onPermissionRationaleShouldBeShown(
        req: PermissionRequest?,
        token: PermissionToken?
    ) {
        // Continues the request without showing any rationale to the user.
        token?.continuePermissionRequest()
    }
})

fun DexterBuilder.MultiPermissionListener.withListener(delegate: (Boolean) -> Unit) : DexterBuilder
        = withListener(object : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report counts as denial, and one denied permission among several makes the result
        // false.
        delegate(report?.areAllPermissionsGranted() ?: false)
    }
    override fun onPermissionRationaleShouldBeShown(
        reqs: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        // As in the single case, the rationale is skipped and the request proceeds.
        token?.continuePermissionRequest()
    }
})
