package kr.co.selvobex.sugarwallet.data.scraping

import android.app.Application
import io.reactivex.Observable
import org.json.JSONObject

class ScrapingService(private val app: Application) {
    private var secureKey = ""

    fun setOptionsRaon(key: String): ScrapingService = apply { secureKey = key }

    fun request(modules: List<JSONObject>): Observable<Result> = Observable.empty()

    fun extendParams(param: JSONObject) {}

    fun cancelAllForce() {}

    sealed class Result {
        class Success(val index: Int, val resultData: String) : Result()
        class Fail(val index: Int, val code: Int, val userError: String, val message: String) : Result()
        class Certify(val require: String) : Result()
    }
}
