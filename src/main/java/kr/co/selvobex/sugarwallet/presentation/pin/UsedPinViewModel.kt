/*
 * Checks an entered PIN against the stored one, first decrypting the stored value with AES when a
 * key is saved; subclasses call checkPass.
 */
package kr.co.selvobex.sugarwallet.presentation.pin

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.selvobex.sugarwallet.extension.hexToBytes

abstract class UsedPinViewModel : PinPassViewModel() {
    init {
        desc.value = "비밀번호 6자리를 입력해주세요"
    }

    protected fun checkPass(pin: String): Boolean {
        val key = storageProvider.pinPassKey
        var pass = storageProvider.pinPass
        // The stored pin is encrypted when a key is present
        if (key.isNotBlank()) {
            // If decryption yields blank text, the stored value is compared unchanged.
            pass = decrypt(storageProvider.pinPassKey, pass).let {
                if (it.isNullOrBlank()) null else it
            } ?: pass
        }
        return pin == pass
    }

    /**
     * The key is Base64 text and the value is hex text; the decrypted bytes are read as UTF-8.
     */
    private fun decrypt(key: String, value: String): String {
        val keyData = Base64.decode(key, Base64.DEFAULT)
        return Cipher.getInstance("AES/ECB/PKCS5PADDING", "BC").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(keyData, "AES"))
            String(doFinal(value.hexToBytes()), Charsets.UTF_8)
        }
    }
}
