// Stand-in for Play services' Continuation: turns a completed task into the next result.
package com.google.android.gms.tasks

interface Continuation<TResult, TContinuationResult> {
    fun then(task: Task<TResult>): TContinuationResult
}
