/*
 * Passes a key and the JSONObject entries of a module array to ScrapingService and observes the
 * results via onToMain. webConverter flattens each Result into a JSON object, while addParamExt
 * and cancel forward straight to the service.
 */
package kr.co.selvobex.sugarwallet.domain

import io.reactivex.Observable
import kr.co.selvobex.sugarwallet.data.scraping.ScrapingService
import kr.co.selvobex.sugarwallet.extension.onToMain
import kr.co.selvobex.sugarwallet.extension.toList
import org.json.JSONArray
import org.json.JSONObject

class ScrapingProvider(private val scrapingService: ScrapingService) {

    fun build(key: String, modules: JSONArray?): Observable<ScrapingService.Result> {
        // A null array yields an empty module list, and entries that are not JSONObjects are
        // dropped rather than raising an error.
        return scrapingService
            .setOptionsRaon(key)
            .request(modules?.toList()?.filterIsInstance<JSONObject>() ?: listOf()).onToMain()
    }

    fun webConverter(result: ScrapingService.Result): JSONObject {
        // Both branches emit the same five keys: Success sets error to "0" with empty failure
        // fields, Fail leaves resultJsonString empty, and any other Result gives an empty object.
        return when (result) {
            is ScrapingService.Result.Success -> JSONObject()
                    .put("jobIndex", result.index)
                    .put("error", "0")
                    .put("userError", "")
                    .put("errorMessage", "")
                    .put("resultJsonString", result.resultData)

            is ScrapingService.Result.Fail -> JSONObject()
                    .put("jobIndex", result.index)
                    .put("error", result.code.toString())
                    .put("userError", result.userError)
                    .put("errorMessage", result.message)
                    .put("resultJsonString", "")

            else -> JSONObject()
        }
    }

    fun addParamExt(paramExtInfo: JSONObject) {
        scrapingService.extendParams(paramExtInfo)
    }

    fun cancel() {
        scrapingService.cancelAllForce()
    }
}
