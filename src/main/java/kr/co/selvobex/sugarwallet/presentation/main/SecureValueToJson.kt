/*
 * An RxJava mapping function that builds the JSON reply for a secure value from its key, cipher,
 * plain and dummy fields.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import io.reactivex.functions.Function

import kr.co.selvobex.sugarwallet.presentation.securekey.SecureValue

import org.json.JSONObject

object SecureValueToJson : Function<SecureValue, JSONObject> {

    /**
     * The resultcd and action fields are always "0".
     */
    override fun apply(value: SecureValue) = JSONObject()
            .put("resultcd", "0")
            .put("encKey", value.key)
            .put("encdata", value.cipher)
            .put("plainData", value.plain)
            .put("plaintemp", value.dummy)
            .put("action", "0")
}
