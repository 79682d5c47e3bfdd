package kr.co.selvobex.sugarwallet

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ACT1005 runs the engine over the page's modules, ACT2007 answers a two-way request, ACT2006 cancels. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptWebView::class])
class ScrapingTest {
    private val driver = AppDriver()

    @Before
    fun toTheWebScreen() {
        driver.openWeb()
    }

    @After
    fun close() = driver.close()

    private fun send(action: String, callback: String, vararg params: String) =
        driver.bridge("""{"action_code":"$action","callBack":"$callback","action_param":[${params.joinToString()}]}""")

    private fun reply(callback: String): String = driver.scripts.last { it.startsWith("$callback(") }.removePrefix("$callback(").removeSuffix(")")

    private fun jobs(callback: String) = JSONArray(reply(callback)).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    @Test
    fun runOfTwoModulesGivesOneSuccessAndOneFailureInOneList() {
        send("ACT1005", "engineDone",
            """{"module":"nhis.insurance","param":{"userId":"kim01","year":"2025"}}""",
            """{"module":"hometax.income","param":{"certPassword":"9f0c1e"},"secure":["certPassword"]}""")

        val (success, failure) = jobs("engineDone")
        assertEquals(0, success.getInt("jobIndex"))
        assertEquals("0", success.getString("error"))
        val result = JSONObject(success.getString("resultJsonString"))
        assertEquals("nhis.insurance", result.getString("module"))
        assertEquals("kim01", result.getJSONObject("param").getString("userId"))
        assertEquals(1, failure.getInt("jobIndex"))
        assertEquals("200", failure.getString("error"))
        assertEquals("", failure.getString("resultJsonString"))
        assertEquals(1, driver.scripts.size)
    }

    @Test
    fun twoWayRequestGoesToThePageAndTheRunFinishesAfterAct2007() {
        send("ACT1003", "", """{"key_name":"pbkdf2Key","key_value":"c2VjdXJlLWtleQ=="}""")
        send("ACT1005", "engineDone",
            """{"module":"nhis.insurance","param":{"userId":"kim01"}}""",
            """{"module":"hometax.income","param":{"certPassword":"9f0c1e","userId":"kim01"},"secure":["certPassword"],"twoWay":["smsCode"]}""")

        val require = JSONObject(reply("engineDone"))
        assertEquals(1, require.getInt("jobIndex"))
        assertEquals("smsCode", require.getJSONArray("twoWay").getString(0))

        send("ACT2007", "engineDone2", """{"smsCode":"482913"}""")
        val (first, second) = jobs("engineDone2")
        assertEquals("0", first.getString("error"))
        assertEquals("0", second.getString("error"))
        val result = JSONObject(second.getString("resultJsonString"))
        assertEquals("482913", result.getJSONObject("twoWay").getString("smsCode"))
        assertEquals("{\"userId\":\"kim01\"}", result.getJSONObject("param").toString())

        send("ACT2007", "engineDone3", """{"smsCode":"000000"}""")
        assertEquals(2, driver.scripts.size)
    }

    @Test
    fun cancelEndsTheWaitingRunAndCallsBack() {
        send("ACT1005", "engineDone", """{"module":"card.bills","twoWay":["otp"]}""", """{"module":"bank.accounts"}""")
        send("ACT2006", "engineCanceled")

        assertEquals("", reply("engineCanceled"))
        val cancelled = jobs("engineDone")
        assertEquals(listOf("400", "400"), cancelled.map { it.getString("error") })
        assertEquals(listOf(0, 1), cancelled.map { it.getInt("jobIndex") })

        send("ACT2007", "engineDone2", """{"otp":"1234"}""")
        assertEquals(3, driver.scripts.size)
    }
}
