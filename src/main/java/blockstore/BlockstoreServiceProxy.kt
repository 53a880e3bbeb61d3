package blockstore

import android.os.IBinder
import android.os.Parcel
import blockstoreapi.BlockstoreRequest
import com.google.android.gms.internal.auth_blockstore.zza

// In-process stand-in for the Block Store service: each request it is sent is kept in requests
// with its transaction code, and the callback sent with it is answered at once.
class BlockstoreServiceProxy : zza("blockstore.IBlockstoreService") {
    @JvmField
    val requests = ArrayList<Pair<Int, BlockstoreRequest>>()

    /**
     * Synchronized so concurrent calls do not add to requests at the same time.
     */
    @Synchronized
    override fun transact(code: Int, data: Parcel) {
        // The request is read before the binder; that order must match how the caller wrote the
        // parcel.
        requests.add(code to data.readSerializable() as BlockstoreRequest)
        val callback = data.readStrongBinder()
        val answer = Parcel.obtain()
        try {
            // One-way answer with an empty parcel, so no reply parcel is needed.
            callback.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY)
        } finally {
            // Recycled in finally, so the parcel goes back even when transact throws.
            answer.recycle()
        }
    }
}
