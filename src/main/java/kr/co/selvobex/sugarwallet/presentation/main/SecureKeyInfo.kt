package kr.co.selvobex.sugarwallet.presentation.main

data class SecureKeyInfo(val minLength: Int, val maxLength: Int, val type: Int)
