package engine

import java.util.concurrent.Executor

// What every LoadJob is built with: the executors loads run on and who hears of their results.
class LoadJobFactory(
    @JvmField val diskCacheExecutor: Executor,
    @JvmField val sourceExecutor: Executor,
    @JvmField val unlimitedSourceExecutor: Executor,
    @JvmField val animationExecutor: Executor,
    @JvmField val jobListener: Any?,
    @JvmField val resourceListener: Any?,
    @JvmField val pool: Any?
)
