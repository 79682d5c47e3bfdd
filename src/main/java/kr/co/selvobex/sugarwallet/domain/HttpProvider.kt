/*
 * Converts a JSON header object into a string map and a string body into a request body, then
 * returns the service's POST call as a Single.
 */
package kr.co.selvobex.sugarwallet.domain

import io.reactivex.Single
import kr.co.selvobex.sugarwallet.data.http.HttpService
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class HttpProvider(private val httpService: HttpService) {

    fun post(
        url: String,
        header: JSONObject,
        body: String
    ): Single<ResponseBody> {
        val headerMap = HashMap<String, String>()
        // optString turns each header value into its string form.
        header.keys().forEach {
            headerMap.put(
                it,
                header.optString(it)
            )
        }

        val bodyObject = body.toRequestBody()

        return httpService.get().post(url, headerMap, bodyObject)
    }
}
