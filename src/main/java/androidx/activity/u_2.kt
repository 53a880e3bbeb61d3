package androidx.activity

import androidx.fragment.app.B_2

class u_2(
    val b: OnBackPressedDispatcher,
    val a: B_2
) : c_2 {
    override fun cancel() {
        // Clears c only if it points at this callback, so a different current callback is kept.
        b.b.remove(a)
        if (b.c == a) {
            b.c = null
        }
        a.b.remove(this)
        // The hook runs once and is then cleared, so a second cancel does not refresh the
        // callbacks again.
        a.c?.invoke()
        a.c = null
    }
}
