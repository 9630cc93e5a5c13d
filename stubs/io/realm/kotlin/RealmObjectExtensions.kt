// Stands in for Realm's Kotlin extensions (io.realm.kotlin): the library's native store cannot run on this JVM.
package io.realm.kotlin

import io.realm.RealmModel
import io.realm.RealmObject

fun RealmModel.deleteFromRealm() {
    RealmObject.deleteFromRealm(this)
}
