// Stand-in for Play services' Task: the outcome of an asynchronous call, once complete either a
// result or the exception it failed with.
package com.google.android.gms.tasks

open class Task<TResult> {
    private var complete = false
    private var value: TResult? = null

    var exception: Exception? = null
        @Synchronized get
        private set

    val isSuccessful: Boolean
        @Synchronized get() = complete && exception == null

    val result: TResult?
        @Synchronized get() {
            check(complete) { "Task is not yet complete" }
            // Play services throws RuntimeExecutionException, a RuntimeException subclass.
            exception?.let { throw RuntimeException(it) }
            return value
        }

    @Synchronized
    internal fun complete(result: TResult?, error: Exception?) {
        check(!complete) { "Task is already complete" }
        complete = true
        value = result
        exception = error
    }
}
