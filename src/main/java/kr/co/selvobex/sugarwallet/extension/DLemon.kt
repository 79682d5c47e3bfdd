/*
 * Helpers convert hex strings to and from byte arrays, and turn org.json objects and arrays into
 * Kotlin collections.
 */
package kr.co.selvobex.sugarwallet.extension

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each index i parses characters 2i and 2i+1 as one base-16 byte, so "0aff" gives 10 and -1, and
 * an odd trailing character is dropped.
 */
fun String.hexToBytes(): ByteArray {
    return ByteArray(length / 2)
        .mapIndexed { index, _ -> substring(index * 2, (index * 2) + 2) }
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun ByteArray.toHexString(): String {
    return joinToString("") { "%02x".format(it) }
}

//Reified : 특정한 타입을 더 다르게(불필요하게) 지정하지 않아도된다.
inline fun <reified T> JSONObject.toMap(): HashMap<String, T> {
    // Because T is reified, the TypeToken keeps the value type, so Gson can parse the object's
    // JSON text into that map.
    val type: Type = object : TypeToken<HashMap<String?, T>?>() {}.type
    return Gson().fromJson(this.toString(), type)
}

fun JSONArray.toList(): List<Any> {
    val ret = mutableListOf<Any>()
    for (i in 0 until length()) {
        ret.add(get(i))
    }
    return ret
}
