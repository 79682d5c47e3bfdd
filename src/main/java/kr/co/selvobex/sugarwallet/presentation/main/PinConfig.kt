/*
 * Lists the four modes a PIN dialog can be opened in.
 */
package kr.co.selvobex.sugarwallet.presentation.main

enum class PinConfig {
    REGISTER, VERIFY, USE_BIO, CHANGE
}
