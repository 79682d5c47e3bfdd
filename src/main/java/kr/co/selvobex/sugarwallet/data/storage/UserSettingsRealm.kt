/*
 * One Realm row holding a setting value under its primary key uKey.
 */
package kr.co.selvobex.sugarwallet.data.storage

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserSettingsRealm : RealmObject() {

    @PrimaryKey
    var uKey: String? = ""

    var uValue: String? = ""

}
