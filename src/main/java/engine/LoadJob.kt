package engine

import java.util.concurrent.Executor

// One load: runs on the executors it is given and reports to jobListener and resourceListener.
class LoadJob(
    @JvmField val diskCacheExecutor: Executor,
    @JvmField val sourceExecutor: Executor,
    @JvmField val unlimitedSourceExecutor: Executor,
    @JvmField val animationExecutor: Executor,
    @JvmField val jobListener: Any?,
    @JvmField val resourceListener: Any?,
    @JvmField val pool: Any?
)
