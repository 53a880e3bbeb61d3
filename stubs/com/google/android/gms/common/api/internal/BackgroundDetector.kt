// Stand-in for Play services' BackgroundDetector: watches an app's activities and memory trims to
// tell its listeners when the app goes to the background (its UI hidden) and comes back.
package com.google.android.gms.common.api.internal

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class BackgroundDetector : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private val listeners = CopyOnWriteArrayList<BackgroundStateChangeListener>()
    private val inBackground = AtomicBoolean(false)
    private var initialized = false

    fun addListener(listener: BackgroundStateChangeListener) {
        listeners.add(listener)
    }

    private fun setBackground(background: Boolean) {
        if (inBackground.compareAndSet(!background, background)) {
            for (listener in listeners) listener.onBackgroundStateChanged(background)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setBackground(false)

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) = setBackground(false)

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) setBackground(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {}

    companion object {
        @JvmField
        val instance = BackgroundDetector()

        @JvmStatic
        fun initialize(app: Application) {
            synchronized(instance) {
                if (!instance.initialized) {
                    app.registerActivityLifecycleCallbacks(instance)
                    app.registerComponentCallbacks(instance)
                    instance.initialized = true
                }
            }
        }
    }
}
