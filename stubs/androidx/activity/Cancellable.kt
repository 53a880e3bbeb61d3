// Stand-in for AndroidX Activity's Cancellable: something that can be undone once.
package androidx.activity

interface Cancellable {
    fun cancel()
}
