/*
 * Sends WebView links with non-web schemes to other apps and answers certificate errors with an
 * alert. shouldOverrideUrlLoading picks a private opener by URI scheme, and each opener builds an
 * Intent and starts it from the WebView's context. A launch that finds no app still counts as
 * handled.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kr.co.selvobex.sugarwallet.presentation.common.AlertBuilder

class WebClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val context = view?.context
        val uri = request?.url
        // Without a context or a URL nothing can be launched, so false lets the WebView load the
        // request itself.
        if (context == null || uri == null) return false

        return try {
            // Each opener returns Unit, which let turns into true (handled); any other scheme,
            // such as http, returns false and loads in the WebView.
            when (uri.scheme) {
                "intent" -> openIntent(context, uri)
                "market" -> openMarket(context, uri)
                "tel" -> openDial(context, uri)
                "sms" -> openMessage(context, uri)
                "mailto" -> openMail(context, uri)
                else -> return false
            }.let { true }
        } catch (e: ActivityNotFoundException) {
            true // no app on the phone takes this link
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        val context = view?.context ?: return

        // The four listed certificate problems get the untrusted-certificate message; any other
        // code, or a null error, gets the general one.
        val errorMessage = when (error?.primaryError) {
            SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_NOTYETVALID ->
                "이 사이트의 보안 인증서는 신뢰할 수 없습니다"
            else -> "보안 인증서에 오류가 있습니다"
        }

        // Both buttons cancel, so the page load stops whichever one the user picks.
        AlertBuilder(context, errorMessage)
            .setPositive { handler?.cancel() }
            .setNegative { handler?.cancel() }
            .show()
    }

    private fun openIntent(context: Context, uri: Uri) {
        // only what a browser may open: no named component or selector
        val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            .addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null)
        // Clearing the selector as well means the launch resolves only from this intent's own
        // action, data and category.
        intent.selector = null

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // target app missing: open its store page instead
            val marketIntent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=${intent.`package` ?: return}"))
            context.startActivity(marketIntent)
        }
    }

    private fun openMarket(context: Context, uri: Uri) {
        val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
        context.startActivity(intent)
    }

    private fun openDial(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }

    private fun openMessage(context: Context, uri: Uri) {
        // sms:<number>?body=<text> is opaque: it has no host and no query to read
        val part = uri.encodedSchemeSpecificPart
        val address = Uri.parse("smsto:${part.substringBefore('?')}")
        // For sms:123?body=hi%20there, the address becomes smsto:123 and the body becomes "hi
        // there". Without a '?' or a body= pair, the body stays null.
        val body = part.substringAfter('?', "").split('&').find { it.startsWith("body=") }?.let { Uri.decode(it.substring(5)) }

        val intent = Intent(Intent.ACTION_SENDTO, address)
            .putExtra("sms_body", body)
        context.startActivity(intent)
    }

    private fun openMail(context: Context, uri: Uri) {
        // ACTION_SENDTO with the mailto URI hands the address to an app that can send to it.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        context.startActivity(intent)
    }
}
