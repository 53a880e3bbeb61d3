// Stand-in for Play services' RemoteCall: runs a call through client's service and completes
// source with its outcome.
package com.google.android.gms.common.api.internal

import com.google.android.gms.tasks.TaskCompletionSource

interface RemoteCall<A, R> {
    fun accept(client: A, source: TaskCompletionSource<R>)
}
