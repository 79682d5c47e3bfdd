package kr.co.selvobex.sugarwallet.presentation.securekey

import com.quarira.transkey.TransKeyCipher
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.openWeb
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The page asks for the secure keypad (ACT1001), the user types on the dialog's keys, and the page's callback
 * gets the secure key, the cipher data, the plain text and the dummy text.
 */
@RunWith(RobolectricTestRunner::class)
class SecureKeyDialogTest {
    private val driver = AppDriver()

    @Before
    fun startAtTheWebScreen() {
        driver.openWeb()
    }

    @After
    fun close() = driver.close()

    private fun askKeypad(keypadType: Int, min: Int, max: Int) = driver.bridge(
        """{"action_code":"ACT1001","callBack":"onSecureKey","action_param":[{"min_length":$min,"max_length":$max,"keypad_type":$keypadType}]}"""
    )

    private fun answers() = driver.scripts.filter { it.startsWith("onSecureKey(") }
        .map { JSONObject(it.removePrefix("onSecureKey(").removeSuffix(")")) }

    /** Checks the page's one answer: the plain text, and cipher data that decrypt to it under the key given. */
    private fun checkAnswer(typed: String) {
        val answer = answers().single()
        assertEquals("0", answer.getString("resultcd"))
        assertEquals(typed, answer.getString("plainData"))
        assertEquals("*".repeat(typed.length), answer.getString("plaintemp"))
        val receiver = TransKeyCipher().apply { secureKey = TransKeyCipher.toByteArray(answer.getString("encKey")) }
        val plain = ByteArray(typed.length)
        assertTrue(receiver.getDecryptCipherData(answer.getString("encdata"), plain))
        assertEquals(typed, String(plain))
        assertNull("the dialog is closed", driver.dialogView())
    }

    @Test
    fun numberPad() {
        askKeypad(1, 4, 6).type("90210").tap("transkey_done")
        checkAnswer("90210")
    }

    @Test
    fun qwertyPad() {
        askKeypad(2, 4, 12).type("pass 2024").tap("transkey_done")
        checkAnswer("pass 2024")
    }

    @Test
    fun theKeypadStaysUpWhenThePhoneTurns() {
        askKeypad(1, 4, 6).rotate()
        assertNotNull("the dialog is up again", driver.dialogView())
        driver.type("1234")
    }

    @Test
    fun tooShortIsRefusedAndCancelGivesNoAnswer() {
        askKeypad(1, 6, 8).type("123").tap("transkey_done")
        assertEquals("6", ShadowToast.getTextOfLatestToast())
        assertNotNull("the dialog stays", driver.dialogView())
        driver.tap("transkey_cancel")
        assertNull(driver.dialogView())
        assertTrue(answers().isEmpty())
    }
}
