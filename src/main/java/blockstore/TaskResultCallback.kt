package blockstore

import android.os.Binder
import android.os.Parcel
import com.google.android.gms.tasks.TaskCompletionSource

// Binder the service answers a call through; the answer completes the caller's task.
class TaskResultCallback(private val source: TaskCompletionSource<Any?>) : Binder() {
    /**
     * Every code and parcel completes the task with null; returning true marks the call as
     * handled.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        source.setResult(null)
        return true
    }
}
