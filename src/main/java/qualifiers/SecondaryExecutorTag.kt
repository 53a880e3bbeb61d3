package qualifiers

// Qualifies the secondary executor registered in an InstanceContainer.
@Retention(AnnotationRetention.RUNTIME)
annotation class SecondaryExecutorTag
