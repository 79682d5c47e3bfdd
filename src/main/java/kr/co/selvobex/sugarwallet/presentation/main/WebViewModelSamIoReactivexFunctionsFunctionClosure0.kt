package kr.co.selvobex.sugarwallet.presentation.main

import io.reactivex.functions.Function

class WebViewModelSamIoReactivexFunctionsFunctionClosure0(private val function: (Any?) -> Any?) : Function<Any?, Any?> {

    override fun apply(p1: Any): Any? = function(p1)
}
