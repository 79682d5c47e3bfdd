package kr.co.selvobex.sugarwallet

import android.Manifest
import android.webkit.WebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** Starts the app from its launcher icon, as a user who granted the phone permission before, and confirms the new-version screen. */
fun AppDriver.openWeb(): AppDriver {
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    return launch().wait(2000).tap("btnConfirm")
}

val AppDriver.web: WebView get() = activity.findViewById<WebView>(R.id.web)!!

/** The argument of the last script the app ran in its page, which must call [function]. */
fun AppDriver.answer(function: String): String = scripts.last().let {
    check(it.startsWith("$function(") && it.endsWith(")")) { "last script: $it" }
    it.substring(function.length + 1, it.length - 1)
}

fun AppDriver.answerJson(function: String) = JSONObject(answer(function))
