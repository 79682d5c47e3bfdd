package kr.co.selvobex.sugarwallet

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kr.co.selvobex.sugarwallet.presentation.intro.NewVersionInfoActivity
import kr.co.selvobex.sugarwallet.presentation.intro.SplashActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** ACT1002 opens the PIN pad in its four configs; the page gets {"resultcd":"0","ci":...} on success only. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptWebView::class])
class PinPassTest {
    private val driver = AppDriver()

    @Before
    fun toTheWebScreen() {
        driver.openWeb()
        put("hashCi" to "ci-7f3a")
    }

    @After
    fun close() = driver.close()

    private fun put(vararg values: Pair<String, String>) = driver.bridge(JSONObject().put("action_code", "ACT1003")
        .put("action_param", JSONArray(values.map { JSONObject().put("key_name", it.first).put("key_value", it.second) })).toString())

    private fun stored(key: String): String {
        driver.bridge("""{"action_code":"ACT1004","callBack":"read","action_param":[{"key_name":"$key"}]}""")
        return JSONObject(driver.scripts.last().removePrefix("read(").removeSuffix(")")).getString("readdata")
    }

    private fun pinPad(keyType: Int) = driver.bridge("""{"action_code":"ACT1002","callBack":"pinDone","action_param":[{"key_type":$keyType}]}""")

    // the pad keys take every tap (no click throttle), so no pause between them as driver.tap makes
    private fun type(pin: String) = pin.forEach { view(if (it == '5') "btnPinPad5" else "btnPin$it").performClick(); driver.settle() }

    private fun view(name: String): View = driver.dialogView()!!.findViewById<View>(driver.app.resources.getIdentifier(name, "id", driver.app.packageName))!!

    private fun dots() = (view("indicator").parent as ViewGroup).let { dots -> (0 until dots.childCount).count { dots.getChildAt(it).isSelected } }

    private val replied get() = driver.scripts.filter { it.startsWith("pinDone(") }

    @Test
    fun thePinPadKeepsItsModeWhenThePhoneTurns() {
        pinPad(1)
        driver.rotate()
        assertEquals("사용하실 비밀번호 6자리를 입력해주세요", (view("desc") as TextView).text)
        type("1379")
        assertEquals(4, dots())
    }

    @Test
    fun registerTakesTheDigitsTwiceFromTheKeysThenEnrolsBiometrics() {
        pinPad(1)
        assertEquals("사용하실 비밀번호 6자리를 입력해주세요", (view("desc") as TextView).text)
        assertEquals(View.GONE, view("btnClose").visibility)
        assertEquals(View.GONE, view("btnReset").visibility)

        type("1379")
        assertEquals(4, dots())
        view("btnDel").performClick().also { driver.settle() }
        assertEquals(3, dots())
        type("258")
        assertEquals("한번 더 입력해주세요", (view("desc") as TextView).text)
        assertEquals(0, dots())
        type("137258")
        assertTrue(replied.isEmpty())

        driver.biometric(true)
        assertEquals(listOf("""pinDone({"resultcd":"0","ci":"ci-7f3a"})"""), replied)
        assertNull(driver.dialogView())
        assertEquals("137258", stored("pin_no"))
        assertEquals("1", stored("touchId"))
    }

    @Test
    fun registerMismatchStartsOverAndWithoutBiometricsStoresState2() {
        Shadow.extract<ShadowBiometricManager>(driver.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        pinPad(1)
        type("111111")
        type("222222")
        assertTrue(driver.screen().endsWith("두 비밀번호가 일치하지 않습니다 | 확인"))
        driver.press("확인")
        assertEquals("사용하실 비밀번호 6자리를 입력해주세요", (view("desc") as TextView).text)
        type("222222")
        type("222222")

        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertEquals(listOf("""pinDone({"resultcd":"0","ci":"ci-7f3a"})"""), replied)
        assertEquals("222222", stored("pin_no"))
        assertEquals("2", stored("touchId"))
    }

    @Test
    fun verifyRefusesAWrongPinAndUsesEnrolledBiometricsAtOnce() {
        put("pin_no" to "480213")
        pinPad(2)
        assertEquals(View.GONE, view("btnClose").visibility)
        assertEquals(View.VISIBLE, view("btnReset").visibility)
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        type("480214")
        assertTrue(driver.screen().endsWith("비밀번호가 일치하지 않습니다 | 확인"))
        driver.press("확인")
        assertEquals(0, dots())
        assertTrue(replied.isEmpty())
        type("480213")
        assertEquals(1, replied.size)

        put("touchId" to "1")
        pinPad(2)
        driver.biometric(true)
        assertEquals(2, replied.size)
    }

    @Test
    fun verifyDecryptsTheStoredPinWithTheStoredKey() {
        val key = ByteArray(16) { (it * 37 + 11).toByte() }
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES")) }
        val pin = cipher.doFinal("902417".toByteArray()).joinToString("") { "%02x".format(it) }
        put("pin_no" to pin, "pin_no_key" to Base64.getEncoder().encodeToString(key))
        pinPad(2)
        type("902417")
        assertEquals(listOf("""pinDone({"resultcd":"0","ci":"ci-7f3a"})"""), replied)
    }

    @Test
    fun resetWipesTheStorageAndGoesBackToSplash() {
        put("pin_no" to "480213", "touchId" to "2")
        pinPad(2)
        driver.tap("btnReset")
        assertTrue(driver.screen().endsWith("재설정 시 본인인증 단계로 돌아갑니다 | 취소 | 재설정"))
        driver.press("재설정")
        assertTrue(driver.activity is SplashActivity)
        assertTrue(replied.isEmpty())
        driver.wait(2000)
        assertTrue(driver.activity is NewVersionInfoActivity)
        driver.tap("btnConfirm")
        assertEquals("", stored("pin_no"))
        assertEquals("", stored("hashCi"))
    }

    @Test
    fun changeChecksTheOldPinThenTakesTheNewOneTwice() {
        put("pin_no" to "111111")
        pinPad(3)
        assertEquals(View.VISIBLE, view("btnClose").visibility)
        assertEquals(View.GONE, view("btnReset").visibility)
        type("999999")
        driver.press("확인")
        type("111111")
        assertEquals("새로운 비밀번호 6자리를 입력해주세요", (view("desc") as TextView).text)
        type("333333")
        type("444444")
        driver.press("확인")
        assertEquals("새로운 비밀번호 6자리를 입력해주세요", (view("desc") as TextView).text)
        type("333333")
        type("333333")
        assertTrue(driver.screen().endsWith("비밀번호가 변경되었습니다 | 확인"))
        assertEquals(1, replied.size)
        assertEquals("333333", stored("pin_no"))
    }

    @Test
    fun useBioEnrolsAfterThePinAndRepliesNothingWhenTheFingerFails() {
        put("pin_no" to "123456", "touchId" to "0")
        pinPad(4)
        type("123456")
        driver.biometric(false)
        assertTrue(driver.screen().endsWith("인증에 실패하였습니다 | 확인"))
        assertTrue(replied.isEmpty())
        assertEquals("0", stored("touchId"))
        driver.press("확인")

        pinPad(4)
        type("123456")
        driver.biometric(true)
        assertTrue(driver.screen().endsWith("생체 인증이 등록되었습니다 | 확인"))
        assertEquals(1, replied.size)
        assertEquals("1", stored("touchId"))
        driver.press("확인")

        pinPad(4)
        driver.tap("btnClose")
        assertNull(driver.dialogView())
        assertEquals(1, replied.size)
    }
}
