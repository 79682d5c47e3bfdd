package kr.co.selvobex.sugarwallet

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in Robolectric from its launcher icon and takes the steps given in the system property `steps`,
 * separated by `;`:
 *   wait MS | grant | deny | tap VIEW_ID | press BUTTON_TEXT | js BRIDGE_MESSAGE_JSON | bio ok|fail | back | start ACTIVITY_CLASS [INT_EXTRA=N]
 * After each step it prints the screen that is up with its texts; as it goes, each new screen, dialog, intent to another
 * app and script that the app runs in its page.
 *   mvn -q test -Dtest=Start -Dsteps="wait 2000; tap btnConfirm; grant"
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ScriptWebView::class])
class Start {
    private val driver = AppDriver { println("  $it") }

    @Test
    fun run() {
        driver.launch()
        println("start: ${driver.screen()}")
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val word = step.substringBefore(' ')
            val rest = step.substringAfter(' ', "")
            try {
                when (word) {
                    "wait" -> driver.wait(rest.toLong())
                    "grant", "deny" -> driver.answerPermissions(word == "grant")
                    "tap" -> driver.tap(rest)
                    "press" -> driver.press(rest)
                    "js" -> driver.bridge(rest)
                    "back" -> driver.back()
                    "bio" -> driver.biometric(rest == "ok")
                    "start" -> driver.start(android.content.Intent().setClassName(driver.app, rest.substringBefore(' ')).apply {
                        rest.split(' ').drop(1).map { it.split('=') }.forEach { (k, v) -> putExtra(k, v.toInt()) }
                    })
                    else -> error("unknown step: $step")
                }
            } catch (e: Exception) {
                println("$step -> error: $e")
                continue
            }
            println("$step -> ${driver.screen()}")
        }
    }

    @After
    fun close() = driver.close()
}
