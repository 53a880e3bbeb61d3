// Stand-in for a Play services background-state listener. Kind 1 wraps a HeartbeatStore holding a
// TokenRefresher: in the background its pending refresh is dropped, back in the foreground it is
// scheduled again for when it is due.
package com.google.android.gms.common.api.internal

import app.heartbeat.HeartbeatStore
import tokens.TokenRefresher

class BackgroundStateChangeListener(private val store: HeartbeatStore, private val kind: Int) {
    fun onBackgroundStateChanged(background: Boolean) {
        val manager = store.target as TokenRefresher
        manager.handler.removeCallbacks(manager.refreshRunnable)
        if (!background) {
            val delay = maxOf(0L, manager.nextRefreshTimeMillis - System.currentTimeMillis())
            manager.handler.postDelayed(manager.refreshRunnable, delay)
        }
    }
}
