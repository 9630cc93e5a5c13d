package com.zalmeno.zurichmunicipal.models.notes

import android.os.Parcelable
import io.realm.RealmObject
import kotlinx.parcelize.Parcelize

/**
 * A personal note. The defaults give Realm its no-argument constructor; id -999 marks a note not
 * yet saved.
 */
@Parcelize
open class Note(
    var id: Int = 0,
    var title: String = "",
    var body: String = ""
) : RealmObject(), Parcelable
