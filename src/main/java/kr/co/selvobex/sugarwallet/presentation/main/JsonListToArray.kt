/*
 * An RxJava mapping function that wraps a list of JSON objects in a JSONArray.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import io.reactivex.functions.Function

import org.json.JSONArray
import org.json.JSONObject

object JsonListToArray : Function<List<JSONObject>, JSONArray> {

    override fun apply(list: List<JSONObject>) = JSONArray(list)
}
