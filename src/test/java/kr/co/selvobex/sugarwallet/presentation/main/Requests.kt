package kr.co.selvobex.sugarwallet.presentation.main

import android.net.Uri
import android.webkit.WebResourceRequest

/** A link the page follows, as the WebView hands it to its clients. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
