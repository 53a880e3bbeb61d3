// Stand-in for Play services' parcel helper: zac writes a Parcelable (or its absence) into a call.
package com.google.android.gms.internal.base

import android.os.Parcel
import android.os.Parcelable

object zac {
    @JvmStatic
    fun zac(parcel: Parcel, value: Parcelable?) {
        parcel.writeTypedObject(value, 0)
    }
}
