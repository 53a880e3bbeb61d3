// Stand-in for the Block Store service proxy base: a call is a parcel headed by the interface
// token; sending it checks the token and hands the rest to transact in this process.
package com.google.android.gms.internal.auth_blockstore

import android.os.Parcel

abstract class zza(private val descriptor: String) {
    fun obtainAndWriteInterfaceToken(): Parcel {
        val data = Parcel.obtain()
        data.writeInterfaceToken(descriptor)
        return data
    }

    fun transactAndReadExceptionReturnVoid(code: Int, data: Parcel) {
        try {
            data.setDataPosition(0)
            data.enforceInterface(descriptor)
            transact(code, data)
        } finally {
            data.recycle()
        }
    }

    protected abstract fun transact(code: Int, data: Parcel)
}
