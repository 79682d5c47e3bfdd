package com.quarira.transkey

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import kr.co.selvobex.sugarwallet.findKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * TransKeyView typed through its own key buttons; what `done` hands over is decrypted with TransKeyCipher
 * under the secure key of the Intent, as the receiving side does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransKeyViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val done = mutableListOf<Intent>()
    private val cancelled = mutableListOf<Intent>()
    private lateinit var view: TransKeyView

    private fun open(vararg extras: Pair<String, Any>) {
        val bundle = Bundle()
        for ((name, value) in extras) when (value) {
            is Int -> bundle.putInt("mTK_$name", value)
            is Boolean -> bundle.putBoolean("mTK_$name", value)
            else -> bundle.putString("mTK_$name", value.toString())
        }
        val cipher = TransKeyCipher().apply { generateSecureKey() }
        view = TransKeyView.copyFromData(activity, cipher, KeypadOptions(bundle))
        view.setTransKeyListener(object : ITransKeyActionListener {
            override fun done(data: Intent) { done += data }
            override fun cancel(data: Intent) { cancelled += data }
        })
        view.setWindow(activity.window)
        activity.setContentView(view)
    }

    private fun type(text: String) = text.forEach { findKey(view, it)?.performClick() ?: error("no key '$it'") }

    private fun keys(root: View): List<KeyButton> = when (root) {
        is KeyButton -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { keys(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Presses the function key with this code on the keypad that is shown. */
    private fun press(code: Int) = keys(view).first { it.isShown && it.keyCode == code }.performClick()

    private fun shownPadType() = (keys(view).first { it.isShown }.parent.parent as KeypadView).keyPadType

    private fun tap(name: String) = view.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))!!.performClick()

    private fun receiver(data: Intent) = TransKeyCipher().apply { secureKey = data.getByteArrayExtra("mTK_secureKey") }

    /** The text the receiver decrypts from [hex] with one of TransKeyCipher's decrypt calls, or null if it refuses. */
    private fun TransKeyCipher.plain(hex: String, length: Int, decrypt: TransKeyCipher.(String, ByteArray) -> Boolean): String? {
        val out = ByteArray(length)
        return if (decrypt(hex, out)) String(out) else null
    }

    @Test
    fun numberPadKeysComeBackFromEveryOutputOfDone() {
        open("keypadType" to 4, "maxLength" to 8)
        type("80449")
        tap("transkey_done")

        val data = done.single()
        val receiver = receiver(data)
        assertEquals(5, data.getIntExtra("mTK_dataLength", 0))
        assertEquals("*****", data.getStringExtra("mTK_dummyData"))

        val cipherData = data.getStringExtra("mTK_cipherData")!!
        assertEquals(5 * 32, cipherData.length)
        assertNotEquals("the same key encrypts differently each time", cipherData.substring(64, 96), cipherData.substring(96, 128))
        assertEquals("80449", receiver.plain(cipherData, 5, TransKeyCipher::getDecryptCipherData))

        val cipherDataEx = data.getStringExtra("mTK_cipherDataEx")!!
        assertEquals(40 + 5 * 32, cipherDataEx.length)
        assertEquals("80449", receiver.plain(cipherDataEx, 5, TransKeyCipher::getDecryptCipherDataEx))

        // padded with encrypted filler blocks up to maxLength: decryption stops at the first filler
        val padded = data.getStringExtra("mTK_cipherDataExPadding")!!
        assertEquals(40 + 8 * 32, padded.length)
        assertEquals("80449", receiver.plain(padded, 5, TransKeyCipher::getDecryptCipherDataExWithPadding))

        assertEquals("80449", TransKeyCipher.decryptSecureData(data.getStringExtra("mTK_secureData")))

        // PBKDF2 re-encryption: the plain text in whole SEED blocks under the same key
        val reencrypted = receiver.getPBKDF2DataEncryptCipherDataEx(cipherDataEx)
        assertEquals(32, reencrypted.length)
        assertEquals("80449" + "\u0000".repeat(11), String(receiver.decryptData(TransKeyCipher.toByteArray(reencrypted), 16)))
    }

    @Test
    fun aChangedByteAnotherKeyOrACutBlockIsRefused() {
        // without random bytes (the stripped filler is no longer copied past the array's end) the same key gives the same block
        open("keypadType" to 4, "maxLength" to 4, "sameKeyEncryptEnable" to false)
        type("77")
        tap("transkey_done")

        val data = done.single()
        val receiver = receiver(data)
        val cipherData = data.getStringExtra("mTK_cipherData")!!
        assertEquals(cipherData.substring(0, 32), cipherData.substring(32))
        val cipherDataEx = data.getStringExtra("mTK_cipherDataEx")!!
        val padded = data.getStringExtra("mTK_cipherDataExPadding")!!
        assertEquals("77", receiver.plain(padded, 2, TransKeyCipher::getDecryptCipherDataExWithPadding))

        fun change(hex: String, at: Int) = hex.substring(0, at) + (if (hex[at] == '0') '1' else '0') + hex.substring(at + 1)
        for (at in listOf(0, 39, 40, 71)) {
            assertNull("HMAC byte $at", receiver.plain(change(cipherDataEx, at), 2, TransKeyCipher::getDecryptCipherDataEx))
            assertNull("HMAC byte $at", receiver.plain(change(padded, at), 2, TransKeyCipher::getDecryptCipherDataExWithPadding))
            assertNull("HMAC byte $at", receiver.getPBKDF2DataEncryptCipherDataEx(change(cipherDataEx, at)))
        }
        val stranger = TransKeyCipher().apply { generateSecureKey() }
        assertNull(stranger.plain(cipherDataEx, 2, TransKeyCipher::getDecryptCipherDataEx))
        assertNull(receiver.plain(cipherData.dropLast(2), 2, TransKeyCipher::getDecryptCipherData))
        assertNull(receiver.plain(cipherDataEx.dropLast(32), 2, TransKeyCipher::getDecryptCipherDataEx))
        assertEquals("", TransKeyCipher.decryptSecureData("00000000" + data.getStringExtra("mTK_secureData")!!.substring(8)))
    }

    @Test
    fun eachKeyOfTheQwertyPadDoesWhatOnKeySays() {
        open("keypadType" to 5, "maxLength" to 16)
        type("a1")
        press(-9)                 // a blank key types nothing
        assertEquals(2, view.inputLength)
        press(-6)                 // shift: upper case
        assertEquals(6, shownPadType())
        type("Q")
        press(-6)
        assertEquals(5, shownPadType())
        press(-2)                 // symbols, then back
        assertEquals(9, shownPadType())
        type("$")
        press(-3)
        assertEquals(5, shownPadType())
        press(-4)                 // space
        press(-1)                 // the alphabetical layout, then back
        assertEquals(7, shownPadType())
        type("z")
        press(-1)
        assertEquals(5, shownPadType())
        type("x")
        press(-8)                 // backspace drops the x
        assertEquals(6, view.inputLength)
        press(-5)                 // done

        val data = done.single()
        assertEquals("a1Q$ z", receiver(data).plain(data.getStringExtra("mTK_cipherDataEx")!!, 6, TransKeyCipher::getDecryptCipherDataEx))
        assertEquals("******", data.getStringExtra("mTK_dummyData"))
    }

    @Test
    fun minAndMaxLengthClearAllAndCancel() {
        open("keypadType" to 4, "minLength" to 4, "maxLength" to 6, "maxLengthMessage" to "6 at most", "useNumpadCancelButton" to true)
        type("123")
        press(-5)
        assertTrue(done.isEmpty())
        assertEquals("4", ShadowToast.getTextOfLatestToast())
        tap("transkey_done")
        assertTrue(done.isEmpty())

        type("4567")
        assertEquals(6, view.inputLength)
        assertEquals("6 at most", ShadowToast.getTextOfLatestToast())

        tap("transkey_clear_all")
        assertEquals(0, view.inputLength)
        type("9999")
        press(-10)
        assertTrue(done.isEmpty())
        val data = cancelled.single()
        assertEquals("9999", receiver(data).plain(data.getStringExtra("mTK_cipherData")!!, 4, TransKeyCipher::getDecryptCipherData))
    }

    @Test
    fun theHostCancelsBelowTheMinimumLength() {
        open("keypadType" to 4, "minLength" to 4, "maxLength" to 6)
        type("12")
        view.finishTransKey(false)
        assertTrue(done.isEmpty())
        val data = cancelled.single()
        assertEquals("12", receiver(data).plain(data.getStringExtra("mTK_cipherData")!!, 2, TransKeyCipher::getDecryptCipherData))
    }

    @Test
    fun withAutoFinishDoneClearsAndTheLastKeyFinishes() {
        open("keypadType" to 4, "maxLength" to 4, "autoFinish" to true)
        type("12")
        press(-5)
        assertEquals(0, view.inputLength)
        assertTrue(done.isEmpty())
        type("9876")
        val data = done.single()
        assertEquals("9876", receiver(data).plain(data.getStringExtra("mTK_cipherData")!!, 4, TransKeyCipher::getDecryptCipherData))
    }
}
