// Stand-in for Play services' precondition checks: checkNotNull(x) returns x, throwing if it is null.
package com.google.android.gms.common.internal

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(x: T?): T = x ?: throw NullPointerException("null reference")
}
