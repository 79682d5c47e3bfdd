package kr.co.selvobex.sugarwallet

import io.reactivex.functions.Consumer

// Keeps the advertising id that initServiceData read
object AdIdKeeper : Consumer<String> {
    override fun accept(t: String) {
        App.adId = t
    }
}
