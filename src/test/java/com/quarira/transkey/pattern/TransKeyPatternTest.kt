package com.quarira.transkey.pattern

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.quarira.transkey.ITransKeyActionListener
import com.quarira.transkey.TransKeyCipher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * The pattern lock refuses every licence key (no key: -1, any key: -2); the tests of the drawing begin behind
 * that check, at the manager's own pattern view: each cell encrypted, a short pattern cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransKeyPatternTest {
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun theLicenceCheckRefusesTheActivityAndTheManager() {
        for ((key, code) in listOf(null to -1, "ANY-LICENCE-KEY" to -2)) {
            val intent = Intent(context, TransKeyPatternActivity::class.java).putExtra("mTK_licenseKey", key)
            val activity = Robolectric.buildActivity(TransKeyPatternActivity::class.java, intent).setup().get()
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertEquals("$code", shadowOf(activity).resultIntent.getStringExtra("mTK_errorMessage"))

            val container = FrameLayout(context)
            val manager = TransKeyPatternManager(context, Intent().putExtra("mTK_licenseKey", key), container)
            assertEquals(code, manager.addPatternCtrlView(RelativeLayout.LayoutParams(300, 300)))
            assertEquals(0, container.childCount)
        }
    }

    @Test
    fun aKeyThatCannotBeDerivedIsGenerated() {
        // a salt and a password without an iteration count: PBKDF2 refuses 0 iterations, and no secure key is given
        val extras = Intent().putExtra("mTK_Pbkdf_salt", "sugar-salt".toByteArray()).putExtra("mTK_Pbkdf_randomKey", "pattern".toByteArray())
        val manager = TransKeyPatternManager(context, extras, FrameLayout(context))
        assertEquals(16, manager.patternView.transKeyCipher.secureKey.size)
        val activity = Robolectric.buildActivity(TransKeyPatternActivity::class.java, Intent(extras).setClass(context, TransKeyPatternActivity::class.java)).setup().get()
        assertEquals("-1", shadowOf(activity).resultIntent.getStringExtra("mTK_errorMessage"))
    }

    @Test
    fun eachCellDrawnIsEncryptedAndAShortPatternIsCancelled() {
        val salt = "sugar-salt".toByteArray()
        val manager = TransKeyPatternManager(context, Intent()
            .putExtra("mTK_Pbkdf_salt", salt)
            .putExtra("mTK_Pbkdf_randomKey", "pattern".toByteArray())
            .putExtra("mTK_Pbkdf_initalVector", 1000), FrameLayout(context))
        val done = mutableListOf<Intent>()
        val cancelled = mutableListOf<Intent>()
        manager.setiTransKeyActionListener(object : ITransKeyActionListener {
            override fun done(data: Intent) { done += data }
            override fun cancel(data: Intent) { cancelled += data }
        })
        val view = manager.patternView
        view.layout(0, 0, 300, 300)

        // cells are 100 px wide; cell index = row * 3 + column, typed as its digit (index + 1)
        fun draw(vararg points: Pair<Int, Int>) {
            val time = SystemClock.uptimeMillis()
            points.forEachIndexed { i, (x, y) ->
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x.toFloat(), y.toFloat(), 0))
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        }

        draw(50 to 50, 150 to 50)
        assertTrue(done.isEmpty())
        assertEquals(2, cancelled.single().getIntExtra("mTK_dataLength", 0))

        // across the top row and down the right column: the cells jumped over (1 and 5) join the pattern
        draw(50 to 50, 250 to 50, 250 to 250)
        val data = done.single()
        val key = data.getByteArrayExtra("mTK_secureKey")!!
        val derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(PBEKeySpec("pattern".toCharArray(), salt, 1000, 128)).encoded
        assertArrayEquals(derived, key)
        assertEquals(5, data.getIntExtra("mTK_dataLength", 0))

        val receiver = TransKeyCipher().apply { secureKey = key }
        val plain = ByteArray(5)
        assertTrue(receiver.getDecryptCipherDataEx(data.getStringExtra("mTK_cipherDataEx"), plain))
        assertEquals("12369", String(plain))
        val padded = data.getStringExtra("mTK_cipherDataExPadding")!!
        assertTrue(receiver.getDecryptCipherDataExWithPadding(padded, plain.also { it.fill(0) }))
        assertEquals("12369", String(plain))
    }
}
