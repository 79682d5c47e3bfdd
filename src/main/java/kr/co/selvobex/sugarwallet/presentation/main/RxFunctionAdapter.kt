package kr.co.selvobex.sugarwallet.presentation.main

import io.reactivex.functions.Function

class RxFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {

    override fun apply(value: Any): Any? = function(value)
}
