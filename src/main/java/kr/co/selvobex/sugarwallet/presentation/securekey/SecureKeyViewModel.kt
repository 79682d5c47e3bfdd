package kr.co.selvobex.sugarwallet.presentation.securekey

import android.content.Intent
import android.os.Bundle
import com.quarira.transkey.KeypadOptions
import com.quarira.transkey.TransKeyCipher
import kr.co.selvobex.sugarwallet.presentation.base.BaseViewModel
import kr.co.selvobex.sugarwallet.presentation.main.SecureKeyInfo

class SecureKeyViewModel : BaseViewModel() {
    // 키패드가 입력을 암호화하는 키 (입력창마다 새로 만든다)
    val cipher = TransKeyCipher().apply { generateSecureKey() }

    fun options(info: SecureKeyInfo) = KeypadOptions(Bundle().apply {
        putInt("mTK_keypadType", info.type)
        putInt("mTK_minLength", info.minLength)
        putInt("mTK_maxLength", info.maxLength)
    })

    // 키패드의 결과 Intent -> 보안키(hex), 암호문, 평문, 더미 문자열
    fun toSecureValue(data: Intent): SecureValue {
        val cipherData = data.getStringExtra("mTK_cipherData") ?: ""
        val plain = ByteArray(data.getIntExtra("mTK_dataLength", 0))
        cipher.getDecryptCipherData(cipherData, plain)

        return SecureValue(
            TransKeyCipher.asHexString(data.getByteArrayExtra("mTK_secureKey") ?: cipher.secureKey),
            cipherData,
            String(plain),
            data.getStringExtra("mTK_dummyData") ?: ""
        )
    }
}
