package remote

import android.os.Parcel

// In-process stand-in for a Play services service proxy: a call is a parcel headed by the
// interface token, and each one sent is kept in requests with its transaction code.
class RemoteService(private val descriptor: String) {
    @JvmField
    val requests = ArrayList<Pair<Int, Parcel>>()

    /**
     * The token must come first, ahead of the caller's arguments.
     */
    fun obtainAndWriteInterfaceToken(): Parcel {
        val data = Parcel.obtain()
        data.writeInterfaceToken(descriptor)
        return data
    }

    // One-way: nothing is read back.
    @Synchronized
    fun transactOneway(code: Int, data: Parcel) {
        // The parcel is kept, not recycled, so the caller must not recycle it while requests holds
        // it.
        requests.add(code to data)
    }
}
