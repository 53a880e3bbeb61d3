package qualifiers

// Qualifies the tertiary executor registered in an InstanceContainer.
@Retention(AnnotationRetention.RUNTIME)
annotation class TertiaryExecutorTag
