/*
 * Serializable value holding a minimum length, a maximum length and an integer type.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import java.io.Serializable

data class SecureKeyInfo(val minLength: Int, val maxLength: Int, val type: Int) : Serializable
