package kr.co.selvobex.sugarwallet.presentation.securekey

data class SecureValue(val key: String, val cipher: String, val plain: String, val dummy: String)
