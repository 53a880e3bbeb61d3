// Stand-in for a Play services remote call: accept(client, source) runs the call through the
// client's service and completes source, a TaskCompletionSource.
package com.google.android.gms.common.api.internal

interface r_2 {
    fun accept(o1: Any?, o2: Any?)
}
