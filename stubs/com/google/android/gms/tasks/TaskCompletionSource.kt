// Stand-in for Play services' TaskCompletionSource: the producer side of task, completing it.
package com.google.android.gms.tasks

class TaskCompletionSource<TResult> {
    @JvmField
    val task = Task<TResult>()

    fun setResult(result: TResult?) {
        task.complete(result, null)
    }

    fun setException(e: Exception) {
        task.complete(null, e)
    }
}
