package refresh

import tokens.TokenRefresher

// The refresh of appName's token that owner (a TokenRefresher) schedules on its handler.
class RefreshTask(@JvmField val owner: Any?, @JvmField val appName: String) : Runnable {
    /**
     * run only logs; owner is kept but not read here.
     */
    override fun run() {
        TokenRefresher.logger.log("Token refreshing started for $appName")
    }
}
