package com.oblarix.sdk.extra.add.helper

/**
 * Marks a field that Gson leaves out (with HiddenAnnotationExclusionStrategy).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Hidden
