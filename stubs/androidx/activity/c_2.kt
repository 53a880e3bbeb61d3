// Stand-in for AndroidX Activity's Cancellable: something that can be undone once.
package androidx.activity

interface c_2 {
    fun cancel()
}
