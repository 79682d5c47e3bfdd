package com.quarira.transkey.crypto2

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator
import java.security.Security
import javax.crypto.Cipher

/**
 * The payloads of crypto2, LLLL + base64 RSA block (newlines removed) + [a-z0-9] padding to 256 + TTTT + token,
 * and the provider registration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayloadTest {
    private val secret = ByteArray(16) { (it * 17).toByte() }

    /** Splits a payload into its RSA block (base64), its padding and its token, checking both lengths. */
    private fun split(payload: String): Triple<String, String, String> {
        val rsaLength = payload.substring(0, 4).toInt()
        val rsa = payload.substring(4, 4 + rsaLength)
        val padding = payload.substring(4 + rsaLength, maxOf(4 + rsaLength, 4 + 256))
        val rest = payload.substring(4 + rsaLength + padding.length)
        val token = rest.substring(4)
        assertEquals(token.length, rest.substring(0, 4).toInt())
        return Triple(rsa, padding, token)
    }

    @Test
    fun rsaPayloadDecryptsWithTheMatchingPrivateKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val publicKey = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)

        val (rsa, padding, token) = split(RsaPayloadEncoder.encryptPayload(publicKey, "token-1234", secret))
        assertEquals(172, rsa.length)
        assertTrue(padding.matches(Regex("[a-z0-9]{84}")))
        assertEquals("token-1234", token)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        assertArrayEquals(secret, cipher.doFinal(Base64.decode(rsa, Base64.DEFAULT)))
    }

    @Test
    fun aPayloadThatCannotBeMadeIsNull() {
        assertNull(RsaPayloadEncoder.encryptPayload("not a key", "tok", secret))
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val publicKey = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)
        // more than a 1024-bit PKCS#1 block holds
        assertNull(RsaPayloadEncoder.encryptPayload(publicKey, "tok", ByteArray(200)))
    }

    @Test
    fun ephemeralPayloadDecryptsWithTheGivenKeyAndProviderRegistersOnce() {
        val hadSpongyCastle = Security.getProvider("SC") != null
        try {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
            val publicKey = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)
            val (rsa, padding, token) = split(EphemeralRsaEncoder.encryptWithEphemeralKey(publicKey, "tok", secret))
            assertEquals("", padding)
            assertEquals("tok", token)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
            assertArrayEquals(secret, cipher.doFinal(Base64.decode(rsa, Base64.DEFAULT)))
            // more than a 2048-bit PKCS#1 block holds
            assertNull(EphemeralRsaEncoder.encryptWithEphemeralKey(publicKey, "tok", ByteArray(300)))
        } finally {
            if (!hadSpongyCastle) Security.removeProvider("SC")
        }

        TranskeyProvider.registerProvider()
        TranskeyProvider.registerProvider()
        val registered = Security.getProviders().filterIsInstance<TranskeyProvider>()
        Security.removeProvider(registered.first().name)
        assertEquals(1, registered.size)
    }
}
