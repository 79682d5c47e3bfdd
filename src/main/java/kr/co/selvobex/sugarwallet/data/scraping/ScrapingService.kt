package kr.co.selvobex.sugarwallet.data.scraping

import android.app.Application
import com.heenam.espider.Engine
import io.reactivex.Observable
import org.json.JSONObject

class ScrapingService(private val app: Application) {
    private val engine = Engine.getInstatnce(app)

    // the job that waits for a two-way answer: thread index to job index
    @Volatile
    private var twoWayJob: Pair<Int, Int>? = null

    fun setOptionsRaon(key: String): ScrapingService = apply { engine.setOptionRaon(key) }

    // one engine job a module; the engine calls back on its own thread
    fun request(modules: List<JSONObject>): Observable<Result> = Observable.create { source ->
        val emitter = source.serialize()
        engine.startThread(modules, object : Engine.EngineInterface {
            override fun onJobResult(threadIndex: Int, jobIndex: Int, error: Int, userError: String, errorMessage: String, resultJsonString: String) {
                emitter.onNext(if (error == Engine.ERROR_NONE) Result.Success(jobIndex, resultJsonString) else Result.Fail(jobIndex, error, userError, errorMessage))
            }

            override fun onJobRequireTwoWay(threadIndex: Int, jobIndex: Int, requireJsonString: String) {
                twoWayJob = threadIndex to jobIndex
                emitter.onNext(Result.Certify(requireJsonString))
            }

            override fun onThreadComplete(threadIndex: Int) = emitter.onComplete()
        })
    }

    fun extendParams(param: JSONObject) {
        val (threadIndex, jobIndex) = twoWayJob ?: return
        twoWayJob = null
        engine.setExtendParams(threadIndex, jobIndex, param)
    }

    fun cancelAllForce() {
        twoWayJob = null
        engine.cancelAll()
    }

    sealed class Result {
        class Success(val index: Int, val resultData: String) : Result()
        class Fail(val index: Int, val code: Int, val userError: String, val message: String) : Result()
        class Certify(val require: String) : Result()
    }
}
