package kr.co.selvobex.sugarwallet.presentation.main

import com.sun.net.httpserver.HttpServer
import kr.co.selvobex.sugarwallet.AppDriver
import kr.co.selvobex.sugarwallet.openWeb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** ACT5001 posts through HttpProvider/HttpService to a server on 127.0.0.1 and hands the body to the named callback. */
@RunWith(RobolectricTestRunner::class)
class HttpBridgeTest {
    private val driver = AppDriver()
    private val received = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/mall") { exchange ->
            received += exchange.requestMethod + " " + exchange.requestHeaders.getFirst("X-Mall-Session") + " " +
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = when (exchange.requestURI.query) {
                "html" -> "<p>보험 a&b</p>"
                "text" -> "가입 완료"
                else -> """{"count":2}"""
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        createContext("/down") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        start()
    }
    private val root = "http://127.0.0.1:${server.address.port}"

    @After
    fun close() {
        server.stop(0)
        driver.close()
    }

    private fun post(path: String, type: String, headers: String = """"headers":{"X-Mall-Session":"s-1"},""") = driver.bridge(
        """{"action_code":"ACT5001","callBack":"","action_param":[{"url":"$root$path",$headers"post_body":"plan=7&age=40","callback":"mall","type":"$type"}]}""")

    @Test
    fun postGoesOutWithHeadersAndBodyAndTheAnswerComesBack() {
        driver.openWeb()
        post("/mall", "JSON")
        assertEquals(listOf("POST s-1 plan=7&age=40"), received)
        assertEquals("""mall({"count":2})""", driver.scripts.last())
    }

    @Test
    fun htmlAnswerComesUrlEncodedBetweenBackticks() {
        driver.openWeb()
        post("/mall?html", "html")
        assertEquals("mall(`%3Cp%3E%EB%B3%B4%ED%97%98+a%26b%3C%2Fp%3E`)", driver.scripts.last())
    }

    @Test
    fun textAnswerComesAsAString() {
        driver.openWeb()
        post("/mall?text", "TEXT")
        assertEquals("""mall("가입 완료")""", driver.scripts.last())
    }

    @Test
    fun failedPostCallsBackEmptyAndNoHeadersSendsNothing() {
        driver.openWeb()
        post("/down", "JSON")
        assertEquals(listOf("mall()"), driver.scripts)

        post("/mall", "JSON", headers = "")
        assertTrue(received.isEmpty())
        assertEquals(1, driver.scripts.size)
    }
}
