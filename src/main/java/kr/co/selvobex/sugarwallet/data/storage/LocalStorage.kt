/*
 * Keeps string settings as key-value rows in an encrypted Realm database, which becomes the
 * default configuration when this class is built. Each read or write opens the default Realm
 * instance and closes it through use, so a LocalStorage must be built before get, set or deleteAll
 * can run.
 */
package kr.co.selvobex.sugarwallet.data.storage

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration

class LocalStorage(app: Application) {

    init {
        Realm.init(app)
        val name = "default.realm"
        // Realm needs a 64-byte encryption key
        val key = "REALM_ENCRYPTION_KEY_PLACEHOLDERREALM_ENCRYPTION_KEY_PLACEHOLDER"
        val config = RealmConfiguration.Builder()
            .name(name)
            .encryptionKey(key.toByteArray())
            .schemaVersion(1)
            .build()
        Realm.setDefaultConfiguration(config)
    }

    /**
     * Returns an empty string both when no row matches and when the stored value is null, so
     * callers cannot tell a missing key from an empty one.
     */
    fun get(key: String): String {
        return Realm.getDefaultInstance().use {
            it.where(UserSettingsRealm::class.java)
                .equalTo("uKey", key).findFirst().let { data ->
                    if (data != null && data.isValid) {
                        return data.uValue ?: ""
                    } else {
                        return ""
                    }
                }
        }
    }

    fun set(key: String, value: String?) {
        // Blank keys are dropped without notice.
        if (key.isBlank()) return

        val data = UserSettingsRealm().apply {
            this.uKey = key
            this.uValue = value
        }

        return Realm.getDefaultInstance().use {
            it.executeTransaction {
                // uKey is the primary key, so writing an existing key replaces its value instead
                // of adding a row.
                it.copyToRealmOrUpdate(data)
            }
        }
    }

    fun deleteAll() {
        return Realm.getDefaultInstance().use {
            it.executeTransaction {
                it.deleteAll()
            }
        }
    }
}
