package qualifiers

// Qualifies the quaternary executor registered in an InstanceContainer.
@Retention(AnnotationRetention.RUNTIME)
annotation class QuaternaryExecutorTag
