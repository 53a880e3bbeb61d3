// Stand-in for Play services' precondition checks: g(x) returns x, throwing if it is null.
package com.google.android.gms.common.internal

object G_2 {
    @JvmStatic
    fun <T> g(x: T?): T = x ?: throw NullPointerException("null reference")
}
