package qualifiers

// Qualifies the primary executor registered in an InstanceContainer.
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryExecutorTag
