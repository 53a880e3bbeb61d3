// Stand-in for the Block Store parcel helper: zzb writes a request into a call, zzc the binder the
// answer comes back through.
package com.google.android.gms.internal.auth_blockstore

import android.os.IBinder
import android.os.Parcel
import java.io.Serializable

object zzc {
    @JvmStatic
    fun zzb(parcel: Parcel, request: Serializable?) {
        parcel.writeSerializable(request)
    }

    @JvmStatic
    fun zzc(parcel: Parcel, callback: IBinder?) {
        parcel.writeStrongBinder(callback)
    }
}
