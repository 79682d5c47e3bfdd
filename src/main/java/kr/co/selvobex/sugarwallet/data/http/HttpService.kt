package kr.co.selvobex.sugarwallet.data.http

import io.reactivex.Single
import kr.co.selvobex.sugarwallet.App
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

class HttpService {
    private val api: Api = Retrofit.Builder()
        .baseUrl("${App.API_ROOT}/")
        .client(OkHttpClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Api::class.java)

    fun get(): Api = api

    interface Api {
        @POST
        fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Single<ResponseBody>
    }
}
