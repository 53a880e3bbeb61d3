// Stand-in for Play services' OnFailureListener: told the exception a task failed with.
package com.google.android.gms.tasks

interface OnFailureListener {
    fun onFailure(e: Exception)
}
