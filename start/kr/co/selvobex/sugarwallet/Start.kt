package kr.co.selvobex.sugarwallet

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in Robolectric from its launcher icon and takes the steps given in the system property `steps`,
 * separated by `;` (`\;` is a `;` inside a step):
 *   wait MS | grant | deny | tap VIEW_ID | press BUTTON_TEXT | js BRIDGE_MESSAGE_JSON | bio ok|fail | back | start ACTIVITY_CLASS [INT_EXTRA=N]
 *   | type KEYS (on the secure keypad that is up) | link URL (the page follows a link) | sslerror SSL_ERROR_CODE
 *   | photo WIDTHxHEIGHT (the camera or gallery returns a photo) | token FCM_TOKEN | push FCM_FIELDS_JSON
 *   | notification (taps the latest notification)
 * It prints each step, then as it goes each new screen, dialog, toast, intent to another app and script that the app
 * runs in its page, and after the step (`=`) the screen that is up with its texts.
 *   mvn -q test -Dtest=Start -Dsteps="wait 2000; tap btnConfirm; grant"
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ScriptWebView::class])
class Start {
    private val driver = AppDriver { println("  $it") }

    @Test
    fun run() {
        driver.launch()
        println("start\n  = ${driver.screen()}")
        for (step in System.getProperty("steps", "").split(Regex("""(?<!\\);""")).map { it.trim().replace("\\;", ";") }.filter { it.isNotEmpty() }) {
            val word = step.substringBefore(' ')
            val rest = step.substringAfter(' ', "")
            println(step)
            try {
                when (word) {
                    "wait" -> driver.wait(rest.toLong())
                    "grant", "deny" -> driver.answerPermissions(word == "grant")
                    "tap" -> driver.tap(rest)
                    "press" -> driver.press(rest)
                    "js" -> driver.bridge(rest)
                    "type" -> driver.type(rest)
                    "back" -> driver.back()
                    "link" -> driver.follow(rest)
                    "sslerror" -> driver.sslError(rest.toInt())
                    "photo" -> driver.photo(rest.substringBefore('x').toInt(), rest.substringAfter('x').toInt())
                    "token" -> driver.newToken(rest)
                    "push" -> driver.push(org.json.JSONObject(rest).let { json -> json.keys().asSequence().associateWith { json.getString(it) } })
                    "notification" -> driver.tapNotification()
                    "bio" -> driver.biometric(rest == "ok")
                    "start" -> driver.start(android.content.Intent().setClassName(driver.app, rest.substringBefore(' ')).apply {
                        rest.split(' ').drop(1).map { it.split('=') }.forEach { (k, v) -> putExtra(k, v.toInt()) }
                    })
                    else -> error("unknown step: $step")
                }
            } catch (e: Exception) {
                println("  error: $e")
                continue
            }
            println("  = ${driver.screen()}")
        }
    }

    @After
    fun close() = driver.close()
}
