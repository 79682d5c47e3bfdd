/*
 * Exposes named settings as typed properties over LocalStorage, each mapped to one fixed string
 * key, plus index operators for any other key.
 */
package kr.co.selvobex.sugarwallet.domain

import kr.co.selvobex.sugarwallet.data.storage.LocalStorage

class StorageProvider(private val localStorage: LocalStorage) {

    var pushToken: String
        get() = localStorage.get("fcmToken")
        set(value) {
            localStorage.set("fcmToken", value)
        }

    /**
     * toBoolean is true only for the text true in any case, so a missing key reads false.
     */
    var isCheckNewVersionInfo: Boolean
        get() = localStorage.get("newVersionInfo").toBoolean()
        set(value) {
            localStorage.set("newVersionInfo", value.toString())
        }

    var pinPass: String
        get() = localStorage.get("pin_no")
        set(value) {
            localStorage.set("pin_no", value)
        }

    var pinPassKey: String
        get() = localStorage.get("pin_no_key")
        set(value) {
            localStorage.set("pin_no_key", value)
        }

    var secureKey: String
        get() = localStorage.get("pbkdf2Key")
        set(value) {
            localStorage.set("pbkdf2Key", value)
        }

    /**
     * A missing or non-numeric value reads as 0; for example, "" gives 0.
     */
    var bioAuthState: Int
        get() = localStorage.get("touchId").toIntOrNull() ?: 0
        set(value) {
            localStorage.set("touchId", value.toString())
        }

    var userHashCi: String
        get() = localStorage.get("hashCi")
        set(value) = localStorage.set("hashCi", value)

    /**
     * Lets callers write storageProvider["key"] = value; a blank key is ignored by LocalStorage.
     */
    operator fun set(key: String, value: String) {
        localStorage.set(key, value)
    }

    operator fun get(key: String): String {
        return localStorage.get(key)
    }

    fun deleteAll() {
        localStorage.deleteAll()
    }
}
