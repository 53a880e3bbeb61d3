/*
 * Builds, for a container, an ExecutorDispatcher around one of four Executor instances registered
 * under different qualifier tags. The kind given at construction picks the tag, and the four
 * companion singletons cover kinds 0 to 3.
 */
package app.executor

import components.InstanceFactory
import components.QualifiedKey
import containers.InstanceContainer
import dispatch.ExecutorDispatcher
import qualifiers.PrimaryExecutorTag
import qualifiers.QuaternaryExecutorTag
import qualifiers.SecondaryExecutorTag
import qualifiers.TertiaryExecutorTag
import java.util.concurrent.Executor

// Wraps the executor registered under the qualifier selected by kind in a dispatcher.
class ExecutorFactory(@JvmField val kind: Int) : InstanceFactory {

    /**
     * Shared factories, one per kind, so callers need not build new ones for the same lookup.
     */
    companion object {
        @JvmField
        val EXECUTOR_0 = ExecutorFactory(0)

        @JvmField
        val EXECUTOR_1 = ExecutorFactory(1)

        @JvmField
        val EXECUTOR_2 = ExecutorFactory(2)

        @JvmField
        val EXECUTOR_3 = ExecutorFactory(3)
    }

    /**
     * Kind 0 looks up the Primary tag, 1 the Secondary and 2 the Tertiary. Any other value,
     * including a negative one, falls to the Quaternary tag. The cast throws if the container
     * returns something that is not an Executor.
     */
    override fun create(container: InstanceContainer): Any {
        return when (kind) {
            0 -> ExecutorDispatcher(container.get(QualifiedKey(PrimaryExecutorTag::class.java, Executor::class.java)) as Executor)
            1 -> ExecutorDispatcher(container.get(QualifiedKey(SecondaryExecutorTag::class.java, Executor::class.java)) as Executor)
            2 -> ExecutorDispatcher(container.get(QualifiedKey(TertiaryExecutorTag::class.java, Executor::class.java)) as Executor)
            else -> ExecutorDispatcher(container.get(QualifiedKey(QuaternaryExecutorTag::class.java, Executor::class.java)) as Executor)
        }
    }
}
